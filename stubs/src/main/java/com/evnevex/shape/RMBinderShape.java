// Plain stand-in for the report engine (not this program's own code): only what DataBox calls, done simply.
package com.evnevex.shape;

import com.evnevex.binder.RMBinder;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;

/**
 * A shape that stands for the document's binder of its name (drawn only in the editor).
 */
public class RMBinderShape extends RMShape {

    // The binder (when the shape is not in a document)
    RMBinder       _binder;

    /** Creates a binder shape. */
    public RMBinderShape()  { }

    /**
     * Returns the binder: the document's binder of this shape's name.
     */
    public RMBinder getBinder()  { return getDocument()!=null? getDocument().getBinder(getName()) : _binder; }

    /**
     * Sets the binder: it replaces the document's binder of this shape's name.
     */
    public void setBinder(RMBinder aBinder)
    {
        RMDocument doc = getDocument(); _binder = aBinder;
        if (doc==null) return;
        RMBinder old = doc.getBinder(getName());
        if (old!=null) doc.removeBinder(old);
        doc.addBinder(aBinder);
    }

    /**
     * Sets the name, and renames the binder too if asked.
     */
    public void setName(String aName, boolean renameBinder)
    {
        RMBinder binder = getBinder();
        setName(aName);
        if (renameBinder && binder!=null) binder.setName(aName);
    }

    /**
     * Draws a dashed box with the binder name while editing.
     */
    public void paintShape(RMShapePainter aPainter, Graphics2D g)
    {
        if (!isEditing()) return;
        g.setColor(Color.gray);
        g.setStroke(new BasicStroke(1, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 1, new float[] { 3, 3 }, 0));
        g.drawRect(0, 0, (int)getWidth() - 1, (int)getHeight() - 1);
        g.drawString("Binder: " + getName(), 4, 14);
    }

}
