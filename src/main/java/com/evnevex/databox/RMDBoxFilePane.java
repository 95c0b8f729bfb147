package com.evnevex.databox;

import com.evnevex.base.RMClassUtils;
import com.evnevex.base.RMException;
import com.evnevex.base.RMFileUtils;
import com.evnevex.base.RMKey;
import com.evnevex.base.RMObject;
import com.evnevex.base.RMStringUtils;
import com.evnevex.base.RMURLUtils;
import com.evnevex.datasource.RMDataSource;
import com.evnevex.editor.RMEditorPane;
import com.evnevex.editor.RMEditorPaneUtils;
import com.evnevex.swing.RJPanel;
import com.evnevex.swing.Ribs;
import com.evnevex.viewer.RMViewer;
import com.evnevex.viewer.RMViewerPane;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Toolkit;
import java.io.File;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JMenuBar;

/**
 * A class to manage UI associated with looking at information for a given file in DataBox environment.
 */
public class RMDBoxFilePane extends RMObject implements RMDataBoxPane.Entry {
    
    // The owner FilesPanel
    RMDBoxFilesPane           _filesPane;
    
    // The File being edited
    RMDBoxFile                _dataBoxFile;
    
    // The display mode for this editor
    public static enum FilePaneMode {View, Edit, Script, XML }; 
    /**
     * This is only the default; the constructor always overwrites it with the mode it is given.
     */
    FilePaneMode              _mode = FilePaneMode.View;
    
    // The UI
    RJPanel                   _ui;
    
