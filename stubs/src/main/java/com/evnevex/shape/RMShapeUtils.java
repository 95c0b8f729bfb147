// Plain stand-in for the report engine (not this program's own code): only what DataBox calls, done simply.
package com.evnevex.shape;

/**
 * Editor interaction state shared with layouts: the shape being resized and the handle that resizes it (the stand-in's
 * editor resizes no shapes).
 */
public class RMShapeUtils {

    /** Returns the shape the editor is resizing: none. */
    public static RMShape getAdjustingShape()  { return null; }

    /** Returns the handle of the shape being resized: negative for none. */
    public static int getAdjustingHandle()  { return -1; }

    /** Sets the shape being resized (nothing to do: none is). */
    public static void setAdjustingShape(RMShape aShape)  { }

}
