package com.evnevex.swing.shape;

import com.evnevex.archiver.RXArchiver;
import com.evnevex.archiver.RXElement;
import com.evnevex.base.RMSize;
import com.evnevex.base.RMUtils;
import com.evnevex.binder.RMBinding;
import com.evnevex.shape.RMPage;
import com.evnevex.shape.RMShape;
import com.evnevex.shape.RMShapeMouseEvent;
import com.evnevex.shape.RMShapePainter;
import com.evnevex.shape.fill.RMFill;
import com.evnevex.shape.fill.RMShadowEffect;
import com.evnevex.swing.RJPanel;
import com.evnevex.swing.Ribs;
import com.evnevex.swing.RibsArchiver;
import com.evnevex.swing.helpers.JComponentHpr;
import com.evnevex.text.RMFont;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Point;
import java.util.List;
import java.util.Locale;

import javax.swing.JComponent;
import javax.swing.JViewport;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;
import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;

/**
 * A shape implementation for components.
 */
public class JComponentShape extends RMShape implements RJMinMaxSizeSettable {

    // The component
    JComponent                      _component;
    
    // The component that received the last mouse press
    Component                       _mousePressedComponent;

    // Static initializer
    static {
        // Installs the shape-aware repaint manager when the class loads, so dirty regions of any
        // wrapped component repaint their shape. It is installed only once, however many shapes
        // exist.
        RJComponent.setCustomRepaintManager();
    }
    
    /**
     * Creates a JComponentShape.
     */
    public JComponentShape()  { }

    /**
     * Creates a JComponentShape with given component.
     */
    public JComponentShape(JComponent aComponent)
    {
        // The component must be non-null, because setComponent reads its bounds straight away.
        setComponent(aComponent);
    }
    
    /**
     * Returns the component.
     */
    public JComponent getComponent()  { return _component; }

    /**
     * Sets the component.
     */
    public void setComponent(JComponent aComponent)
    {
        // Each call adds a new ancestor listener to the given component, so setting the same
        // component twice registers two listeners.
        _component = aComponent;

        // Reset shape bounds to component bounds
        setBounds(aComponent.getX(), aComponent.getY(), aComponent.getWidth(), aComponent.getHeight());
                
        // Add link to shape
        aComponent.putClientProperty("JComponentShape", this);

        // Add ancestor listener to component so we know when component got moved/resized/repainted
        aComponent.addAncestorListener(new AncestorListener() {
            public void ancestorAdded(AncestorEvent anEvent)  { }
            public void ancestorRemoved(AncestorEvent anEvent)  { }
            public void ancestorMoved(AncestorEvent anEvent)
            {
                // ancestorMoved also fires when any ancestor moves. Only moves of the component
                // itself are copied back into the shape bounds.
                if (anEvent.getAncestor() != anEvent.getComponent()) return;
                // Reads the shape's current component rather than the one captured here, so after
                // a later setComponent this listener copies the newer component's bounds.
                JComponent c = getComponent();
                setBounds(c.getX(), c.getY(), c.getWidth(), c.getHeight());
            }        
        });
    }
    
    /**
     * Returns the component name.
     */
    public String getName()  { return getComponent().getName(); }
    
    /**
     * Set the component name.
     */
    public void setName(String aName)
    {
        // Unlike getName, this tolerates a missing component.
        if (getComponent() != null) getComponent().setName(aName);
    }
        
    /**
     * Sets the x of shape.
     */
    public void setX(float aValue)
    {
        // Swing bounds are ints, so the value is rounded before it reaches both shape and
        // component (10.6 becomes 11). The component is only moved when it differs, which avoids a
        // redundant move notification back through the ancestor listener.
        int value = Math.round(aValue);
        super.setX(value);
        if (value != getComponent().getX()) getComponent().setLocation(value, getComponent().getY());
    }

    /**
     * Sets the y of shape.
     */
    public void setY(float aValue)
    {
        int value = Math.round(aValue);
        super.setY(value);
        if (value != getComponent().getY()) getComponent().setLocation(getComponent().getX(), value);
    }

    /**
     * Sets the width of shape.
     */
    public void setWidth(float aValue)
    {
        int value = Math.round(aValue);
        super.setWidth(value);
        if (value != getComponent().getWidth()) getComponent().setSize(value, getComponent().getHeight());
    }

