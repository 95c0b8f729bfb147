package com.evnevex.swing.shape;

import com.evnevex.shape.RMShapePainter;

import java.awt.Graphics2D;
import java.awt.Shape;

import javax.swing.JComponent;
import javax.swing.JViewport;

/**
 * This RMShape subclass represents a Swing JViewport.
 */
public class JViewportShape extends JComponentShape {
    
    /**
     * Creates a new JViewportShape with default JViewport.
     */
    public JViewportShape()  { this(new JViewport()); }
    
    /**
     * Creates a new JViewportShape with given JViewport.
     */
    public JViewportShape(JComponent aViewport)  { super(aViewport); }

    /**
     * Returns the JViewport.
     */
    public JViewport getViewport()  { return (JViewport)getComponent(); }
    
    /** Override to not paint children. */
    public void paintShapeChildren(RMShapePainter aPntr, Graphics2D g2d)  { }

    /**
     * Override to clip to the inside bounds.
     */
    public Shape getClipShape()  { return getBoundsInside(); }
}
