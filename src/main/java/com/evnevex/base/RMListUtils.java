package com.evnevex.base;

import java.util.ArrayList;
import java.util.List;

/**
 * Static List helpers; the "Id" variants compare by identity.
 */
public class RMListUtils {

/**
 * Returns the index of the given object in the list by identity, or -1 if absent.
 */
public static int indexOfId(List aList, Object anObj)
{
    if (aList!=null)
        for (int i=0, iMax=aList.size(); i<iMax; i++)
            if (aList.get(i)==anObj) return i;
    return -1;
}

/**
 * Returns whether the list holds the given object (by identity).
 */
public static boolean containsId(List aList, Object anObj)  { return indexOfId(aList, anObj)>=0; }

/**
 * Returns whether the list holds an object equal to the given one.
 */
public static boolean contains(List aList, Object anObj)  { return aList!=null && aList.contains(anObj); }

/**
 * Adds the object to the list if the list doesn't already hold it (by identity).
 */
public static void addUniqueId(List aList, Object anObj)  { if (!containsId(aList, anObj)) aList.add(anObj); }

/**
 * Returns a copy of the given list (null for null).
 */
public static <T> List<T> clone(List<T> aList)  { return aList==null? null : new ArrayList<T>(aList); }

}