    /**
     * Sets the height of shape.
     */
    public void setHeight(float aValue)
    {
        int value = Math.round(aValue);
        super.setHeight(value);
        if (value != getComponent().getHeight()) getComponent().setSize(getComponent().getWidth(), value);
    }

    /**
     * Sets the shape fill, and use result to set color
     */
    public void setFill(RMFill aFill)
    {
        super.setFill(aFill);
        // A null fill clears the foreground. A non-null fill is expected to return a non-null
        // color.
        Ribs.getHelper(getComponent()).setForeground(getComponent(), aFill != null ? aFill.getColor().awt() : null);
    }
    
    /**
     * Returns the autosizing.
     */
    public String getAutosizing()
    {
        String as = (String)getComponent().getClientProperty("Autosizing");
        // This default is returned whenever the component has no stored autosizing value.
        return as==null? "--~,--~" : as;
    }

    /**
     * Sets the autosizing mask for the shape.
     */
    public void setAutosizing(String aValue)
    {
        // With no component, the value is not kept anywhere.
        if (getComponent()!=null) getComponent().putClientProperty("Autosizing", aValue);
    }
    
    /**
     * Implement RJMinMaxSizeSettable method to return maximum size (if set).
     */
    public RMSize getMaximumSize()  { return getComponent().isMaximumSizeSet() ? new RMSize(getComponent().getMaximumSize()) : null; }
    
    /**
     * Implement RJMinMaxSizeSettable method to set maximum size.
     */
    public void setMaximumSize(RMSize aSize)
    {
        // The cast truncates, so a width of 99.9 becomes 99. This differs from the rounding in
        // setX. A null size clears the explicit maximum, so getMaximumSize then returns null.
        getComponent().setMaximumSize(aSize==null? null : new Dimension((int)aSize.width, (int)aSize.height));
    }
    
    /**
     * Implement RJMinMaxSizeSettable method to return minimum size (if set).
     */
    public RMSize getMinimumSize()  { return getComponent().isMinimumSizeSet() ? new RMSize(getComponent().getMinimumSize()) : null; }
    
    /**
     * Implement RJMinMaxSizeSettable method to set minimum size.
     */
    public void setMinimumSize(RMSize aSize)
    {
        // Truncates like setMaximumSize. A null size clears the explicit minimum.
        getComponent().setMinimumSize(aSize==null? null : new Dimension((int)aSize.width, (int)aSize.height));
    }
    
    /**
     * Implements RJMinMaxSizeSettable method to return default minimum size.
     */
    public RMSize getDefaultMinimumSize()  { return new RMSize(getComponent().getMinimumSize()); }
    
    /**
     * Implements RJMinMaxSizeSettable method to return default maximum size.
     */
    public RMSize getDefaultMaximumSize()  { return new RMSize(getComponent().getMaximumSize()); }
    
    /**
     * Returns the component's font.
     */
    public RMFont getFont()
    {
        Font f = getComponent().getFont();
        // Asks for the font name in English so the name does not depend on the default locale.
        return f==null? null : RMFont.getFont(f.getFontName(Locale.ENGLISH), f.getSize2D());
    }
    
    /**
     * Sets the component's font.
     */
    public void setFont(RMFont aFont)
    {
        super.setFont(aFont);
        // aFont must be non-null. A titled border keeps its own title font, so that font is
        // updated to match.
        getComponent().setFont(aFont.awt());
        if (getComponent().getBorder() instanceof TitledBorder)
            ((TitledBorder)getComponent().getBorder()).setTitleFont(aFont.awt());
    }
    
    /**
     * Returns the component's border.
     */
    public Border getBorder()  { return getComponent().getBorder(); }

    /**
     * Sets the component's border.
     */
    public void setBorder(Border aBorder)
    {
        getComponent().setBorder(aBorder);
    }

    /**
     * Returns the tooltip.
     */
    public String getToolTipText()  { return getComponent().getToolTipText(); }
    
    /**
     * Sets the tooltip.
     */
    public void setToolTipText(String aValue)  { getComponent().setToolTipText(aValue); }

