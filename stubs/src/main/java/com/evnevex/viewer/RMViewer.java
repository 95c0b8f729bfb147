// Plain stand-in for the report engine (not this program's own code): only what DataBox calls, done simply.
package com.evnevex.viewer;

import com.evnevex.base.RMPoint;
import com.evnevex.base.RMURLUtils;
import com.evnevex.binder.RMBinder;
import com.evnevex.shape.RMDocument;
import com.evnevex.shape.RMPage;
import com.evnevex.shape.RMShape;
import com.evnevex.shape.RMShapeMouseEvent;
import com.evnevex.shape.RMShapePainter;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;

/**
 * A component that shows the selected page of a document, zoomed, centred on a gray background. Component shapes show
 * their live Swing components, and mouse events go to the shapes that accept them.
 */
public class RMViewer extends JComponent {

    // The source, the earlier sources (last is current), the document, zoom mode and factor
    Object             _source;
    List<Object>       _sources = new ArrayList();
    RMDocument         _document;
    ZoomMode           _zoomMode = ZoomMode.ZoomToFactor;
    float              _zoomFactor = 1;

    // The shape under the mouse and the shape that got the mouse press
    RMShape            _hoverShape, _pressShape;

    /**
     * How the viewer zooms: to fit the page when it is larger than the viewer (as needed), or by the zoom factor.
     */
    public enum ZoomMode { ZoomAsNeeded, ZoomToFactor }

    /**
     * Creates a viewer.
     */
    public RMViewer()
    {
        setLayout(null); setBackground(Color.lightGray); setOpaque(true);
        MouseAdapter mouse = new MouseAdapter() {
            public void mousePressed(MouseEvent e)  { processViewerMouse(e); }
            public void mouseReleased(MouseEvent e)  { processViewerMouse(e); }
            public void mouseDragged(MouseEvent e)  { processViewerMouse(e); }
            public void mouseMoved(MouseEvent e)  { processViewerMouse(e); }
            public void mouseExited(MouseEvent e)  { processViewerMouse(e); }
        };
        addMouseListener(mouse); addMouseMotionListener(mouse);
    }

    /** Returns the source. */
    public Object getSource()  { return _source; }

    /**
     * Shows a source: a document, an RMDocument.Source, XML bytes, a stream or a path ("Jar:/..." for a resource).
     */
    public void setSource(Object aSource)
    {
        _source = aSource; _sources.add(aSource);
        setDocument(getSourceDocument(aSource));
    }

    /**
     * Shows the source before the current one again.
     */
    public void setLastSource()
    {
        if (_sources.size()<2) return;
        _sources.remove(_sources.size()-1);
        _source = _sources.get(_sources.size()-1);
        setDocument(getSourceDocument(_source));
    }

    /**
     * Reads the current source again.
     */
    public void reloadSource()  { setDocument(getSourceDocument(getSource())); }

    /**
     * Returns the document for a source.
     */
    public RMDocument getSourceDocument(Object aSource)
    {
        if (aSource==null) return null;
        if (aSource instanceof RMDocument.Source) return ((RMDocument.Source)aSource).getDocument();
        return RMDocument.getDoc(aSource);
    }

    /** Returns the document. */
    public RMDocument getDocument()  { return _document; }

    /**
     * Sets the document to show.
     */
    public void setDocument(RMDocument aDocument)
    {
        if (_document!=null && _document.getDocListener()==this) _document.setDocListener(null);
        removeAll(); _hoverShape = _pressShape = null;
        _document = aDocument;
        if (_document!=null) _document.setDocListener(this);
        for (int i=0; _document!=null && i<_document.getChildCount(); i++)
            if (_document.getPage(i).get("RJComponent") instanceof JComponent) add((JComponent)_document.getPage(i).get("RJComponent"));
        revalidate(); repaint();
    }

    /** Returns the zoom mode. */
    public ZoomMode getZoomMode()  { return _zoomMode; }

    /** Sets the zoom mode. */
    public void setZoomMode(ZoomMode aMode)  { _zoomMode = aMode; revalidate(); repaint(); }

    /** Returns the zoom factor (1 is 100%). */
    public float getZoomFactor()  { return _zoomFactor; }

    /** Sets the zoom factor (1 is 100%) and zooms to it. */
    public void setZoomFactor(float aValue)  { _zoomFactor = aValue; _zoomMode = ZoomMode.ZoomToFactor; revalidate(); repaint(); }

    /** Starts the document (the stand-in has no animation). */
    public void play()  { }

    /** Stops the document (the stand-in has no animation). */
    public void stop()  { }

    /**
     * Opens a link.
     */
    public void performActionURLClick(String aURL)  { RMURLUtils.openURL(aURL); }

    /**
     * Returns the shape to preview for a link (none by default).
     */
    public RMShape getHoverShape(String aLink)  { return null; }

    /** Adds a binder to the document. */
    public void addBinder(RMBinder aBinder)  { getDocument().addBinder(aBinder); }

    /** Removes a binder from the document. */
    public void removeBinder(RMBinder aBinder)  { getDocument().removeBinder(aBinder); }

    /** Returns the page shown. */
    protected RMPage getPage()  { return _document!=null && _document.getChildCount()>0? _document.getSelectedPage() : null; }

