package com.evnevex.graphics;

import java.awt.Color;

/**
 * A colour value of the shape system.
 */
public class RMColor {

    // The AWT colour
    Color           _color;

    /** Dark gray. */
    public static final RMColor darkGray = new RMColor(Color.darkGray);

/**
 * Creates a colour for an AWT colour.
 */
public RMColor(Color aColor)  { _color = aColor; }

/**
 * Returns the matching AWT colour.
 */
public Color awt()  { return _color; }

}
