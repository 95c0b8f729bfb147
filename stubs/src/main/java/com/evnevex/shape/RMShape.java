// Plain stand-in for the report engine (not this program's own code): only what DataBox calls, done simply.
package com.evnevex.shape;

import com.evnevex.archiver.RXArchiver;
import com.evnevex.archiver.RXElement;
import com.evnevex.base.RMAWTUtils;
import com.evnevex.base.RMException;
import com.evnevex.base.RMObject;
import com.evnevex.base.RMPoint;
import com.evnevex.base.RMRect;
import com.evnevex.base.RMSize;
import com.evnevex.base.RMStringUtils;
import com.evnevex.base.RMUtils;
import com.evnevex.binder.RMBinder;
import com.evnevex.binder.RMBinding;
import com.evnevex.editor.RMEditor;
import com.evnevex.graphics.RMColor;
import com.evnevex.shape.fill.RMFill;
import com.evnevex.swing.shape.JComponentShape;
import com.evnevex.text.RMFont;

import java.awt.Component;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A graphic shape: bounds, name, children, fill, font, bindings, painting and XML archiving.
 */
public class RMShape extends RMObject {

    // The bounds in parent coordinates
    float              _x, _y, _width, _height;

    // The name, autosizing, fill and font
    String             _name, _autosizing = "--~,--~";
    RMFill             _fill;
    RMFont             _font;

    // The parent and children
    RMShape            _parent;
    List<RMShape>      _children = new ArrayList();

    // The shape bindings, bindings read from XML and not yet made (aspect, binder name, key), client properties
    List<RMBinding>    _bindings = new ArrayList();
    List<String[]>     _bindingsXML;
    Map<String,Object> _props = new HashMap();

    // The layout and whether it must lay out children again
    RMShapeLayout      _layout;
    boolean            _needsLayout = true;

    // Element names of the engine's own shapes (other shapes are archived with a "shape" class attribute)
    static Map<String,Class> _xmlClasses = new LinkedHashMap();
    static {
        _xmlClasses.put("document", RMDocument.class); _xmlClasses.put("page", RMPage.class);
        _xmlClasses.put("text", RMText.class); _xmlClasses.put("table", RMTable.class);
        _xmlClasses.put("table-row", RMTableRow.class); _xmlClasses.put("binder-shape", RMBinderShape.class);
        _xmlClasses.put("shape", RMShape.class);
    }

    /**
     * Creates a shape (sets fields only: subclasses override the setters and aren't ready yet).
     */
    public RMShape()  { }

    /** Returns the x. */
    public float getX()  { return _x; }

    /** Sets the x. */
    public void setX(float aValue)  { float old = _x; _x = aValue; boundsDidChange("X", old, aValue); }

    /** Returns the y. */
    public float getY()  { return _y; }

    /** Sets the y. */
    public void setY(float aValue)  { float old = _y; _y = aValue; boundsDidChange("Y", old, aValue); }

    /** Returns the width. */
    public float getWidth()  { return _width; }

    /** Short form of getWidth. */
    public float width()  { return getWidth(); }

    /** Sets the width. */
    public void setWidth(float aValue)  { float old = _width; _width = aValue; boundsDidChange("Width", old, aValue); }

    /** Returns the height. */
    public float getHeight()  { return _height; }

    /** Short form of getHeight. */
    public float height()  { return getHeight(); }

    /** Sets the height. */
    public void setHeight(float aValue)  { float old = _height; _height = aValue; boundsDidChange("Height", old, aValue); }

    /**
     * Sends a bounds change to listeners and the parent, and asks for a new layout of the children after a resize.
     */
    void boundsDidChange(String aProp, float oldValue, float newValue)
    {
        if (oldValue==newValue) return;
        if (aProp.equals("Width") || aProp.equals("Height")) _needsLayout = true;
        firePropertyChange(aProp, oldValue, newValue, -1);
        if (_parent!=null) _parent.boundsChanged(this);
        repaint();
    }

