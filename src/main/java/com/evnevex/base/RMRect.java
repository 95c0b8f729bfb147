package com.evnevex.base;

import java.awt.geom.Rectangle2D;

/**
 * Rectangle type of the shape system (float x, y, width and height).
 */
public class RMRect extends Rectangle2D.Float {

}
