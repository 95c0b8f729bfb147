// Plain stand-in for the report engine (not this program's own code): only what DataBox calls, done simply.
package com.evnevex.shape;

import com.evnevex.base.RMSize;

/**
 * A layout of one shape's children.
 */
public class RMShapeLayout {

    // The shape this layout belongs to
    RMShape        _shape;

    /**
     * Returns the shape this layout belongs to.
     */
    public RMShape getShape()  { return _shape; }

    /**
     * Lays out the shape's children (nothing by default).
     */
    public void layoutShape(RMShape aShape)  { }

    /**
     * Returns the preferred size: the shape's size, tall enough for its children's preferred heights.
     */
    public RMSize getPreferredSize(RMShape aShape)
    {
        float h = aShape.getHeight();
        for (RMShape child : aShape.getChildren()) h = Math.max(h, child.getY() + child.getPreferredSize().height);
        return new RMSize(aShape.getWidth(), h);
    }

    /**
     * Sets the shape's height to its preferred height.
     */
    public void setHeightToFit(RMShape aShape)  { aShape.setHeight(getPreferredSize(aShape).height); }

    /**
     * A layout that makes every child fill the shape.
     */
    public static class FrameLayout extends RMShapeLayout {

        /** Sets each child's bounds to the shape's inside bounds. */
        public void layoutShape(RMShape aShape)
        {
            for (RMShape child : aShape.getChildren()) child.setBounds(0, 0, aShape.getWidth(), aShape.getHeight());
        }
    }
}