    /**
     * Sets the bounds through the (overridable) x, y, width and height setters.
     */
    public void setBounds(float x, float y, float w, float h)  { setX(x); setY(y); setWidth(w); setHeight(h); }

    /**
     * Sets the bounds from a rectangle.
     */
    public void setBounds(Rectangle2D aRect)
    {
        setBounds((float)aRect.getX(), (float)aRect.getY(), (float)aRect.getWidth(), (float)aRect.getHeight());
    }

    /**
     * Returns the bounds in parent coordinates.
     */
    public RMRect getBounds()  { RMRect r = new RMRect(); r.setRect(getX(), getY(), getWidth(), getHeight()); return r; }

    /**
     * Returns the bounds in shape coordinates.
     */
    public Shape getBoundsInside()  { RMRect r = new RMRect(); r.setRect(0, 0, getWidth(), getHeight()); return r; }

    /**
     * Returns the frame as a map of X, Y, Width, Height and MidX (for key chains such as "Frame.MidX").
     */
    public Map<String,Float> getFrame()
    {
        return Map.of("X", getX(), "Y", getY(), "Width", getWidth(), "Height", getHeight(), "MidX", getX() + getWidth()/2);
    }

    /**
     * Returns the preferred size (from the layout).
     */
    public RMSize getPreferredSize()  { return getLayout().getPreferredSize(this); }

    /**
     * Sets the height to the preferred height (through the layout).
     */
    public void setHeightToFit()  { getLayout().setHeightToFit(this); }

    /**
     * Returns the name.
     */
    public String getName()  { return _name; }

    /**
     * Sets the name.
     */
    public void setName(String aName)  { String old = _name; _name = aName; firePropertyChange("Name", old, aName, -1); }

    /**
     * Returns the autosizing string: horizontal and vertical springs ("-" rigid, "~" flexible) for margin, size, margin.
     */
    public String getAutosizing()  { return _autosizing; }

    /**
     * Sets the autosizing string.
     */
    public void setAutosizing(String aValue)  { _autosizing = aValue; }

    /** Returns the fill. */
    public RMFill getFill()  { return _fill; }

    /** Sets the fill. */
    public void setFill(RMFill aFill)  { _fill = aFill; repaint(); }

    /** Returns the font. */
    public RMFont getFont()  { return _font; }

    /** Sets the font. */
    public void setFont(RMFont aFont)  { _font = aFont; repaint(); }

    /**
     * Returns the effect (the stand-in has none).
     */
    public Object getEffect()  { return null; }

    /**
     * Returns the parent.
     */
    public RMShape getParent()  { return _parent; }

    /**
     * Returns the number of children.
     */
    public int getChildCount()  { return _children.size(); }

    /**
     * Returns the child at index.
     */
    public RMShape getChild(int anIndex)  { return _children.get(anIndex); }

    /**
     * Returns the children list (live).
     */
    public List<RMShape> getChildren()  { return _children; }

    /**
     * Adds a child.
     */
    public void addChild(RMShape aShape)  { addChild(aShape, getChildCount()); }

    /**
     * Adds a child at index.
     */
    public void addChild(RMShape aShape, int anIndex)
    {
        _children.add(anIndex, aShape); aShape._parent = this;
        _needsLayout = true; repaint();
    }

    /**
     * Removes the child at index.
     */
    public RMShape removeChild(int anIndex)
    {
        RMShape child = _children.remove(anIndex); child._parent = null;
        _needsLayout = true; repaint();
        return child;
    }

    /**
     * Removes all children.
     */
    public void removeChildren()  { while (getChildCount()>0) removeChild(getChildCount()-1); }

    /**
     * Returns the top-most child containing the point (in this shape's coordinates), or null.
     */
    public RMShape getChildContaining(RMPoint aPoint)
    {
        for (int i=getChildCount()-1; i>=0; i--)
            if (getChild(i).getBounds().contains(aPoint)) return getChild(i);
        return null;
    }

    /**
     * Called after a child's bounds change.
     */
    public void boundsChanged(RMShape aChild)  { }

