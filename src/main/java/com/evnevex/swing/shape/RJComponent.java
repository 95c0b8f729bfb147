package com.evnevex.swing.shape;

import com.evnevex.base.RMUtils;
import com.evnevex.shape.RMShape;

import java.awt.Font;
import java.awt.Rectangle;

import javax.swing.JComponent;
import javax.swing.RepaintManager;

/**
 * A java component class to be embedded in page/shapes.
 */
public class RJComponent extends JComponent {
    
    // The page/part this component is linked to
    RMShape               _page;
    
    /**
     * Creates a RJComponent.
     */
    public RJComponent()
    {
        // The stored size stays 0x0. getBounds reports the parent's bounds instead.
        setSize(0,0);
        setFont(new Font("Arial", Font.PLAIN, 11));
        setRequestFocusEnabled(true);
        setFocusable(true);
    }
    
    /**
     * Returns the bounds for RJComponent (= parent's bounds).
     */
    public Rectangle getBounds()
    {
        // Requires a parent, or this throws a NullPointerException.
        return getParent().getBounds();
    }
    
    /**
     * Returns a RJComponent embedded in the given RMPage page/part.
     */
    public static RJComponent getRJComponent(RMShape aShape)
    {
        // If page/part/shape is null, return null
        if (aShape==null) return null;
        
        // Try to rescue client value
        RJComponent c = (RJComponent)aShape.get("RJComponent");
        // A cached component of this shape that has lost its Swing parent is re-added to the document
        // listener, but only when that listener is a JComponent.
        if (c!=null && c._page==aShape && c.getParent()==null && c._page.getDocument().getDocListener() instanceof JComponent)
            ((JComponent)c._page.getDocument().getDocListener()).add(c);
        // It is reused only if it is linked to this exact shape. An entry linked to another shape
        // is replaced.
        if (c!=null && c._page==aShape) return c;
        
        // Create component, add to page? and save in page/part/shape client property map 
        c = new RJComponent();
        c._page = aShape;
        if (c!=null && c.getParent()==null && c._page.getDocument().getDocListener() instanceof JComponent)
            ((JComponent)c._page.getDocument().getDocListener()).add(c);
        c.setVisible(true);
        // Stored on the shape so later calls return the same component.
        aShape.put("RJComponent", c);
        
        // Return RJComponent
        return c;
    }
    
    /**
     * A RepaintManager subclass that converts JComponent dirty region notifications to repaint calls for a JComponentShape.
     */
    public static class JComponentShapeRepaintManager extends RepaintManager {

        /** Adds a dirty region. */
        public void addDirtyRegion(JComponent c, int x, int y, int w, int h)
        {
            // If component is directly hooked to JComponentShape, call repaint on shape bounds
            JComponentShape shape = (JComponentShape)c.getClientProperty("JComponentShape");
            // Only components that have a parent trigger a shape repaint. The normal dirty region
            // is always recorded as well.
            if (shape!=null && c.getParent()!=null)
                shape.repaint();
            
            // Forward on to normal implementation
            super.addDirtyRegion(c, x, y, w, h);
        }
    }
    
    /**
     * Registers JComponentShapeRepaintManager as RepaintManager for application.
     */
    public static void setCustomRepaintManager()
    {
        // If already set, just return
        if (RepaintManager.currentManager(null) instanceof JComponentShapeRepaintManager)
            return;
            
        // Create new instance of JComponentShapeRepaintManager and set as current manager
        // The manager is created reflectively from its class.
        RepaintManager.setCurrentManager((RepaintManager)RMUtils.newInstance(JComponentShapeRepaintManager.class));
    }
    
}
