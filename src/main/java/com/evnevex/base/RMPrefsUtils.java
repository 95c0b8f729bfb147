package com.evnevex.base;

import java.util.prefs.Preferences;

/**
 * Static access to the application's preferences node.
 */
public class RMPrefsUtils {

/**
 * Returns the application's preferences node.
 */
public static Preferences prefs()  { return Preferences.userRoot().node("com/evnevex/databox"); }

/**
 * Stores the value as a string under the given key (a null value removes the key).
 */
public static void prefsPut(String aKey, Object aValue)
{
    if (aValue==null) prefs().remove(aKey);
    else prefs().put(aKey, aValue.toString());
}

}
