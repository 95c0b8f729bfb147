// Plain stand-in for the report engine (not this program's own code): only what DataBox calls, done simply.
package com.evnevex.editor;

import com.evnevex.base.RMPoint;
import com.evnevex.binder.RMBinder;
import com.evnevex.shape.RMBinderShape;
import com.evnevex.shape.RMDocument;
import com.evnevex.shape.RMPage;
import com.evnevex.shape.RMShape;
import com.evnevex.shape.RMText;
import com.evnevex.shape.RMUndoer;
import com.evnevex.viewer.RMViewer;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * A viewer that edits: a click selects a shape (a double click selects into it, or edits a text in place), Delete
 * deletes the selected shape and Ctrl+Z undoes; each edit is recorded in the document's undoer.
 */
public class RMEditor extends RMViewer {

    // The selected shape, the shape whose children clicks select, the in-place text field
    RMShape            _selectedShape, _superSelectedShape;
    JTextField         _textField;

    // Whether editing is on
    boolean            _editing = true;

    /**
     * Creates an editor.
     */
    public RMEditor()
    {
        setFocusable(true);
        addKeyListener(new KeyAdapter() { public void keyPressed(KeyEvent e) {
            if (e.getKeyCode()==KeyEvent.VK_DELETE || e.getKeyCode()==KeyEvent.VK_BACK_SPACE) delete();
            else if (e.getKeyCode()==KeyEvent.VK_Z && (e.getModifiersEx() & InputEvent.CTRL_DOWN_MASK)!=0) undo();
        }});
    }

    /**
     * Returns the selected shape, or null.
     */
    public RMShape getSelectedShape()  { return _selectedShape; }

    /** Sets the selected shape (and updates the editor pane). */
    void setSelectedShape(RMShape aShape)
    {
        _selectedShape = aShape; repaint();
        RMEditorPane pane = (RMEditorPane)SwingUtilities.getAncestorOfClass(RMEditorPane.class, this);
        if (pane!=null) pane.resetUI();
    }

    /**
     * Returns the document's undoer.
     */
    public RMUndoer getUndoer()  { return getDocument().getUndoer(); }

    /**
     * Creates the shapes helper (the stand-in has no binding tools that use it).
     */
    public RMEditorShapes createShapesHelper()  { return new RMEditorShapes(this); }

    /**
     * Sets the document (clears the selection).
     */
    public void setDocument(RMDocument aDocument)
    {
        endTextEdit(false);
        _selectedShape = _superSelectedShape = null;
        super.setDocument(aDocument);
    }

    /** Sets whether editing is on (off: the document is only shown). */
    void setEditing(boolean aValue)  { endTextEdit(true); _editing = aValue; if (!aValue) setSelectedShape(null); }

    /**
     * Deletes the selected shape (a binder shape takes its binder with it).
     */
    public void delete()
    {
        RMShape shape = getSelectedShape(); if (shape==null || shape.getParent()==null) return;
        RMShape parent = shape.getParent(); int index = parent.getChildren().indexOf(shape);
        RMDocument doc = getDocument(); RMBinder binder = shape instanceof RMBinderShape? ((RMBinderShape)shape).getBinder() : null;
        if (binder!=null) doc.removeBinder(binder);
        parent.removeChild(index); setSelectedShape(null);
        getUndoer().addUndo(() -> { parent.addChild(shape, index); if (binder!=null) doc.addBinder(binder); });
    }

    /**
     * Undoes the last edit.
     */
    void undo()  { endTextEdit(true); getUndoer().undo(); setSelectedShape(null); }

