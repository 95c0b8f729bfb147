package com.evnevex.base;

import java.awt.Dimension;

/**
 * A width and height pair.
 */
public class RMSize {

    // The width and height
    public float     width, height;

/**
 * Creates a size of the given width and height.
 */
public RMSize(float aWidth, float aHeight)  { width = aWidth; height = aHeight; }

/**
 * Creates a size of the given dimension.
 */
public RMSize(Dimension aDimension)  { this(aDimension.width, aDimension.height); }

}
