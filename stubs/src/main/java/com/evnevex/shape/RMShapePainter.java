// Plain stand-in for the report engine (not this program's own code): only what DataBox calls, done simply.
package com.evnevex.shape;

import java.awt.Graphics2D;

/**
 * Paints shapes: each in its own coordinates, the shape first and then its children.
 */
public class RMShapePainter {

    /**
     * Paints the shape (laid out first) and its children, translated to the shape's position.
     */
    public void paint(RMShape aShape, Graphics2D aGraphics)
    {
        Graphics2D g = (Graphics2D)aGraphics.create();
        g.translate(aShape.getX(), aShape.getY());
        if (aShape.getClipShape()!=null) g.clip(aShape.getClipShape());
        aShape.validate();
        aShape.paintShape(this, g);
        aShape.paintShapeChildren(this, g);
        g.dispose();
    }

}
