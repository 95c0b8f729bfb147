package com.evnevex.base;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Static reflective method calls.
 */
public class RMMethodUtils {

/**
 * Calls the public no-arg method of the given name on the target and returns its result (null if there is no such
 * method).
 */
public static Object invoke(Object aTarget, String aName)
{
    Method method;
    try { method = aTarget.getClass().getMethod(aName); }
    catch(NoSuchMethodException e) { return null; }
    try { return method.invoke(aTarget); }
    catch(InvocationTargetException e) { throw new RMException(e.getCause()); }
    catch(Exception e) { throw new RMException(e); }
}

}
