// Plain stand-in for the report engine (not this program's own code): only what DataBox calls, done simply.
package com.evnevex.editor;

import com.evnevex.base.RMFileUtils;
import com.evnevex.binder.RMBinder;
import com.evnevex.shape.RMDocument;
import com.evnevex.shape.RMShape;
import com.evnevex.shape.RMTable;
import com.evnevex.shape.RMText;
import com.evnevex.swing.Ribs;
import com.evnevex.viewer.RMViewer;
import com.evnevex.viewer.RMViewerPane;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.MenuElement;

/**
 * A viewer pane with an editor, a document inspector, an attributes panel, an Edit menu (with Save), a popup menu and save.
 */
public class RMEditorPane extends RMViewerPane {

    // The inspector and attributes panels
    InspectorPanel     _inspector = new InspectorPanel();
    AttributesPanel    _attributes = new AttributesPanel();

    /**
     * Creates an editor pane for the given source.
     */
    public RMEditorPane(Object aSource)
    {
        super(aSource);
        JPanel side = new JPanel(new BorderLayout()); side.setPreferredSize(new Dimension(220, 0));
        side.add(_inspector, BorderLayout.NORTH); side.add(_attributes, BorderLayout.CENTER);
        add(side, BorderLayout.EAST);
        JMenu menu = new JMenu("Edit");
        menu.add(newItem("Undo", "UndoMenuItem")); menu.add(newItem("Delete", "DeleteMenuItem")); menu.add(newItem("Save", "SaveMenuItem"));
        menu.add(newItem("Save As...", "SaveAsMenuItem"));
        wireItems(menu.getPopupMenu().getSubElements());
        getWindowMenuBar().add(menu, 0);
        resetUI();
    }

    /** Returns the editor. */
    public RMEditor getEditor()  { return (RMEditor)getViewer(); }

    /** Creates the viewer: a report editor. */
    public RMViewer createViewer()  { return new RMRptEditor(); }

    /** Returns the document inspector. */
    public InspectorPanel getInspectorPanel()  { return _inspector; }

    /** Returns the attributes panel. */
    public AttributesPanel getAttributesPanel()  { return _attributes; }

    /** Sets whether the editor edits (true) or only shows the document (false). */
    public void setEditing(boolean aValue)  { getEditor().setEditing(aValue); }

    /** Returns the extensions of saved files. */
    public String[] getFileExtensions()  { return new String[] { ".rpt" }; }

    /**
     * Asks for a file and saves the document to it.
     */
    public void saveAs()
    {
        setEditing(true);
        JFileChooser chooser = new JFileChooser();
        if (chooser.showSaveDialog(this)!=JFileChooser.APPROVE_OPTION) return;
        String path = chooser.getSelectedFile().getPath();
        if (!path.endsWith(getFileExtensions()[0])) path += getFileExtensions()[0];
        getDocument().setFilename(path);
        saveAs(path);
    }

    /**
     * Saves the document's XML to the path and forgets the undos.
     */
    public void saveAs(String aPath)
    {
        RMFileUtils.writeBytes(new File(aPath), getDocument().getBytes());
        getDocument().getUndoer().reset();
        Ribs.reset(this);
    }

    /**
     * Returns the popup menu for the selection.
     */
    public JPopupMenu createPopupMenu()
    {
        JPopupMenu menu = new JPopupMenu();
        menu.add(newItem("Delete", "DeleteMenuItem")); menu.add(newItem("Undo", "UndoMenuItem"));
        return menu;
    }

    /**
     * Responds to the menu items.
     */
    public void respondUI(Object anObj)
    {
        if (equals(anObj, "DeleteMenuItem")) getEditor().delete();
        else if (equals(anObj, "UndoMenuItem")) getEditor().undo();
        else if (equals(anObj, "SaveMenuItem")) { if (getDocument().getFilename()!=null) saveAs(getDocument().getFilename()); else saveAs(); }
        else if (equals(anObj, "SaveAsMenuItem")) saveAs();
        resetUI();
    }

    /**
     * Updates the inspector and attributes panels.
     */
    public void resetUI()  { if (_inspector!=null) { _inspector.reset(getDocument()); _attributes.reset(getEditor()); } }

    /** Returns a named menu item. */
    static JMenuItem newItem(String aTitle, String aName)  { JMenuItem item = new JMenuItem(aTitle); item.setName(aName); return item; }

    /**
     * Sends the actions of the given menu items to respondUI.
     */
    void wireItems(MenuElement theItems[])
    {
        for (MenuElement item : theItems)
            if (item instanceof JMenuItem) ((JMenuItem)item).addActionListener(e -> Ribs.respondUI(this, item, e));
    }

    /**
     * The document inspector: the document's file, pages, page size, binders and data source.
     */
    public static class InspectorPanel extends JScrollPane {

        // The text
        JTextArea      _text = new JTextArea(8, 20);

        /** Creates the panel. */
        public InspectorPanel()  { setViewportView(_text); _text.setEditable(false); }

        /** Shows the document inspector. */
        public void showDocumentInspector()  { setVisible(true); }

        /** Shows the document's facts. */
        void reset(RMDocument aDoc)
        {
            if (aDoc==null) { _text.setText(""); return; }
            StringBuilder sb = new StringBuilder("File: " + aDoc.getFilename());
            sb.append("\nPages: ").append(aDoc.getChildCount());
            sb.append("\nPage size: ").append(aDoc.getSelectedPage().getWidth()).append(" x ").append(aDoc.getSelectedPage().getHeight());
            sb.append("\nData source: ").append(aDoc.getDataSource()!=null? aDoc.getDataSource().getName() : "none");
            for (RMBinder binder : aDoc.getBinders()) sb.append("\nBinder: ").append(binder.getName());
            _text.setText(sb.toString());
        }
    }

    /**
     * The attributes panel: tabs for the dataset keys, the selected shape, text and table, and the binders.
     */
    public static class AttributesPanel extends JTabbedPane {

        // The tab texts
        JTextArea      _texts[] = new JTextArea[5];

        /** Creates the panel. */
        public AttributesPanel()
        {
            String titles[] = { "Keys", "Shape", "Text", "Table", "Binders" };
            for (int i=0; i<titles.length; i++) {
                _texts[i] = new JTextArea(); _texts[i].setEditable(false); addTab(titles[i], new JScrollPane(_texts[i])); }
        }

        /** Shows the panel with the tab at index selected. */
        public void setVisible(int anIndex)  { setSelectedIndex(anIndex); setVisible(true); }

        /** Shows the editor's document keys and binders and the selected shape. */
        void reset(RMEditor anEditor)
        {
            RMDocument doc = anEditor.getDocument(); RMShape shape = anEditor.getSelectedShape();
            StringBuilder keys = new StringBuilder(), binders = new StringBuilder();
            if (doc!=null && doc.getDataSource()!=null && doc.getDataSource().getSchema()!=null)
                doc.getDataSource().getSchema().getEntities().forEach(e -> keys.append(e.getName()).append('\n'));
            if (doc!=null) for (RMBinder binder : doc.getBinders()) binders.append(binder.getName()).append('\n');
            _texts[0].setText(keys.toString()); _texts[4].setText(binders.toString());
            _texts[1].setText(shape==null? "" : shape.getClass().getSimpleName() + " " + shape.getName() + "\n" + shape.getBounds());
            _texts[2].setText(shape instanceof RMText? ((RMText)shape).getText() : "");
            _texts[3].setText(shape instanceof RMTable? "Dataset: " + ((RMTable)shape).getDatasetKey() : "");
        }
    }

}