    /**
     * Handles mouse events: selection, double click and the popup menu; shows other events only when not editing.
     */
    protected void processViewerMouse(MouseEvent anEvent)
    {
        if (!_editing) { super.processViewerMouse(anEvent); return; }
        if (anEvent.getID()!=MouseEvent.MOUSE_PRESSED || getPage()==null) return;
        requestFocusInWindow(); endTextEdit(true);
        RMPoint point = getPagePoint(anEvent.getX(), anEvent.getY());
        RMShape hit = getChildAt(_superSelectedShape, point);
        if (hit==null && _superSelectedShape!=null) { _superSelectedShape = null; hit = getChildAt(null, point); }
        while (hit!=null && hit.childrenSuperSelectImmediately() && getChildAt(hit, point)!=null) {
            _superSelectedShape = hit; hit = getChildAt(hit, point); }
        if (anEvent.getClickCount()==2 && hit!=null && hit==getSelectedShape()) {
            if (hit instanceof RMText) { startTextEdit((RMText)hit); return; }
            if (hit.superSelectable() && getChildAt(hit, point)!=null) { _superSelectedShape = hit; hit = getChildAt(hit, point); }
        }
        setSelectedShape(hit);
        if (anEvent.isPopupTrigger() || SwingUtilities.isRightMouseButton(anEvent)) showPopupMenu(anEvent);
    }

    /**
     * Returns the child of a shape (the page for null) at a page point, or null.
     */
    RMShape getChildAt(RMShape aShape, RMPoint aPoint)
    {
        RMShape parent = aShape!=null? aShape : getPage();
        return parent.getChildContaining(convertToShape(aPoint, parent));
    }

    /**
     * Shows the popup menu of the editor pane, with its items sent to the pane's respondUI.
     */
    void showPopupMenu(MouseEvent anEvent)
    {
        RMEditorPane pane = (RMEditorPane)SwingUtilities.getAncestorOfClass(RMEditorPane.class, this); if (pane==null) return;
        JPopupMenu menu = pane.createPopupMenu(); if (menu==null) return;
        pane.wireItems(menu.getSubElements());
        menu.show(this, anEvent.getX(), anEvent.getY());
    }

    /**
     * Starts editing a text in place with a text field over it.
     */
    void startTextEdit(RMText aText)
    {
        Rectangle r = getShapeBounds(aText);
        _textField = new JTextField(aText.getText());
        _textField.setBounds(r.x, r.y, Math.max(r.width, 40), Math.max(r.height, 20));
        _textField.putClientProperty("RMText", aText);
        _textField.addActionListener(e -> endTextEdit(true));
        _textField.addKeyListener(new KeyAdapter() { public void keyPressed(KeyEvent e) {
            if (e.getKeyCode()==KeyEvent.VK_ESCAPE) endTextEdit(false); }});
        add(_textField); _textField.requestFocusInWindow(); _textField.selectAll();
        repaint();
    }

    /**
     * Ends the in-place text edit: a changed text is set and recorded as an undo.
     */
    void endTextEdit(boolean doCommit)
    {
        JTextField field = _textField; if (field==null) return;
        _textField = null; remove(field); repaint(); requestFocusInWindow();
        RMText text = (RMText)field.getClientProperty("RMText");
        String old = text.getText(), value = field.getText();
        if (!doCommit || value.equals(old)) return;
        text.setText(value);
        getUndoer().addUndo(() -> text.setText(old));
    }

    /**
     * Returns the bounds of a shape in the editor.
     */
    Rectangle getShapeBounds(RMShape aShape)
    {
        RMPoint p = new RMPoint(); p.setLocation(aShape.getX(), aShape.getY());
        for (RMShape s=aShape.getParent(); s!=null && !(s instanceof RMPage); s=s.getParent()) p.setLocation(p.getX() + s.getX(), p.getY() + s.getY());
        RMPoint origin = getPagePoint(0, 0); float zoom = getZoom();
        return new Rectangle((int)((p.getX() - origin.getX())*zoom), (int)((p.getY() - origin.getY())*zoom),
            Math.round(aShape.getWidth()*zoom), Math.round(aShape.getHeight()*zoom));
    }

    /**
     * Paints the page margin and the selection.
     */
    protected void paintOverPage(Graphics2D g)
    {
        g.setColor(new Color(0xDDDDDD)); g.draw(getDocument().getMarginRectDefault());
        RMShape shape = getSelectedShape(); if (shape==null) return;
        RMPoint p = convertToShape(new RMPoint(), shape);
        g.setColor(Color.blue); g.setStroke(new BasicStroke(2));
        g.drawRect((int)-p.getX(), (int)-p.getY(), (int)shape.getWidth(), (int)shape.getHeight());
    }

}
