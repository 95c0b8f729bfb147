package com.evnevex.databox;

import com.evnevex.base.RMStringUtils;
import com.evnevex.binder.RMBinder;
import com.evnevex.binder.RMChildBinder;
import com.evnevex.datasource.RMDataSource;
import com.evnevex.editor.RMEditor;
import com.evnevex.editor.RMEditorPane;
import com.evnevex.editor.RMEditorShapes;
import com.evnevex.editor.RMRptEditor;
import com.evnevex.shape.RMBinderShape;
import com.evnevex.shape.RMDocument;
import com.evnevex.swing.Ribs;
import com.evnevex.viewer.RMViewer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;

/**
 * An editor pane for data box files.
 */
public class RMDBoxEditorPane extends RMEditorPane {
   
/**
 * Create a new editor pane for given data box file.
 */
public RMDBoxEditorPane(RMDBoxFile aFile)
{
    super(aFile);
    getViewer().setZoomMode(RMViewer.ZoomMode.ZoomAsNeeded);
}

/**
 * Returns the dataBox.
 */
public RMDataBox getDataBox()  { return getDataBoxFile().getDataBox(); }

/**
 * Returns the dataBox file.
 */
public RMDBoxFile getDataBoxFile()  { return (RMDBoxFile)getViewer().getSource(); }

/**
 * Prompts user for a filename and saves.
 */
public void saveAs()
{
    // Set Editing, get FileExtensions
    setEditing(true);
    String exts[] = getFileExtensions();

    // If document path already set, put document extension at beginning of possible file types
    if(RMStringUtils.getPathExtension(getDocument().getFilename())!=null) {
        List extsList = new ArrayList(Arrays.asList(exts));
        extsList.add(0, "." + RMStringUtils.getPathExtension(getDocument().getFilename()));
        exts = (String[])extsList.toArray(new String[extsList.size()]);
    }
    
    // Prompt user for filename
    String path = JOptionPane.showInputDialog("Enter filename:");
    
    // If filename chosen, set document filename and save path
    if(path!=null) {
        getDocument().setFilename(path);
        saveAs(path);
    }
}

/**
 * Save to file path.
 */
public void saveAs(String aPath)
{
    // Try to save file - if exception, show panel
    try {
        
        // Get the DataBox file of the path (the open file itself, unless saved under a new path)
        RMDBoxFile file = getDataBox().getFile(aPath, true);
        
        // Set DataSource to null temporarily (otherwise all the data gets spit out too)
        RMDataSource dataSource = getDocument().getDataSource();
        getDocument().setDataSource(null);
        
        // Set bytes
        try { file.setBytes(getDocument().getBytes()); }
        finally { getDocument().setDataSource(dataSource); }

        // Save file
        file.save();
        
        // Reset undoer and reset inspectors
        getDocument().getUndoer().reset();
        Ribs.reset(this);
    }

    // Log exception and show alert panel
    catch(Throwable e) {
        e.printStackTrace();
        JOptionPane.showMessageDialog(getEditor(), "The file " + aPath + " could not be saved (" + e  + ").", "Error",
            JOptionPane.ERROR_MESSAGE);
    }
}

/**
 * Override to return a DataBox Editor.
 */
public RMViewer createViewer()
{
    return new RMDBEditor();
}

/**
 * Override to provide context menu for binder shapes.
 */
public JPopupMenu createPopupMenu()
{
    // Get default pop menu
    JPopupMenu popupMenu = super.createPopupMenu();
    
    // If selected shape is binder shape
    if(getEditor().getSelectedShape() instanceof RMBinderShape) {
        RMBinderShape binderShape = (RMBinderShape)getEditor().getSelectedShape();
        String binderName = binderShape.getName();
        getDataBox().getQuery(binderName, true);

        // Create/add menu items
        popupMenu = new JPopupMenu();
        JMenuItem menuItem = new JMenuItem("Remove Binder");
        menuItem.setName("RemoveBinderMenuItem");
        popupMenu.add(menuItem);
    }
    
    // Return popup menu
    return popupMenu;
}

/**
 * Responds to UI changes in ribs.
 */
public void respondUI(Object anObj)
{
    // Handle RemoveBinderMenuItem: Delete selected shapes
    if(equals(anObj, "RemoveBinderMenuItem"))
        getEditor().delete();

    // Otherwise, do normal version
    else
        super.respondUI(anObj);
}

/**
 * Override to handle data box retrieval.
 */
public class RMDBEditor extends RMRptEditor {
    
    /** Override to handle databox data source handling. */
    public RMDocument getSourceDocument(Object aSource)
    {
        if(aSource instanceof RMDBoxFile) {
            RMDBoxFile dboxFile = (RMDBoxFile)aSource; RMDocument doc;
            doc = RMDocument.getDoc(dboxFile.getBytes());
            doc.setFilename(dboxFile.getPath());
            doc.setDataSource(RMDBoxEditorPane.this.getDataBox());
            return doc;
        }
        return super.getSourceDocument(aSource);
    }
    
    /** Override to swap binders. */
    public void setDocument(RMDocument aDocument)
    {
        super.setDocument(aDocument); swapBinders();
    }

    /**
     * Swaps binders for Binder shapes with named binders that have dataBox queries.
     */
    public void swapBinders()
    {
        // Get shapes and iterate
        for(RMBinderShape binderShape : getDocument().getChildrenWithClass(RMBinderShape.class)) {
            
            // If instance of RMChildBinder, continue
            if(binderShape.getBinder() instanceof RMChildBinder) continue;
            
            // Get binder name
            String binderName = binderShape.getName();
            
            // Get query
            RMDBoxQuery query = RMDBoxEditorPane.this.getDataBox().getQuery(binderName, true);
            
            // If there is query with given name, replace binder for shape
            if(query != null)
                binderShape.setBinder(query.getRowBinder());
        }
    }

    /** Override to return DataBox Editor shapes. */
    public RMEditorShapes createShapesHelper()  { return new DBoxEditorShapes(this); }

} // End of DBEditor subclass

/**
 * Editor shapes subclass overrides getBinder to return binder from dataBox query.
 */
public class DBoxEditorShapes extends RMEditorShapes {
    
    // Creates shapes helper for given editor
    public DBoxEditorShapes(RMEditor anEditor)  { super(anEditor); }
    
    // Override to return binder from dataBox query if it exists
    public RMBinder getBinder(String aName, String aKeyPath)
    {
        RMDBoxQuery query = RMDBoxEditorPane.this.getDataBox().getQuery(aName, true);
        if(query!=null) return query.getRowBinder();
        return super.getBinder(aName, aKeyPath);
    }

}

}