    /**
     * Returns the JComponent parent (searches up page tree to find first RJComponent parent).
     */
    public JComponent getComponentParent()
    {
        // Get parent component shape
        JComponentShape parentComponentShape = null;
        // Stops at the nearest JComponentShape ancestor. Only a scroll pane ancestor supplies its
        // component; any other kind is passed over in favour of the page's RJComponent.
        for (RMShape shape = getParent(); shape!=null && parentComponentShape==null; shape = shape.getParent()) {
            if (shape instanceof JComponentShape) parentComponentShape = (JComponentShape)shape;
        }
        
        // If the parent component shape is a JScrollPane, return it
        if (parentComponentShape instanceof JScrollPaneShape)
            return parentComponentShape.getComponent();
        
        // If parent page is instance of RMPage, return parent page as RJComponent
        if (getPageShape() instanceof RMPage)
            return RJComponent.getRJComponent(getPageShape());

        // Return null
        return null;
    }
    
    /**
     * Sets the JComponent parent of this shape's component (might move component to new JComponent).
     */
    public void setComponentParent(JComponent aParent)
    {
        // Get shape's component
        JComponent component = getComponent();
        
        // Remove shape's component from its current parent
        if (component.getParent()!=null) component.getParent().remove(component);
    
        // If parent is null, just return
        if (aParent==null) return;
        
        // Add shape's component to client
        Ribs.getHelper(aParent).add(aParent, component);
        // The component is always detached from its old parent first. A null parent leaves it
        // detached.
        component.validate();
        // Requires the shape to be on a page, since getPageShape() is dereferenced.
        getPageShape().repaint();
        // Double buffering is turned off on the component and on its direct JComponent children
        // only, one level deep.
        component.setDoubleBuffered(false);
        int iMax = component.getComponentCount();
        for (int i = 0; i<iMax; i++)
            if (component.getComponent(i) instanceof JComponent)
                ((JComponent)component.getComponent(i)).setDoubleBuffered(false);
    }

    /**
     * Paints the component within the shape's geometry.
     */
    public void paintShape(RMShapePainter aPainter, Graphics2D g)
    {
        // Do normal version of paintShape
        super.paintShape(aPainter, g);
        
        // Get component parent
        JComponent component = getComponent();
        // The component is attached to a Swing parent lazily, on first paint. If no parent is
        // found it stays detached and painting still goes on.
        Object parent = Ribs.getHelper(component).getParent(component);
        if (parent==null) {
            parent = getComponentParent();
            setComponentParent((JComponent)parent);
        }
        
        // If parent is a viewport, just return
        if (parent instanceof JViewport)
            return;

        // Special case for JPanelShape
        if (this instanceof RJPanelShape) {
            // For panels only the background and border are painted, within the inside bounds. The
            // clip stays on g for the rest of this call.
            g.clip(getBoundsInside());
            RJPanel panel = (RJPanel)component;
            panel.paintComponent(g);
            panel.paintBorder(g);
        }
        
        // If Component is visible, paint it
        else if (component.isVisible())
            component.paint(g);
    }
    
    /**
     * Add all aspects from component to aspects list.
     */
    protected void getAspects(List <String> aList)
    {
        // Add component properties and then shape aspects
        aList.addAll(Ribs.getHelper(getComponent()).getAspects(getComponent()));
        // Component aspects come first, then shape aspects.
        super.getAspects(aList);
    }

    /**
     * Returns the binding count.
     */
    public int getBindingCount()
    {
        JComponent component = getComponent();
        return Ribs.getHelper(component).getBindingCount(component) + super.getBindingCount();
    }
    
    /**
     * Returns the binding at index.
     */
    public RMBinding getBinding(int anIndex)
    {
        JComponent component = getComponent();
        // Component bindings take indexes 0..n-1 and shape bindings follow. With 2 component
        // bindings, index 3 maps to shape binding 1.
        if (anIndex<Ribs.getHelper(component).getBindingCount(component)) // Look into Component bindings first
            return Ribs.getHelper(component).getBinding(component, anIndex);
        int index = anIndex - Ribs.getHelper(component).getBindingCount(component);
        return super.getBinding(index);
    }
    