    /**
     * Returns the first descendant (this shape included) with the given name.
     */
    public RMShape getChildWithName(String aName)
    {
        if (aName==null) return null;
        for (RMShape child : getChildren()) {
            if (aName.equals(child.getName())) return child;
            RMShape shape = child.getChildWithName(aName); if (shape!=null) return shape;
        }
        return null;
    }

    /**
     * Returns all descendants of the given class, in depth-first order.
     */
    public <T> List<T> getChildrenWithClass(Class<T> aClass)
    {
        List<T> list = new ArrayList();
        for (RMShape child : getChildren()) {
            if (aClass.isInstance(child)) list.add(aClass.cast(child));
            list.addAll(child.getChildrenWithClass(aClass));
        }
        return list;
    }

    /**
     * Returns the page this shape is on (or the top ancestor if there is no page).
     */
    public RMShape getPageShape()
    {
        RMShape shape = this;
        while (!(shape instanceof RMPage) && shape.getParent()!=null) shape = shape.getParent();
        return shape;
    }

    /**
     * Returns the document this shape is in, or null.
     */
    public RMDocument getDocument()
    {
        RMShape shape = this;
        while (shape!=null && !(shape instanceof RMDocument)) shape = shape.getParent();
        return (RMDocument)shape;
    }

    /** Returns whether the editor can select into this shape's children. */
    public boolean superSelectable()  { return false; }

    /** Returns whether clicks go straight to this shape's children in the editor. */
    public boolean childrenSuperSelectImmediately()  { return false; }

    /**
     * Returns whether the shape is shown in an editor.
     */
    public boolean isEditing()  { return getDocument()!=null && getDocument().getDocListener() instanceof RMEditor; }

    /**
     * Returns whether the viewer should send mouse events to this shape.
     */
    public boolean acceptsMouse()  { return false; }

    /** Mouse pressed. */
    public void mousePressed(RMShapeMouseEvent anEvent)  { }

    /** Mouse dragged. */
    public void mouseDragged(RMShapeMouseEvent anEvent)  { }

    /** Mouse released. */
    public void mouseReleased(RMShapeMouseEvent anEvent)  { }

    /** Mouse entered. */
    public void mouseEntered(RMShapeMouseEvent anEvent)  { }

    /** Mouse moved. */
    public void mouseMoved(RMShapeMouseEvent anEvent)  { }

    /** Mouse exited. */
    public void mouseExited(RMShapeMouseEvent anEvent)  { }

    /**
     * Returns the layout (created on first use).
     */
    public RMShapeLayout getLayout()
    {
        if (_layout==null) { _layout = createLayout(); _layout._shape = this; }
        return _layout;
    }

    /**
     * Creates the layout: springs by default.
     */
    public RMShapeLayout createLayout()  { return new RMShapeSpringsLayout(); }

    /**
     * Lays out the children if the size or children changed since the last layout.
     */
    public void validate()
    {
        if (!_needsLayout) return;
        _needsLayout = false;
        getLayout().layoutShape(this);
    }

    /**
     * Lays out the children again.
     */
    public void revalidate()  { _needsLayout = true; validate(); repaint(); }

    /**
     * Paints the shape itself: its fill over its bounds.
     */
    public void paintShape(RMShapePainter aPainter, Graphics2D g)
    {
        if (getFill()==null || getFill().getColor()==null) return;
        g.setColor(getFill().getColor().awt());
        g.fill(getBoundsInside());
    }

    /**
     * Paints the children.
     */
    public void paintShapeChildren(RMShapePainter aPainter, Graphics2D g)
    {
        for (RMShape child : new ArrayList<>(getChildren())) aPainter.paint(child, g);
    }

    /**
     * Returns the clip for this shape's painting (none by default).
     */
    public Shape getClipShape()  { return null; }

    /**
     * Repaints the viewer showing this shape's document.
     */
    public void repaint()
    {
        RMDocument doc = getDocument();
        if (doc!=null && doc.getDocListener() instanceof Component) ((Component)doc.getDocListener()).repaint();
    }

    /**
     * Returns the client property of the given key.
     */
    public Object get(String aKey)  { return _props.get(aKey); }

