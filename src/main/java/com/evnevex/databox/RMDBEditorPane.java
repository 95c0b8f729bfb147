package com.evnevex.databox;

import com.evnevex.base.RMStringUtils;
import com.evnevex.database.DBResource;
import com.evnevex.editor.RMEditorPane;
import com.evnevex.swing.Ribs;
import com.evnevex.viewer.RMViewer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JOptionPane;

/**
 * This class implements an editor pane specific for editing DataBox reports.
 */
public class RMDBEditorPane extends RMEditorPane {

    // The RMDataBoxTableResource
    RMDataBoxTableResource _databoxTableResource;

/**
 * Creates a new RMDBEditorPane.
 */
public RMDBEditorPane(RMDataBoxTableResource aResource)
{
    super(aResource.getDocument());
    _databoxTableResource = aResource;
    getViewer().setZoomMode(RMViewer.ZoomMode.ZoomAsNeeded);
}

/**
 * Returns the DataBox.
 */
public RMDataBox getDataBox()  { return getDataBoxTableResource().getDataBox(); }

/**
 * Returns the table.
 */
public RMDataBoxTable getDataBoxTable()  { return getDataBoxTableResource().getTable(); }

/**
 * Returns the resource.
 */
public RMDataBoxTableResource getDataBoxTableResource()  { return _databoxTableResource; }

/**
 * Save As.
 */
public void saveAs()
{
    setEditing(true);
    String exts[] = getFileExtensions();
    if (RMStringUtils.getFileExtension(getDocument().getFilename())!=null) {
        // Put the document's own extension first
        List extsList = new ArrayList(Arrays.asList(exts));
        extsList.add(0,'.' + RMStringUtils.getFileExtension(getDocument().getFilename()));
        exts = (String[])extsList.toArray(new String[extsList.size()]);
    }
    String path = JOptionPane.showInputDialog("Enter filename:");
    if (path==null) return;
    getDocument().setFilename(path);
    saveAs(path);
}

/**
 * Save As.
 */
public void saveAs(String aPath)
{
    try {
        DBResource resource = getDataBoxTable().getResource(aPath).getResource(); // the resource of the given name
        resource.setBytes(getDocument().getBytes());
        resource.save();
        getDocument().getUndoer().reset();
        Ribs.reset(this);
    }
    catch(Throwable e) { e.printStackTrace();
        JOptionPane.showMessageDialog(getEditor(), "The file " + aPath + " could not be saved (" + e + ").", "Error", JOptionPane.ERROR_MESSAGE);
    }
}

}