    /**
     * Add binding.
     */
    public void addBinding(RMBinding aBinding)
    {
        JComponent component = getComponent();
        // An aspect claimed by the component helper goes to the component. Otherwise it goes to
        // the shape only if the shape lists it; any other binding is ignored.
        if (Ribs.getHelper(component).getAspects(component).contains(aBinding.getAspect())) // Look into Component bindings first
            Ribs.getHelper(component).addBinding(component, aBinding);
        else if (getAspects().contains(aBinding.getAspect()))
            super.addBinding(aBinding);
    }
    
    /**
     * Remove binding at index.
     */
    public RMBinding removeBinding(int anIndex)
    {
        JComponent component = getComponent();
        // Uses the same index split as getBinding.
        if (anIndex<Ribs.getHelper(component).getBindingCount(component)) // Look into Component bindings first
            return Ribs.getHelper(component).removeBinding(component, anIndex);
        int index = anIndex - Ribs.getHelper(component).getBindingCount(component) ;
        return super.removeBinding(index);
    }

    /** Returns whether shape wants mouse events. */
    public boolean acceptsMouse()  { return true; }

    /** Mouse pressed. */
    public void mousePressed(RMShapeMouseEvent anEvent)  { dispatchEventToComponent(anEvent, anEvent.getID()); }

    /** Mouse dragged. */
    public void mouseDragged(RMShapeMouseEvent anEvent)  { dispatchEventToComponent(anEvent, anEvent.getID()); }

    /** Mouse released. */
    public void mouseReleased(RMShapeMouseEvent anEvent)
    {
        dispatchEventToComponent(anEvent, anEvent.getID());
        // A click is synthesized after every release, with the release's click count.
        dispatchEventToComponent(anEvent, java.awt.event.MouseEvent.MOUSE_CLICKED);
    }

    /** Mouse entered. */
    public void mouseEntered(RMShapeMouseEvent anEvent)  { dispatchEventToComponent(anEvent, java.awt.event.MouseEvent.MOUSE_ENTERED); }

    /** Mouse moved. */
    public void mouseMoved(RMShapeMouseEvent anEvent)  { dispatchEventToComponent(anEvent, anEvent.getID()); }

    /** Mouse exited. */
    public void mouseExited(RMShapeMouseEvent anEvent)  { dispatchEventToComponent(anEvent, java.awt.event.MouseEvent.MOUSE_EXITED); }

    /**
     * Dispatch java.awt.MouseEvent off to underlying component - done by AWT normally, but we must simulate.
     */
    protected void dispatchEventToComponent(RMShapeMouseEvent anEvent, int anId)
    {
        // Get target component based on event coordinates
        Component component = SwingUtilities.getDeepestComponentAt(getComponent(), anEvent.getX(), anEvent.getY());
        
        // Get target component to mouse pressed component and force mouse dragged/released events to that component
        if (anId==java.awt.event.MouseEvent.MOUSE_PRESSED) _mousePressedComponent = component;
        // The press target captures the drag and release events, even after the pointer leaves it.
        if (_mousePressedComponent!=null) component = _mousePressedComponent;
        // Cleared only after the release has already been routed to the captured target. The click
        // that follows is therefore hit-tested at the pointer.
        if (anId==java.awt.event.MouseEvent.MOUSE_RELEASED) _mousePressedComponent = null;
            
        // If no target component, just return
        if (component==null) return;

        // Translate event coords from shape to target component
        Point point = SwingUtilities.convertPoint(getComponent(), anEvent.getX(), anEvent.getY(), component);
        
        // Create new MouseEvent, dispatch it off to component and repaint shape
        java.awt.event.MouseEvent event = new java.awt.event.MouseEvent(component, anId, anEvent.getWhen(),
            anEvent.getModifiers() | anEvent.getModifiersEx(),
            point.x, point.y, anEvent.getClickCount(), anEvent.isPopupTrigger(), anEvent.getButton());
        // Shape event coordinates are used as coordinates in the wrapped component. The legacy and
        // extended modifier masks are merged into one value.
        component.dispatchEvent(event);
        repaint();
    
        // If shape has a non-shadow effect, notify of paint change
        if (getEffect()!=null && !(getEffect() instanceof RMShadowEffect))
            firePropertyChange("Paint", null, null, 0);

        // Forward target cursor to editor
        anEvent.getViewer().setCursor(component.getCursor());
    
        // Consume mouse event
        anEvent.consume();
    }
    
