package com.evnevex.text;

import java.awt.Font;

/**
 * Font helpers.
 */
public class RMFontUtils {

/**
 * Returns the plain AWT font of the given name (family or face) and size in points.
 */
public static Font getFont(String aName, float aSize)  { return new Font(aName, Font.PLAIN, 1).deriveFont(aSize); }

}
