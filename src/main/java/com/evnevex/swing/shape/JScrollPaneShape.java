package com.evnevex.swing.shape;

import com.evnevex.base.RMPoint;
import com.evnevex.shape.RMShape;
import com.evnevex.shape.RMShapePainter;

import java.awt.Graphics2D;
import java.awt.Rectangle;

import javax.swing.JComponent;
import javax.swing.JScrollPane;

/**
 * An RMShape subclass to wrap a JScrollPane.
 */
public class JScrollPaneShape extends JComponentShape {
    
    // Whether child component has been laid out
    boolean _componentLaidOut;

    /**
     * Creates a JScrollPaneShape.
     */
    public JScrollPaneShape()
    {
        // The default constructor wraps a new, empty JScrollPane.
        this(new JScrollPane());
    }
    
    /**
     * Creates a JScrollPaneShape with given component.
     */
    public JScrollPaneShape(JComponent aComponent)
    {
        super(aComponent);
    }
    
    /**
     * Returns the scroll pane.
     */
    public JScrollPane getScrollPane()  { return (JScrollPane)getComponent(); }

    /**
     * Standard method - ensure child has viewport bounds.
     */
    public void addChild(RMShape aShape)
    {
        super.addChild(aShape);
        // Lays out first so the viewport bounds are current before they are copied into the child.
        getScrollPane().doLayout();
        aShape.setBounds(getScrollPane().getViewport().getBounds());
    }
    
    /**
     * Override to set client bounds after changing width.
     */
    public void setWidth(float aWidth)
    {
        // Compares the float value before rounding. An unchanged width skips the layout and the
        // child resize.
        if (aWidth==getWidth()) return;
        super.setWidth(aWidth);
        getScrollPane().doLayout();
        // Only the first child follows the viewport bounds.
        if (getChildCount()>0) getChild(0).setBounds(getScrollPane().getViewport().getBounds());
    }
    
    /**
     * Override to set client bounds after changing height.
     */
    public void setHeight(float aHeight)
    {
        if (aHeight==height()) return;
        super.setHeight(aHeight);
        getScrollPane().doLayout();
        if (getChildCount()>0) getChild(0).setBounds(getScrollPane().getViewport().getBounds());
    }
    
    /**
     * RMParent method - ensures that the JScrollPane's contents fill the viewport.
     */
    public void boundsChanged(RMShape aChild)
    {
        // This override is a little cheesy but it does help ensure that once a child of a scrollpane gets resized, it stays that size
        if (aChild!=getChild(0)) return;
        if (aChild instanceof JComponentShape) {
            JComponentShape jcshape = (JComponentShape)aChild;
            JComponent c = jcshape.getComponent();
            // Pins the preferred size to the current size so a later scroll pane layout keeps the
            // first child at that size.
            c.setPreferredSize(c.getSize());
        }
    }
    
    /**
     * RMParent method - override so shape children are only painted in the scroll viewport.
     */
    public void paintShapeChildren(RMShapePainter aPainter, Graphics2D g)
    {
        // Clips a copy, so the clip does not leak into later painting on the caller's graphics.
        g = (Graphics2D)g.create();
        g.clip(getScrollPane().getViewportBorderBounds());
        super.paintShapeChildren(aPainter, g);
        g.dispose();
    }

    /**
     * RMParent method - override to ignore mouse clicks over scroll pane that are sitting outside of the viewport.
     */
    public RMShape getChildContaining(RMPoint aPoint)
    {
        RMShape hitChild = super.getChildContaining(aPoint);
        // Hits on the first child outside the viewport border bounds are dropped. Other children
        // are unaffected.
        if (hitChild==getChild(0)) {
            Rectangle r = getScrollPane().getViewportBorderBounds();
            if (!r.contains(aPoint))
                hitChild = null;
        }
        return hitChild;
    }

    /**
     * RMShape method.
     */
    public boolean superSelectable() { return true; }
    
    /**
     * RMShape method.
     */
    public boolean childrenSuperSelectImmediately() { return true; }
    
}