    /**
     * Standard equals implementation.
     */
    public boolean equals(Object anObj)
    {
        // If passed object is this, return true - otherwise must be shape of same class
        if (anObj==this) return true;
        // The cast below relies on super.equals rejecting objects of another class.
        if (!super.equals(anObj)) return false;
        
        // Cast passed object to JComponentShape: Compare font and border
        JComponentShape other = (JComponentShape)anObj;
        if (!RMUtils.equals(other.getFont(), getFont())) return false;
        if (!RMUtils.equals(other.getBorder(), getBorder())) return false;
        
        // Return true
        return true;
    }
    
    /**
     * Standard clone implementation.
     */
    public JComponentShape clone()
    {
        // Do normal shallow clone
        JComponentShape clone = (JComponentShape)super.clone();
        
        // Clone component and reset in clone
        JComponent component = getComponent();
        // The component is deep-copied through an XML round trip, so the clone does not share a
        // Swing component with this shape. setComponent then links the copy to the clone and
        // resets the clone's bounds from the copy.
        JComponent componentClone = cloneComponent();
        clone.setComponent(componentClone);
        
        // Do cheesy font reset
        clone.getComponent().setFont(component.getFont());
        
        // Return clone
        return clone;
    }
    
    /**
     * Returns a clone of the component.
     */
    public JComponent cloneComponent()
    {
        // Get component
        JComponent component = getComponent();

        // Set LoadingRibsDocument
        boolean old = Ribs.setLoadingRibsDocument(true);

        // Do cheesy swing component clone (archive component to XML and then inflate)
        JComponentHpr helper = Ribs.getHelper(component);
        // The loading flag is on during the round trip. Restoring the previous value afterwards
        // keeps an outer caller's state.
        JComponent componentClone = helper.createInstance(component.getClass());
        RibsArchiver archiver = new RibsArchiver();
        componentClone = helper.fromXMLSwing(componentClone, archiver, helper.toXMLSwing(component, archiver, null), null);

        // Reset LoadingRibsDocument
        Ribs.setLoadingRibsDocument(old);
        
        // Return component clone
        return componentClone;
    }
    
    /**
     * Standard archival implementation: Tell part to archive itself.
     */
    public RXElement toXMLShape(RXArchiver anArchiver, Object anOwner)
    {
        // Do normal shape archival
        RXElement e = super.toXMLShape(anArchiver, anOwner);
        
        // Get owner component
        Object owner = anOwner instanceof JComponentShape ? ((JComponentShape)anOwner).getComponent() :
            anOwner instanceof RBPage ? ((RBPage)anOwner).getPanel() :
            anOwner instanceof RMPage ? RJComponent.getRJComponent((RMPage)anOwner) : null;
        
        // Get component element (kept in a Swing archive format)
        RXElement componentXML = Ribs.getHelper(getComponent()).toXMLSwing(getComponent(), anArchiver, owner);
        
        // Swap out font, so it will appear at top of shape elements
        RXElement fontXML = componentXML.removeElement("font");
        // The font element is moved to index 0 so it comes first among the shape's elements.
        if (fontXML != null)
            e.addElement(fontXML, 0);
        componentXML.remove("binding");

        // Set element key and add all children elements
        e.setName(componentXML.getName());
        // The shape element takes the Swing element's name. fromXMLShape builds the component
        // class from that element.
        e.addAll(componentXML);
        return e;
    }
    
    /**
     * Standard unarchival implementation: Tell part to unarchive itself.
     */
    public Object fromXMLShape(RXArchiver anArchiver, RXElement anElement, Object anOwner)
    {
        // Do normal unarchival
        super.fromXMLShape(anArchiver, anElement, anOwner);
        
        // Create and initialize component
        RibsArchiver ribsArchiver = new RibsArchiver();
        JComponent component = (JComponent)ribsArchiver.newInstance(anElement);
        JComponentHpr helper = Ribs.getHelper(component);
        // The parent is found through this shape's parent chain and may be null.
        helper.fromXMLSwing(component, ribsArchiver, anElement, getComponentParent());
        // initInstance is skipped while a Ribs document is loading.
        if(!Ribs.isLoadingRibsDocument())
            helper.initInstance(component);
        
        // Set component
        setComponent(component);
        
        // Return this shape
        return this;
    }
    
}
