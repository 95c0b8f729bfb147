package com.evnevex.base;

/**
 * Static reflection helpers.
 */
public class RMClassUtils {

/**
 * Returns the object cast to the given class if it is an instance of it, otherwise null.
 */
public static <T> T getInstance(Object anObj, Class<T> aClass)  { return aClass.isInstance(anObj)? aClass.cast(anObj) : null; }

/**
 * Returns a new instance of the given class (by its no-arg constructor).
 */
public static <T> T newInstance(Class<T> aClass)
{
    try { return aClass.getDeclaredConstructor().newInstance(); }
    catch(Exception e) { throw new RMException("Can't create instance of " + aClass.getName(), e); }
}

}