    /**
     * Sets a client property.
     */
    public void put(String aKey, Object aValue)  { _props.put(aKey, aValue); }

    /**
     * Returns the aspects that can be bound.
     */
    public List<String> getAspects()  { List<String> list = new ArrayList(); getAspects(list); return list; }

    /**
     * Adds the shape's bindable aspects to the list.
     */
    protected void getAspects(List<String> aList)  { }

    /** Returns the number of bindings. */
    public int getBindingCount()  { return _bindings.size(); }

    /** Returns the binding at index. */
    public RMBinding getBinding(int anIndex)  { return _bindings.get(anIndex); }

    /** Adds a binding. */
    public void addBinding(RMBinding aBinding)  { _bindings.add(aBinding); }

    /** Removes the binding at index. */
    public RMBinding removeBinding(int anIndex)  { return _bindings.remove(anIndex); }

    /**
     * Returns the binding for the given aspect, or null.
     */
    public RMBinding getBinding(String anAspect)
    {
        for (int i=0, iMax=getBindingCount(); i<iMax; i++)
            if (getBinding(i).getAspect().equals(anAspect)) return getBinding(i);
        return null;
    }

    /**
     * Returns whether the object is a shape of the same class with equal bounds, name, fill, font and children.
     */
    public boolean equals(Object anObj)
    {
        if (anObj==this) return true;
        if (anObj==null || anObj.getClass()!=getClass()) return false;
        RMShape other = (RMShape)anObj;
        return other.getX()==getX() && other.getY()==getY() && other.getWidth()==getWidth() &&
            other.getHeight()==getHeight() && RMUtils.equals(other.getName(), getName()) &&
            RMUtils.equals(other._font, _font) && RMUtils.equals(other._fill, _fill) && other._children.equals(_children);
    }

    /**
     * Returns a shallow clone: no parent, no children, no bindings, own client properties.
     */
    public RMShape clone()
    {
        RMShape clone = (RMShape)super.clone();
        clone._parent = null; clone._children = new ArrayList(); clone._bindings = new ArrayList(); clone._bindingsXML = null;
        clone._props = new HashMap(_props); clone._props.remove("RJComponent");
        clone._layout = null; clone._needsLayout = true;
        return clone;
    }

    /**
     * Returns a clone with clones of all children.
     */
    public RMShape cloneDeep()
    {
        RMShape clone = clone();
        for (RMShape child : getChildren()) clone.addChild(child.cloneDeep());
        return clone;
    }

    /**
     * Returns the shape's element with its children.
     */
    public RXElement toXML(RXArchiver anArchiver, Object anOwner)
    {
        RXElement e = toXMLShape(anArchiver, anOwner);
        toXMLShapeChildren(anArchiver, e, anOwner);
        return e;
    }

    /**
     * Returns the shape's element with its own attributes and bindings.
     */
    public RXElement toXMLShape(RXArchiver anArchiver, Object anOwner)
    {
        String name = getXMLName(getClass());
        RXElement e = new RXElement(name!=null? name : "shape");
        if (name==null) e.add("shape", getClass().getName());
        e.add("x", RMStringUtils.toString(getX())); e.add("y", RMStringUtils.toString(getY()));
        e.add("width", RMStringUtils.toString(getWidth())); e.add("height", RMStringUtils.toString(getHeight()));
        e.add("name", getName());
        if (!"--~,--~".equals(_autosizing)) e.add("asize", _autosizing);
        if (_fill!=null && _fill.getColor()!=null) e.add("fill", RMAWTUtils.toStringColor(_fill.getColor().awt()));
        if (_font!=null) {
            e.add("font-name", _font.awt().getName()); e.add("font-size", RMStringUtils.toString(_font.awt().getSize2D())); }
        for (int i=0, iMax=getBindingCount(); i<iMax; i++) { RMBinding b = getBinding(i);
            e.add(new RXElement("shape-binding").add("aspect", b.getAspect()).add("binder", b.getBinderName()).add("key", b.getKey()));
        }
        return e;
    }

