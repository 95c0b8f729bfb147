// Plain stand-in for the report engine (not this program's own code): only what DataBox calls, done simply.
package com.evnevex.swing;

import com.evnevex.shape.RMDocument;
import com.evnevex.shape.RMShape;
import com.evnevex.shape.RMShapePainter;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.Icon;

/**
 * An icon that paints a shape (the first page of a document) scaled to fit and centred.
 */
public class RMShapeIcon implements Icon {

    // The shape and icon size
    RMShape        _shape;
    int            _width, _height;

    /**
     * Creates an icon of the given size for a shape or document.
     */
    public RMShapeIcon(RMShape aShape, int aWidth, int aHeight)
    {
        _shape = aShape instanceof RMDocument? ((RMDocument)aShape).getPage(0) : aShape;
        _width = aWidth; _height = aHeight;
    }

    /** Returns the icon width. */
    public int getIconWidth()  { return _width; }

    /** Returns the icon height. */
    public int getIconHeight()  { return _height; }

    /**
     * Paints the shape scaled into the icon.
     */
    public void paintIcon(Component aComponent, Graphics aGraphics, int x, int y)
    {
        Graphics2D g = (Graphics2D)aGraphics.create();
        float scale = Math.min(_width/Math.max(_shape.getWidth(), 1), _height/Math.max(_shape.getHeight(), 1));
        g.translate(x + (_width - _shape.getWidth()*scale)/2, y + (_height - _shape.getHeight()*scale)/2);
        g.scale(scale, scale); g.translate(-_shape.getX(), -_shape.getY());
        new RMShapePainter().paint(_shape, g);
        g.dispose();
    }

}
