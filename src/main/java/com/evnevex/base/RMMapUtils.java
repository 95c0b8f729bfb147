package com.evnevex.base;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Static Map helpers.
 */
public class RMMapUtils {

/**
 * Returns a copy of the map (null for null).
 */
public static Map clone(Map aMap)  { return aMap==null? null : new LinkedHashMap(aMap); }

/**
 * Puts the value under the key, or removes the key if the value is null.
 */
public static void put(Map aMap, Object aKey, Object aValue)
{
    if (aValue==null) aMap.remove(aKey);
    else aMap.put(aKey, aValue);
}

}