    /**
     * Adds the children's elements in a "shapes" element.
     */
    public void toXMLShapeChildren(RXArchiver anArchiver, RXElement anElement, Object anOwner)
    {
        if (getChildCount()==0) return;
        RXElement shapes = new RXElement("shapes");
        for (RMShape child : getChildren()) shapes.add(child.toXML(anArchiver, this));
        anElement.add(shapes);
    }

    /**
     * Reads the shape and its children from the element (children after the shape, which may build a component first).
     */
    public Object fromXML(RXArchiver anArchiver, RXElement anElement, Object anOwner)
    {
        RXElement shapes = anElement.removeElement("shapes");
        fromXMLShape(anArchiver, anElement, anOwner);
        for (int i=0; shapes!=null && i<shapes.getElementCount(); i++) { RXElement cxml = shapes.get(i);
            RMShape child = newShape(cxml); if (child==null) continue;
            addChild(child);
            child.fromXML(anArchiver, cxml, this);
        }
        _needsLayout = true;
        return this;
    }

    /**
     * Reads the shape's own attributes into its fields (no setters: subclasses may not be ready for them yet).
     */
    public Object fromXMLShape(RXArchiver anArchiver, RXElement anElement, Object anOwner)
    {
        _x = floatValue(anElement, "x"); _y = floatValue(anElement, "y");
        _width = floatValue(anElement, "width"); _height = floatValue(anElement, "height");
        _name = anElement.getAttributeValue("name");
        _autosizing = anElement.getAttributeValue("asize", "--~,--~");
        String fill = anElement.getAttributeValue("fill");
        if (fill!=null) _fill = new RMFill(new RMColor(RMAWTUtils.fromStringColor(fill)));
        if (anElement.hasAttribute("font-name"))
            _font = RMFont.getFont(anElement.getAttributeValue("font-name"), floatValue(anElement, "font-size"));
        for (int i=anElement.indexOf("shape-binding"); i>=0; i=anElement.indexOf("shape-binding", i+1)) {
            RXElement bxml = anElement.get(i); if (_bindingsXML==null) _bindingsXML = new ArrayList();
            _bindingsXML.add(new String[] { bxml.getAttributeValue("aspect"), bxml.getAttributeValue("binder"),
                bxml.getAttributeValue("key") });
        }
        return this;
    }

    /**
     * Makes the bindings read by fromXMLShape, with the named binders of the given document.
     */
    void resolveBindings(RMDocument aDoc)
    {
        for (int i=0; _bindingsXML!=null && i<_bindingsXML.size(); i++) { String b[] = _bindingsXML.get(i);
            RMBinder binder = aDoc.getBinder(b[1]);
            Object widget = this instanceof JComponentShape? ((JComponentShape)this).getComponent() : this;
            RMBinding binding = new RMBinding(widget, b[0], binder, b[2]); binding.setBinderName(b[1]);
            if (binder!=null) binder.addBinding(binding);
            addBinding(binding);
        }
        _bindingsXML = null;
        for (RMShape child : getChildren()) child.resolveBindings(aDoc);
    }

    /**
     * Returns a new shape for a child element (by its "shape" class attribute or engine element name), or null.
     */
    static RMShape newShape(RXElement anElement)
    {
        try {
            String cname = anElement.getAttributeValue("shape");
            Class cls = cname!=null? Class.forName(cname) : _xmlClasses.get(anElement.getName());
            return cls!=null? (RMShape)cls.getDeclaredConstructor().newInstance() : null;
        }
        catch (ReflectiveOperationException e) { throw new RMException(e); }
    }

    /**
     * Returns the engine element name of a shape class, or null.
     */
    static String getXMLName(Class aClass)
    {
        for (Map.Entry<String,Class> entry : _xmlClasses.entrySet()) if (entry.getValue()==aClass) return entry.getKey();
        return null;
    }

    /** Returns the float attribute value (0 if missing). */
    static float floatValue(RXElement anElement, String aName)  { return RMUtils.floatValue(anElement.getAttributeValue(aName)); }

}
