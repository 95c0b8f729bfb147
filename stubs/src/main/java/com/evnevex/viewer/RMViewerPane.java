// Plain stand-in for the report engine (not this program's own code): only what DataBox calls, done simply.
package com.evnevex.viewer;

import com.evnevex.shape.RMDocument;
import com.evnevex.swing.RJPanel;

import java.awt.BorderLayout;

import javax.swing.JButton;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JToolBar;

/**
 * A panel with a viewer in a scroll pane, a toolbar (zoom, reload and a search field) and a window menu bar.
 */
public class RMViewerPane extends RJPanel {

    // The viewer, scroll pane and toolbar
    RMViewer           _viewer;
    JScrollPane        _scrollPane;
    JToolBar           _toolBar;

    /**
     * Creates a pane showing the given source (null for none).
     */
    public RMViewerPane(Object aSource)
    {
        super(new BorderLayout());
        _viewer = createViewer();
        _scrollPane = new JScrollPane(_viewer);
        add(_scrollPane, BorderLayout.CENTER);
        JMenu menu = new JMenu("View");
        addItem(menu, "Zoom In", () -> zoom(1.25f)); addItem(menu, "Zoom Out", () -> zoom(.8f));
        addItem(menu, "Reload", () -> getViewer().reloadSource());
        JMenuBar menuBar = new JMenuBar(); menuBar.add(menu); setWindowMenuBar(menuBar);
        if (aSource!=null) _viewer.setSource(aSource);
    }

    /** Returns the viewer. */
    public RMViewer getViewer()  { return _viewer; }

    /** Creates the viewer. */
    public RMViewer createViewer()  { return new RMViewer(); }

    /** Returns the scroll pane. */
    public JScrollPane getScrollPane()  { return _scrollPane; }

    /** Returns the viewer's document. */
    public RMDocument getDocument()  { return getViewer().getDocument(); }

    /** Sets the viewer's document. */
    public void setDocument(RMDocument aDocument)  { getViewer().setDocument(aDocument); }

    /** Returns whether the toolbar shows. */
    public boolean getShowToolBars()  { return _toolBar!=null && _toolBar.getParent()==this; }

    /** Shows or hides the toolbar. */
    public void setShowToolBars(boolean aValue)  { setShowToolBars(aValue, false); }

    /**
     * Shows or hides the toolbar (the second flag is not used by the stand-in).
     */
    public void setShowToolBars(boolean aValue, boolean aFlag)
    {
        if (aValue==getShowToolBars()) return;
        if (_toolBar==null) {
            _toolBar = new JToolBar(); _toolBar.setFloatable(false);
            addButton("Zoom In", () -> zoom(1.25f)); addButton("Zoom Out", () -> zoom(.8f));
            addButton("100%", () -> { getViewer().setZoomMode(RMViewer.ZoomMode.ZoomToFactor); getViewer().setZoomFactor(1); });
            addButton("Reload", () -> getViewer().reloadSource());
            JTextField searchText = new JTextField(12); searchText.setName("SearchText");
            searchText.addActionListener(e -> search(searchText.getText())); _toolBar.add(searchText);
        }
        if (aValue) add(_toolBar, BorderLayout.NORTH); else remove(_toolBar);
        revalidate(); repaint();
    }

    /** Searches the given text (a subclass narrows its data; the stand-in does nothing). */
    public void search(String aString)  { }

    /** Zooms the viewer by the given scale. */
    void zoom(float aScale)
    {
        RMViewer viewer = getViewer(); float zoom = viewer.getZoom();
        viewer.setZoomMode(RMViewer.ZoomMode.ZoomToFactor); viewer.setZoomFactor(zoom*aScale);
    }

    /** Adds a toolbar button. */
    void addButton(String aTitle, Runnable anAction)
    {
        JButton button = new JButton(aTitle); button.addActionListener(e -> anAction.run()); _toolBar.add(button);
    }

    /** Adds a menu item. */
    static void addItem(JMenu aMenu, String aTitle, Runnable anAction)
    {
        JMenuItem item = new JMenuItem(aTitle); item.addActionListener(e -> anAction.run()); aMenu.add(item);
    }

}
