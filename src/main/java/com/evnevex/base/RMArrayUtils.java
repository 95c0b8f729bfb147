package com.evnevex.base;

import java.lang.reflect.Array;
import java.util.Arrays;

/**
 * Static array helpers; the "Id" variants compare by identity.
 */
public class RMArrayUtils {

/**
 * Returns the number of elements that are instances of the given class.
 */
public static int getCount(Object anArray[], Class aClass)
{
    int count = 0;
    for (Object obj : anArray) if (aClass.isInstance(obj)) count++;
    return count;
}

/**
 * Returns the element at the given index among the instances of the given class.
 */
public static Object get(Object anArray[], Class aClass, int anIndex)
{
    for (Object obj : anArray)
        if (aClass.isInstance(obj) && anIndex--==0) return obj;
    throw new IndexOutOfBoundsException("RMArrayUtils.get: No " + aClass.getSimpleName() + " at index");
}

/**
 * Returns an array of the given class holding the elements that are instances of it.
 */
public static Object[] get(Object anArray[], Class aClass)
{
    Object array[] = (Object[])Array.newInstance(aClass, anArray!=null? getCount(anArray, aClass) : 0);
    for (int i=0, j=0; anArray!=null && i<anArray.length; i++)
        if (aClass.isInstance(anArray[i])) array[j++] = anArray[i];
    return array;
}

/**
 * Returns a new array with the element appended.
 */
public static <T> T[] addId(T anArray[], T anObj)
{
    T array[] = Arrays.copyOf(anArray, anArray.length + 1);
    array[anArray.length] = anObj;
    return array;
}

/**
 * Returns a new array without the element (by identity), or the array itself if it doesn't hold it (or is null).
 */
public static <T> T[] removeId(T anArray[], T anObj)
{
    int index = -1;
    for (int i=0; anArray!=null && i<anArray.length && index<0; i++) if (anArray[i]==anObj) index = i;
    if (index<0) return anArray;
    T array[] = Arrays.copyOf(anArray, anArray.length - 1);
    System.arraycopy(anArray, index + 1, array, index, array.length - index);
    return array;
}

/**
 * Returns whether the array holds an element equal to the given object.
 */
public static boolean contains(Object anArray[], Object anObj)  { return anArray!=null && Arrays.asList(anArray).contains(anObj); }

}
