package com.evnevex.graphics;

/**
 * Easing of an animation: maps the elapsed fraction of its time to the fraction of its change.
 */
public enum RMInterpolator {

    /** Starts slowly and speeds up. */
    EASE_IN;

/**
 * Returns the fraction of change for a fraction of time (both from 0 to 1).
 */
public double getValue(double aFraction)  { return aFraction*aFraction; }

}
