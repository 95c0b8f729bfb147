package com.evnevex.base;

import java.awt.Color;
import java.awt.Font;

/**
 * Static AWT constants and colour/string conversion.
 */
public class RMAWTUtils {

    // Arial plain 11
    public static Font Arial11 = new Font("Arial", Font.PLAIN, 11);

    // Arial plain 12
    public static Font Arial12 = new Font("Arial", Font.PLAIN, 12);

/**
 * Returns the colour for a "#RRGGBB" string.
 */
public static Color fromStringColor(String aString)  { return Color.decode(aString.trim()); }

/**
 * Returns the "#RRGGBB" string for a colour.
 */
public static String toStringColor(Color aColor)
{
    return String.format("#%02X%02X%02X", aColor.getRed(), aColor.getGreen(), aColor.getBlue());
}

}
