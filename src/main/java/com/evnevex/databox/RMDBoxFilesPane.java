package com.evnevex.databox;

import com.evnevex.base.RMClassUtils;
import com.evnevex.base.RMStringUtils;
import com.evnevex.editor.RMEditorPane;
import com.evnevex.shape.RMDocument;
import com.evnevex.swing.RJPanel;
import com.evnevex.swing.Ribs;
import com.evnevex.viewer.RMViewerPane;

import java.util.HashMap;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;

/**
 * A class to manage UI associated with looking at files in DataBox environment.
 */
public class RMDBoxFilesPane implements RMDataBoxPane.Entry {

    // The owning SitesPane
    RMDBoxSitePane        _sitePane;
    
    // Map of DBFile nodes to DBFilePanes
    Map <RMDBoxFile,RMDBoxFilePane> _filePanes = new HashMap();
    
    // The UI
    RJPanel               _ui;
    
/**
 * Creates a new files panel.
 */
public RMDBoxFilesPane(RMDBoxSitePane aSP)  { _sitePane = aSP; }

/**
 * Returns SitePane that owns this FilesPane.
 */
public RMDBoxSitePane getSitePane()  { return _sitePane; }

/**
 * Returns the DataBoxPane.
 */
public RMDataBoxPane getDataBoxPane()  { return getSitePane().getDataBoxPane(); }

/**
 * Returns the DataBox.
 */
public RMDataBox getDataBox()  { return getSitePane().getDataBox(); }

/**
 * Returns the root directory file.
 */
public RMDBoxFile getRootDirectory()  { return getDataBox().getRootDirectory(); }

/**
 * Returns the FilePane for given DBFile.
 */
public RMDBoxFilePane getFilePane(RMDBoxFile aFile)
{
    // Get filePane for file
    RMDBoxFilePane fpane = _filePanes.get(aFile);
    
    // If not set, create
    if(fpane==null)
        setFilePane(aFile, fpane = new RMDBoxFilePane(this, aFile, RMDBoxFilePane.FilePaneMode.View));
    
    // Return filePane
    return fpane;
}

/**
 * Sets the FilePane for given DBFile (removes it if null).
 */
public void setFilePane(RMDBoxFile aFile, RMDBoxFilePane aFP)
{
    // A null pane removes the entry, so the map never holds null values. The next getFilePane then
    // makes a fresh View pane.
    if(aFP==null) _filePanes.remove(aFile);
    else _filePanes.put(aFile, aFP);
}

/**
 * Override to return button name.
 */
public String getName()  { return "Files"; }

/**
 * Override to FilesPanel UI
 */
public RJPanel getEntryPane()  { return getUI(); }

/**
 * Override to return MenuBar.
 */
public JMenuBar getEntryPaneMenuBar()  { return getUI().getWindowMenuBar(); }

/**
 * Override to return site editor.
 */
public Object getEntryParent()  { return getSitePane(); }

/**
 * Override to return child panes.
 */
public int getEntryChildCount()  { return getRootDirectory().getVisibleChildCount(); }

/**
 * Override to return child panes.
 */
public Object getEntryChild(int anIndex)  { return getFilePane(getRootDirectory().getVisibleChild(anIndex)); }

/**
 * Override to return button name.
 */
public String getEntryString()  { return "Files"; }

/**
 * Override to return button icon.
 */
public Icon getEntryIcon()  { return null; }

/**
 * Called by DataBoxPane when EntryPane changes.
 */
public void entryPaneInstalled(RMDataBoxPane aDBPane)  { }

/**
 * Called by DataBoxPane when EntryPane changes.
 */
public void entryPaneRemoved(RMDataBoxPane aDBPane)  { }

/**
 * Called to remove entry.
 */
public void removeEntry(RMDataBoxPane aDBPane)  { }

/**
 * Called to rename to given name.
 */
public boolean renameEntry(RMDataBoxPane aDBPane, String aName)  { return false; }

/**
 * Returns the selected file: selected file panel file, or root directory if none.
 */
public RMDBoxFile getSelectedFile()
{
    // Get selected file panel - if found, get selected file
    RMDBoxFilePane fpane = getDataBoxPane().getSelectedEntry(RMDBoxFilePane.class);
    // When no file pane is selected, the root directory stands in as the selected file.
    RMDBoxFile file = fpane!=null? fpane.getDataBoxFile() : null;
    
    // If file not found, set to root directory
    if(file==null) file = getRootDirectory();
    
    // Return selected file
    return file;
}

/**
 * Returns the selected directory: if selected file isDirectory, return it, if selected file is file, return parent,
 * if selected file is null, return root directory.
 */
public RMDBoxFile getSelectedDirectory()
{
    RMDBoxFile dir = getSelectedFile();
    // A plain file resolves to its parent, so the result is always a directory.
    if(!dir.isDirectory()) dir = dir.getParent();
    return dir;
}

/**
 * Refreshes by clearing the cached FilePanes.
 */
public void refresh()  { _filePanes.clear(); }

/**
 * Returns the UI panel.
 */
public RJPanel getUI()
{
    // If not already loaded - Load UI
    if(_ui==null)
        _ui = Ribs.getSwing(this);

    // Return UI
    return _ui;
}

/**
 * Called to respond to UI.
 */
public void respondUI(Object anObj)
{
    // Handle NewFileMenuItem/NewFileButton
    if(getUI().equals(anObj,"NewFileMenuItem") || _ui.equals(anObj, "NewFileButton"))
        showAddFilePanel();
 
    // Handle NewScriptMenuItem
    if(_ui.equals(anObj,"NewScriptMenuItem")) { RMDBoxFile file = getSelectedFile();
            // By default the script is the .groovy sister of the selected file. Only a directory
            // selection asks for a name.
            String name = RMStringUtils.getPathSister(file.getName(), ".groovy");
            if(file.isDirectory()) name = JOptionPane.showInputDialog(getUI(), "Enter Script Name", null);
            // A cancelled dialog returns before Ribs.reset at the end.
            if(name==null) return;
            // The check ignores case, so a name like "Foo.GROOVY" is not given a second extension.
            if(!RMStringUtils.endsWithIC(name, ".groovy")) name += ".groovy";
            // The script is placed in the selected directory, or in the parent of a selected file.
            RMDBoxFile newFile = getDataBox().getFile(getSelectedDirectory().getDirectoryPath() + name, true);
            getDataBoxPane().setSelectedEntry(getFilePane(newFile)); }
            
    // Handle NewHTMLMenuItem
    if(_ui.equals(anObj,"NewHTMLMenuItem") && getSelectedFile()!=null && getSelectedFile().getPath().endsWith(".rpt")) {
 
        // Get RMDataBoxFilePane, RMViewerPane, RMDataBoxFile, HTMLPath
        RMDBoxFilePane filePane = getDataBoxPane().getSelectedEntry(RMDBoxFilePane.class);
        // The selected file is an .rpt file here, so a selected file pane is assumed and its
        // viewer pane is looked up inside it.
        RMViewerPane vp = RMClassUtils.getInstance(filePane.getFilePane(), RMViewerPane.class);
        RMDBoxFile reportFile = filePane.getDataBoxFile();
        String htmlPath = RMStringUtils.getPathSister(reportFile.getPath(), ".html");
        
        // Create and run applet panel
        RMDBoxAppletMaker appletMaker = new RMDBoxAppletMaker(vp, reportFile);
        // The HTML file is created only when the panel returns true; cancelling writes nothing.
        boolean runPanel = appletMaker.showPanel();
        
        // If panel returned true, create and reveal HTML file
        if(runPanel) {
            RMDBoxFile htmlFile = getDataBox().getFile(htmlPath, true);
            htmlFile.setBytes(RMStringUtils.getBytes(appletMaker.getAppletString()));
            htmlFile.save();
            // The new file's pane is selected so the generated page is shown at once.
            getDataBoxPane().setSelectedEntry(getFilePane(htmlFile));
        }
    }
            
    // Handle NewJNLPMenuItem
    if(_ui.equals(anObj,"NewJNLPMenuItem") && getSelectedFile()!=null && getSelectedFile().getPath().endsWith(".rpt")) {
 
        // Get RMDataBoxFilePane, RMViewerPane, RMDataBoxFile, JNLP path
        RMDBoxFilePane filePane = getDataBoxPane().getSelectedEntry(RMDBoxFilePane.class);
        RMViewerPane vp = RMClassUtils.getInstance(filePane.getFilePane(), RMViewerPane.class);
        RMDBoxFile reportFile = filePane.getDataBoxFile();
        String jnlpPath = RMStringUtils.getPathSister(reportFile.getPath(), ".jnlp");
        
        // Create and run applet panel
        RMDBoxAppletMaker appletMaker = new RMDBoxAppletMaker(vp, reportFile);
        // The JNLP file is created only when the panel returns true.
        boolean runPanel = appletMaker.showPanel();
        
        // If panel returned true, create and reveal JNLP file
        if(runPanel) {
            RMDBoxFile jnlpFile = getDataBox().getFile(jnlpPath, true);
            jnlpFile.setBytes(RMStringUtils.getBytes(appletMaker.getJNLPString(null)));
            jnlpFile.save();
            getDataBoxPane().setSelectedEntry(getFilePane(jnlpFile));
        }
    }

    // Reset
    Ribs.reset(this);
}

/**
 * Runs panel to add a new file to repository.
 */
public void showAddFilePanel()
{
    // Create new file panel, get new document and return if null
    RMDocument newDoc = new RMNewFilePanel().runPanel(getUI());
    // A cancelled new-file panel returns null, and nothing is created.
    if(newDoc==null) return;
    
    // Get selected directory
    RMDBoxFile selDir = getSelectedDirectory();
 
    // Get name of new doc and make sure it's a full path, not relative
    String newDocName = newDoc.getFilename();
    // A relative name goes under the selected directory: getDirectoryPath() + "Sales", then ".rpt"
    // is added to give the full path. Names starting with "/" are used as they are.
    if(!newDocName.startsWith("/")) newDocName = selDir.getDirectoryPath() + newDocName;
    if(!newDocName.endsWith(".rpt")) newDocName += ".rpt";
    newDoc.setFilename(newDocName);
    
    // Create dbfile for new doc name and set new document
    RMDBoxFile newDBoxFile = getDataBox().getFile(newDocName, true);
    // setBytes drops the cached document again, so a later getDocument builds it from these bytes.
    newDBoxFile.setDocument(newDoc);
    newDBoxFile.setBytes(newDoc.getBytes());
    // The pane is made in Edit mode and registered, so getFilePane returns it instead of making a
    // View pane.
    RMDBoxFilePane newDBoxFilePane = new RMDBoxFilePane(this, newDBoxFile, RMDBoxFilePane.FilePaneMode.Edit);
    setFilePane(newDBoxFile, newDBoxFilePane);
    getDataBoxPane().setSelectedEntry(newDBoxFilePane);
    
    // Show InspectorPane and AttributesPane (panel index depends on whether file name ends with "Report")
    RMEditorPane edPane = (RMEditorPane)newDBoxFilePane.getFilePane();
    edPane.getInspectorPanel().showDocumentInspector();
    edPane.getAttributesPanel().setVisible(RMStringUtils.getPathSimple(newDocName).endsWith("Report") ? 0 : 4);
            
    // Bring window to front
    getDataBoxPane().getUI().getWindow().toFront();
}

/**
 * Shows a panel asking user if they want to really remove the current file, and if approved - does it.
 */
public void showRemoveFilePanel()
{
    // Have user confirm removal
    int result = JOptionPane.showConfirmDialog(null, "Are you sure you want to remove the currently selected document?",
        "Remove DataBox File", JOptionPane.YES_NO_OPTION);
    // Anything other than Yes, including closing the dialog, aborts the removal.
    if(result!=JOptionPane.YES_OPTION) return;
    
    // Get FilePane and file info
    RMDBoxFilePane filePane = getDataBoxPane().getSelectedEntry(RMDBoxFilePane.class);
    RMDBoxFile file = filePane.getDataBoxFile(), par = file.getParent();
    // After removal cc-1 visible children remain, so the last valid index is cc-2. With 3 visible
    // children, removing index 2 gives min(2,1)=1, the new last child. Removing the only child
    // gives -1, so the parent is selected.
    int index = par.getChildIndex(file), cc = par.getVisibleChildCount();
    
    // Get index of node to be selected
    int findex = Math.min(index, cc - 2);
    
    // Delete file and remove it from filePanes map
    file.delete();
    // The removed file's pane leaves the map, so it is not returned again.
    setFilePane(file, null);

    // Get selection from fileNode at index of node just removed
    RMDBoxFile newFile = findex>=0? par.getVisibleChild(findex) : par;
    
    // Get FilesPaneEntry for new selection and set it
    getDataBoxPane().setSelectedEntry(newFile==getRootDirectory()? this : getFilePane(newFile));
}

}