    // The frame for FilePanel
    RJPanel                   _filePaneFrame;
    
/**
 * Create UI for given filesPanel and file.
 */
public RMDBoxFilePane(RMDBoxFilesPane aFP, RMDBoxFile aFile, FilePaneMode aMode)
{
    // Set FilesPanel, DataBoxFile, Mode
    _filesPane = aFP; _dataBoxFile = aFile; _mode = aMode;
}

/**
 * Returns the owner FilesPanel.
 */
public RMDBoxFilesPane getFilesPane()  { return _filesPane; }

/**
 * Returns the DataBoxPane.
 */
public RMDataBoxPane getDataBoxPane()  { return getFilesPane().getDataBoxPane(); }

/**
 * Returns the DataBox.
 */
public RMDataBox getDataBox()  { return getFilesPane().getDataBox(); }

/**
 * Returns the DataBox file.
 */
public RMDBoxFile getDataBoxFile()  { return _dataBoxFile; }

/**
 * Returns the file pane mode.
 */
public FilePaneMode getFilePaneMode()  { return _mode; }

/**
 * Sets the file pane mode.
 */
public void setFilePaneMode(FilePaneMode aMode)
{
    // Returning early on the same mode skips both the write-back of edits and the rebuild of the
    // pane.
    if(aMode==getFilePaneMode()) return;
    
    // If was editor pane, hide tool panes and set document in editor pane
    if(getFilePane() instanceof RMEditorPane) {
        // Edits go back to the file only when the undoer has undos, so leaving Edit mode without
        // changes keeps the file bytes untouched.
        RMEditorPane editor = (RMEditorPane)getFilePane();
        editor.getInspectorPanel().setVisible(false);
        editor.getAttributesPanel().setVisible(false);
        
        // If there were edits, write document bytes back to file
        if(editor.getEditor().getUndoer().hasUndos())
            getDataBoxFile().setBytes(editor.getDocument().getBytes());
    }

    // Set FilePaneMode property, new file, pane
    FilePaneMode old = _mode; _mode = aMode; firePropertyChange("FilePaneMode", old, aMode, -1);
    // The property change fires before the new pane is built, so listeners see the new mode while
    // the old pane is still installed. setFilePane needs _filePaneFrame, which exists only after
    // getUI has run.
    setFilePane(createFilePane(aMode));
    
    // If now is editor pane, show inspector pane
    if(getFilePane() instanceof RMEditorPane) {
        // An editor pane opens with the document inspector showing, and the DataBox window is
        // raised.
        RMEditorPane ep = (RMEditorPane)getFilePane();
        ep.getInspectorPanel().showDocumentInspector();
        getDataBoxPane().getUI().getWindow().toFront();
    }
}

/**
 * Returns the FilePane to be displayed.
 */
public RJPanel getFilePane()  { return _filePaneFrame.getComponentCount()>0? (RJPanel)_filePaneFrame.getComponent(0) : null; }

/**
 * Sets the FilePane to be displayed.
 */
public void setFilePane(RJPanel aFilePane)
{
    // If already set, just return
    if(aFilePane==getFilePane()) return;
    
    // Remove all components
    _filePaneFrame.removeAll();
    
    // Add file pane
    if(aFilePane!=null)
        _filePaneFrame.add(aFilePane);

    // Repaint frame
    _filePaneFrame.revalidate();
    // Swing does not lay out again on its own after removeAll/add, so revalidate and repaint are
    // needed for the swap to show.
    _filePaneFrame.repaint();
    
    // Set new menubar: this pane's own bar (its File menu) followed by the file pane's menus
    JMenuBar menuBar = _ui.getWindowMenuBar(); while(menuBar.getMenuCount()>1) menuBar.remove(1);
    if(aFilePane.getWindowMenuBar()!=null) for(Component menu : aFilePane.getWindowMenuBar().getComponents()) menuBar.add(menu);
    getDataBoxPane().setSelectedEntryPaneMenuBar(menuBar);
    
    // If editor, tell editorPane to use it
    if(aFilePane instanceof RMEditorPane)
        RMEditorPaneUtils.setMainEditorPane((RMEditorPane)aFilePane);
}

/**
 * Creates a file pane for given file and mode.
 */
public RJPanel createFilePane(FilePaneMode aMode)
{
    // If file isn't RPT, return script editor pane
    if(!getDataBoxFile().getName().endsWith(".rpt"))
        return new RMScriptEditorPane(getDataBoxFile(), this);
        
    // If viewer mode, return viewer
    if(aMode==FilePaneMode.View) { RMViewerPane vp = new RMDBoxViewerPane(getDataBoxFile());
        // Viewer panes in this environment always show their toolbars.
        vp.setShowToolBars(true);
        return vp; }
        
    // If Edit mode, return editor
    if(aMode==FilePaneMode.Edit) return new RMDBoxEditorPane(getDataBoxFile());
    
    // If XML mode, return viewer
    if(aMode==FilePaneMode.XML) return new RMXMLViewer(getDataBoxFile());
    
    // Complain
    throw new RMException("Invalid Mode");
}

/**
 * Returns the file name.
 */
public String getName()  { return getDataBoxFile().getName(); }

/**
 * Returns the file path.
 */
public String getPath()  { return getDataBoxFile().getPath(); }

/**
 * Override to return UI.
 */
public RJPanel getEntryPane()  { return getUI(); }

/**
 * Override to return MenuBar (this pane's File menu and the file pane's menus).
 */
public JMenuBar getEntryPaneMenuBar()  { return getUI().getWindowMenuBar(); }

/**
 * Override to return FilesPane for top level files, or parent directory FilePane.
 */
public Object getEntryParent()
{
    // The root directory has no FilePane of its own, so top-level files report the FilesPane as
    // their parent.
    RMDBoxFile par = getDataBoxFile().getParent();
    if(par==getDataBox().getRootDirectory()) return getFilesPane();
    return getFilesPane().getFilePane(par);
}

/**
 * Override to return subfolders if this is directory.
 */
public int getEntryChildCount()  { return getDataBoxFile().isDirectory()? getDataBoxFile().getVisibleChildCount() : -1; }

/**
 * Override to return subfolders if this is directory.
 */
public Object getEntryChild(int anIndex)
{
    // The index counts visible children only. The pane is created lazily and cached by the
    // FilesPane.
    return getFilesPane().getFilePane(getDataBoxFile().getVisibleChild(anIndex));
}

/**
 * Override to return button name.
 */
public String getEntryString()  { return getName(); }

/**
 * Override to return button icon.
 */
public Icon getEntryIcon()  { return null; }

/**
 * Called by DataBoxPane when EntryPane changes.
 */
public void entryPaneInstalled(RMDataBoxPane aDBPane)
{
    // If Viewer, make sure last viewer is showing same file
    if(getFilePane() instanceof RMViewerPane) { RMViewer viewer = ((RMViewerPane)getFilePane()).getViewer();
        // The viewer may have moved to other sources. Stepping back through its history ends when
        // it shows this file again.
        while(viewer.getSource()!=getDataBoxFile()) viewer.setLastSource(); }
    
    // If EditorPane, make sure it is main editor
    if(getFilePane() instanceof RMEditorPane) {
        RMEditorPane epane = (RMEditorPane)getFilePane();
        // The main editor must be the one now on screen, so editor actions go to this file.
        RMEditorPaneUtils.setMainEditorPane(epane); }
}

/**
 * Called by DataBoxPane when EntryPane changes.
 */
public void entryPaneRemoved(RMDataBoxPane aDBPane)  { }

/**
 * Called to remove entry.
 */
public void removeEntry(RMDataBoxPane aDBPane)  { getFilesPane().showRemoveFilePanel(); }

/**
 * Called to rename to given name.
 */
public boolean renameEntry(RMDataBoxPane aDBPane, String aName)
{
    // Get DataBoxFile & File extension
    RMDBoxFile oldFile = getDataBoxFile();
    // If the extension is missing it is appended. For example, renaming "Sales.rpt" to "Q1" gives
    // "Q1.rpt". A file with no extension keeps the name as typed.
    String ext = RMStringUtils.getPathExtension(oldFile.getName()), newName = aName;
    
    // Make sure new file name ends with file extension
    if(ext.length()>0 && !newName.endsWith("." + ext)) newName += "." + ext;
        
    // Get new file - if already exists, beep and return
    RMDBoxFile newFile = getDataBox().getFile(oldFile.getParent().getDirectoryPath() + newName, true);  
    // A target with non-empty bytes counts as taken. An empty or newly created file at that path
    // is reused.
    if(newFile.getBytes()!=null && newFile.getBytes().length>0) { Toolkit.getDefaultToolkit().beep(); return false; }
        
    // Set new file bytes, save it and delete old file
    newFile.setBytes(oldFile.getBytes());
    // The new file is saved before the old one is deleted, so the content is stored before its
    // source goes away.
    newFile.save();
    oldFile.delete();
        
    // Refresh FilesPane and select new file's FilePane
    getDataBox().refresh();
    // After the refresh the file is looked up again by path, so the pane is keyed to the file
    // object the DataBox holds now.
    getDataBoxPane().setSelectedEntry(getFilesPane().getFilePane(getDataBox().getFile(newFile.getPath())));
            
    // Return true
    return true;
}

/**
 * Returns the file pane.
 */
public RJPanel getUI()
{
    // If not already loaded - Load UI
    if(_ui==null) {
        
        // Load UI
        _ui = Ribs.getSwing(this);
        
        // Get FilesPaneFrame for setting filePane
        _filePaneFrame = _ui.getPanel("FilesPaneFrame"); _filePaneFrame.setLayout(new BorderLayout());
        
        // Add FileViewer/EditorPane
        if(!getDataBoxFile().isDirectory())
            setFilePane(createFilePane(getFilePaneMode()));
        else { RJPanel fp = new RJPanel(new BorderLayout());
            // Directories get only a label with their path, never a viewer or editor.
            fp.add(new JLabel("Directory: " + getDataBoxFile().getPath()));
            setFilePane(fp); }

        // Reset
        Ribs.reset(this);
    }

    // Return UI
    return _ui;
}

/**
 * Called to reset UI from file pane mode.
 */
public void resetUI()
{
    // ViewButton/EditButton/XMLButton
    _ui.setValue("ViewButton", getFilePaneMode()==FilePaneMode.View);
    // The buttons act as a toggle group that mirrors the mode. Script mode leaves all three
    // unselected.
    _ui.setValue("EditButton", getFilePaneMode()==FilePaneMode.Edit);
    _ui.setValue("XMLButton", getFilePaneMode()==FilePaneMode.XML);
}

/**
 * Called to respond to UI.
 */
public void respondUI(Object anObj)
{
    // ViewButton/EditButton/XMLButton
    if(_ui.equals(anObj,"ViewButton"))
        setFilePaneMode(FilePaneMode.View);
        
    // The menu item and the button lead to the same mode change.
    if(_ui.equals(anObj,"EditButton") || _ui.equals(anObj,"EditFileMenuItem"))
        setFilePaneMode(FilePaneMode.Edit);
        
    if(_ui.equals(anObj,"XMLButton"))
        setFilePaneMode(FilePaneMode.XML);

    // The FilesPane's New Script item in this pane's File menu makes this file's .groovy sister
    if(_ui.equals(anObj,"NewScriptMenuItem"))
        getFilesPane().respondUI(anObj);

    // PreviewBrowserButton
    if(_ui.equals(anObj,"PreviewBrowserButton")) {
        
        // If .html or .jnlp, open it
        if(getDataBoxFile().getType().endsWith("html") || getDataBoxFile().getType().endsWith("jnlp")) {
            RMDataSource ds = getDataBox().getDataSource();
            // With an HTTPRoot set, the file is opened as the root joined with the file path.
            // Without one, it is written to a temp file and opened locally.
            String httpRoot = (String)RMKey.getValue(ds, "HTTPRoot");
            String url = httpRoot!=null? RMStringUtils.getPathChild(httpRoot, getDataBoxFile().getPath()) : null;
            if(url==null) { File tmp = RMFileUtils.getTempFile(getDataBoxFile().getName());
                RMFileUtils.writeBytes(tmp, getDataBoxFile().getBytes());
                RMFileUtils.openFile(tmp); }
            else RMURLUtils.openURL(url);
        }
        
        // Otherwise, assume RPT
        else {
            
            // Get viewer pane
            RMViewerPane vp = RMClassUtils.getInstance(getFilePane(), RMViewerPane.class);
            
            // Create applet maker - skip its panel if it is only shown on alt press and alt isn't down
            RMDBoxAppletMaker appletMaker = new RMDBoxAppletMaker(vp, getDataBoxFile());
            // When the panel is for alt-press only and alt is up, the panel is skipped and the
            // preview runs directly. Otherwise the preview runs only if the panel returns true.
            boolean doPreview = appletMaker.getShowPanelOnAltPressOnly() && !Ribs.isAltDown() ? true : appletMaker.showPanel();
            if(doPreview) appletMaker.previewApplet();
        }
    }

    // Reset
    Ribs.reset(this);
}

}
