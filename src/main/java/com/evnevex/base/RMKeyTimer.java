package com.evnevex.base;

import com.evnevex.graphics.RMInterpolator;
import java.awt.Rectangle;
import javax.swing.Timer;

/**
 * Animates a key value of an object from its current value to a new one with a Swing timer.
 */
public class RMKeyTimer {

/**
 * Sets the key value over the given seconds in the given number of steps, eased by the interpolator. Values that
 * are neither numbers nor rectangles are set at the end.
 */
public static void setValue(Object anObj, String aKey, Object aValue, float aDuration, int aFrames,
    RMInterpolator anInterpolator)
{
    Object start = RMKey.getValue(anObj, aKey);
    if(start==null || aFrames<1) { RMKey.setValue(anObj, aKey, aValue); return; }
    
    // Each tick sets the next step's value; the last sets the value itself and stops the timer
    int frame[] = { 0 };
    Timer timer = new Timer(Math.max(1, Math.round(aDuration*1000/aFrames)), e -> {
        frame[0]++;
        double t = (double)frame[0]/aFrames;
        double f = anInterpolator!=null? anInterpolator.getValue(t) : t;
        RMKey.setValue(anObj, aKey, frame[0]>=aFrames? aValue : getValue(start, aValue, f));
        if(frame[0]>=aFrames) ((Timer)e.getSource()).stop();
    });
    timer.start();
}

/**
 * Returns the value at fraction f between two values.
 */
private static Object getValue(Object aStart, Object anEnd, double f)
{
    if(aStart instanceof Number && anEnd instanceof Number) {
        double a = ((Number)aStart).doubleValue(), b = ((Number)anEnd).doubleValue();
        return a + (b - a)*f;
    }
    if(aStart instanceof Rectangle && anEnd instanceof Rectangle) {
        Rectangle a = (Rectangle)aStart, b = (Rectangle)anEnd;
        return new Rectangle(mix(a.x, b.x, f), mix(a.y, b.y, f), mix(a.width, b.width, f), mix(a.height, b.height, f));
    }
    return aStart;
}

/**
 * Returns the int at fraction f between two ints.
 */
private static int mix(int a, int b, double f)  { return (int)Math.round(a + (b - a)*f); }

}
