// Plain stand-in for the report engine (not this program's own code): only what DataBox calls, done simply.
package com.evnevex.shape;

/**
 * Editor interaction state shared with layouts: the shape being resized and the handle that resizes it.
 */
public class RMShapeUtils {

    // The shape the editor is resizing (null for none) and its handle (0 left edge, >0 right edge, <0 none)
    static RMShape      _adjustingShape;
    static int          _adjustingHandle = -1;

    /** Returns the shape the editor is resizing, or null. */
    public static RMShape getAdjustingShape()  { return _adjustingShape; }

    /** Returns the handle of the shape being resized (negative for none). */
    public static int getAdjustingHandle()  { return _adjustingHandle; }

    /** Sets the shape being resized (null clears it). */
    public static void setAdjustingShape(RMShape aShape)  { _adjustingShape = aShape; if (aShape==null) _adjustingHandle = -1; }

}
