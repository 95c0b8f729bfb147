// Plain stand-in for the report engine (not this program's own code): only what DataBox calls, done simply.
package com.evnevex.shape.fill;

import com.evnevex.base.RMUtils;
import com.evnevex.graphics.RMColor;

/**
 * A solid fill of a shape.
 */
public class RMFill {

    // The colour
    RMColor        _color;

    /**
     * Creates a fill of the given colour.
     */
    public RMFill(RMColor aColor)  { _color = aColor; }

    /**
     * Returns the colour.
     */
    public RMColor getColor()  { return _color; }

    /**
     * Returns whether the object is a fill of the same colour.
     */
    public boolean equals(Object anObj)
    {
        return anObj instanceof RMFill && RMUtils.equals(((RMFill)anObj)._color.awt(), _color.awt());
    }

}
