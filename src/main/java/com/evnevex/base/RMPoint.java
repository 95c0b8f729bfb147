package com.evnevex.base;

import java.awt.geom.Point2D;

/**
 * Point type of the shape system (float x and y).
 */
public class RMPoint extends Point2D.Float {

}