    /**
     * Returns the zoom in use: the factor, or (as needed) the factor that fits a page larger than the viewer.
     */
    protected float getZoom()
    {
        RMPage page = getPage();
        if (_zoomMode==ZoomMode.ZoomToFactor || page==null || getWidth()==0 || getHeight()==0) return _zoomFactor;
        return Math.min(1, Math.min(getWidth()/page.getWidth(), getHeight()/page.getHeight()));
    }

    /** Returns the page origin in the viewer (the page is centred when smaller than the viewer). */
    Point2D getPageOrigin()
    {
        RMPage page = getPage(); float z = getZoom();
        return new Point2D.Float(Math.max(0, (getWidth() - page.getWidth()*z)/2), Math.max(0, (getHeight() - page.getHeight()*z)/2));
    }

    /**
     * Returns the page size at the zoom factor.
     */
    public Dimension getPreferredSize()
    {
        RMPage page = getPage(); if (page==null || isPreferredSizeSet()) return super.getPreferredSize();
        float z = _zoomMode==ZoomMode.ZoomToFactor? _zoomFactor : 1;
        return new Dimension(Math.round(page.getWidth()*z), Math.round(page.getHeight()*z));
    }

    /**
     * Paints the background and the page.
     */
    protected void paintComponent(Graphics aGraphics)
    {
        aGraphics.setColor(getBackground()); aGraphics.fillRect(0, 0, getWidth(), getHeight());
        RMPage page = getPage(); if (page==null) return;
        Graphics2D g = (Graphics2D)aGraphics.create();
        Point2D origin = getPageOrigin(); g.translate(origin.getX(), origin.getY());
        g.scale(getZoom(), getZoom()); g.translate(-page.getX(), -page.getY());
        new RMShapePainter().paint(page, g);
        paintOverPage(g);
        g.dispose();
    }

    /**
     * Paints over the page in page coordinates (for the editor's marks).
     */
    protected void paintOverPage(Graphics2D g)  { }

    /**
     * Returns the point in page coordinates of a viewer point.
     */
    protected RMPoint getPagePoint(int x, int y)
    {
        Point2D origin = getPageOrigin(); float z = getZoom(); RMPoint point = new RMPoint();
        point.setLocation((x - origin.getX())/z, (y - origin.getY())/z);
        return point;
    }

    /**
     * Returns the deepest shape of the page at a page point that satisfies the mouse test, or null.
     */
    protected RMShape getShapeAt(RMPoint aPoint, boolean acceptsMouse)
    {
        RMShape found = null; RMShape shape = getPage(); RMPoint p = new RMPoint(); p.setLocation(aPoint);
        while (shape!=null) {
            RMShape child = shape.getChildContaining(p); if (child==null) break;
            p.setLocation(p.getX() - child.getX(), p.getY() - child.getY());
            if (!acceptsMouse || child.acceptsMouse()) found = child;
            shape = child;
        }
        return found;
    }

    /**
     * Returns the point of a page point in a shape's coordinates.
     */
    protected static RMPoint convertToShape(RMPoint aPoint, RMShape aShape)
    {
        RMPoint p = new RMPoint(); p.setLocation(aPoint);
        for (RMShape s=aShape; s!=null && !(s instanceof RMPage); s=s.getParent()) p.setLocation(p.getX() - s.getX(), p.getY() - s.getY());
        return p;
    }

    /**
     * Sends a viewer mouse event to the shape under it that accepts mouse events (the pressed shape gets drags and
     * the release).
     */
    protected void processViewerMouse(MouseEvent anEvent)
    {
        if (getPage()==null) return;
        RMPoint point = getPagePoint(anEvent.getX(), anEvent.getY());
        int id = anEvent.getID();
        RMShape hit = id==MouseEvent.MOUSE_EXITED? null : getShapeAt(point, true);
        if (hit!=_hoverShape && id!=MouseEvent.MOUSE_DRAGGED) {
            if (_hoverShape!=null) _hoverShape.mouseExited(shapeEvent(anEvent, _hoverShape, point));
            if (hit!=null) hit.mouseEntered(shapeEvent(anEvent, hit, point));
            _hoverShape = hit;
        }
        RMShape shape = id==MouseEvent.MOUSE_DRAGGED || id==MouseEvent.MOUSE_RELEASED? _pressShape : hit;
        if (id==MouseEvent.MOUSE_PRESSED) _pressShape = hit;
        if (id==MouseEvent.MOUSE_RELEASED) _pressShape = null;
        if (shape==null) return;
        RMShapeMouseEvent event = shapeEvent(anEvent, shape, point);
        if (id==MouseEvent.MOUSE_PRESSED) shape.mousePressed(event);
        else if (id==MouseEvent.MOUSE_DRAGGED) shape.mouseDragged(event);
        else if (id==MouseEvent.MOUSE_RELEASED) shape.mouseReleased(event);
        else if (id==MouseEvent.MOUSE_MOVED) shape.mouseMoved(event);
    }

    /** Returns a shape mouse event for a viewer event. */
    protected RMShapeMouseEvent shapeEvent(MouseEvent anEvent, RMShape aShape, RMPoint aPagePoint)
    {
        RMPoint p = convertToShape(aPagePoint, aShape);
        return new RMShapeMouseEvent(this, anEvent, (int)Math.floor(p.getX()), (int)Math.floor(p.getY()));
    }

}
