// Plain stand-in for the report engine (not this program's own code): only what DataBox calls, done simply.
package com.evnevex.shape;

import java.awt.Color;
import java.awt.Graphics2D;

/**
 * A document page: a white shape holding the page's shapes.
 */
public class RMPage extends RMShape {

    /** Creates a page. */
    public RMPage()  { }

    /**
     * Paints the page white (or its fill).
     */
    public void paintShape(RMShapePainter aPainter, Graphics2D g)
    {
        g.setColor(getFill()!=null? getFill().getColor().awt() : Color.white);
        g.fill(getBoundsInside());
    }

}
