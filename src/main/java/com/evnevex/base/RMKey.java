package com.evnevex.base;

import java.lang.invoke.MethodType;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.util.Map;

/**
 * Reads and writes a single key of an object: a map entry, or a bean property (getX/isX/setX).
 */
public class RMKey {

/**
 * Returns the value for a key: the map entry, or the result of getKey(), isKey() or a no-arg method named key
 * (null if the object has none).
 */
public static Object getValue(Object anObj, String aKey)
{
    if(anObj==null || aKey==null || aKey.length()==0) return null;
    if(anObj instanceof Map) return ((Map)anObj).get(aKey);
    
    // Look for getter, "is" getter or plain method (as given and starting in lower case)
    String cap = Character.toUpperCase(aKey.charAt(0)) + aKey.substring(1);
    String low = Character.toLowerCase(aKey.charAt(0)) + aKey.substring(1);
    for(String name : new String[] { "get" + cap, "is" + cap, aKey, low }) {
        Method method;
        try { method = anObj.getClass().getMethod(name); }
        catch(NoSuchMethodException e) { continue; }
        return invoke(anObj, method);
    }
    return null;
}

/**
 * Sets the value for a key: puts the map entry, or calls the one-argument setKey() method that takes the value
 * (converting strings and numbers to the parameter type). Does nothing if the object has no such setter.
 */
static void setValue(Object anObj, String aKey, Object aValue)
{
    if(anObj==null || aKey==null || aKey.length()==0) return;
    if(anObj instanceof Map) { ((Map)anObj).put(aKey, aValue); return; }
    
    // Find setter whose parameter takes the value (as is first, then converted)
    String name = "set" + Character.toUpperCase(aKey.charAt(0)) + aKey.substring(1);
    Method converted = null; Object convertedValue = null;
    for(Method method : anObj.getClass().getMethods()) {
        if(!method.getName().equals(name) || method.getParameterCount()!=1) continue;
        Class type = MethodType.methodType(method.getParameterTypes()[0]).wrap().returnType();
        if(aValue==null? !method.getParameterTypes()[0].isPrimitive() : type.isInstance(aValue)) {
            invoke(anObj, method, aValue); return; }
        Object value = convert(aValue, type);
        if(value!=null && converted==null) { converted = method; convertedValue = value; }
    }
    if(converted!=null) invoke(anObj, converted, convertedValue);
}

/**
 * Returns the value converted to the given (boxed) type, or null if it can't be.
 */
private static Object convert(Object aValue, Class aType)
{
    if(aValue==null) return null;
    if(aType==String.class) return aValue.toString();
    if(aType==Boolean.class) return Boolean.valueOf(aValue.toString().trim());
    if(!Number.class.isAssignableFrom(aType)) return null;
    Number number;
    if(aValue instanceof Number) number = (Number)aValue;
    else try { number = new BigDecimal(aValue.toString().trim()); }
    catch(NumberFormatException e) { return null; }
    if(aType==Integer.class) return number.intValue();
    if(aType==Long.class) return number.longValue();
    if(aType==Float.class) return number.floatValue();
    if(aType==Double.class) return number.doubleValue();
    return null;
}

/**
 * Invokes a method, making it accessible if its class isn't public.
 */
private static Object invoke(Object anObj, Method aMethod, Object ... theArgs)
{
    if(!aMethod.canAccess(anObj)) aMethod.trySetAccessible();
    try { return aMethod.invoke(anObj, theArgs); }
    catch(InvocationTargetException e) {
        if(e.getCause() instanceof RuntimeException) throw (RuntimeException)e.getCause();
        throw new RMException(e.getCause());
    }
    catch(IllegalAccessException e) { throw new RMException(e); }
}

}
