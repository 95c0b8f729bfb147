package com.evnevex.base;

/**
 * Static math helpers.
 */
public class RMMath {

/**
 * Returns the value limited to the range min..max.
 */
public static int clamp(int aValue, int aMin, int aMax)  { return Math.max(aMin, Math.min(aMax, aValue)); }

/**
 * Returns whether the two floats are equal within a small tolerance.
 */
public static boolean equals(float a, float b)  { return Math.abs(a - b)<0.0001f; }

}
