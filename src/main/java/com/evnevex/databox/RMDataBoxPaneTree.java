package com.evnevex.databox;

import com.evnevex.base.RMArrayUtils;
import com.evnevex.base.RMFileUtils;
import com.evnevex.base.RMListUtils;
import com.evnevex.base.RMStringUtils;
import com.evnevex.base.RMUtils;
import com.evnevex.datasource.RMEntity;
import com.evnevex.datasource.RMFile;
import com.evnevex.swing.plus.RJMenuButton;

import java.awt.Component;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JPopupMenu;
import javax.swing.JTree;
import javax.swing.TransferHandler;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.DefaultTreeCellEditor;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

/**
 * A TreeView/Model/Delegate to browse a dataset.
 */
public class RMDataBoxPaneTree extends javax.swing.JTree {

	// The DataBoxPane
	RMDataBoxPane           _dataBoxPane;
	
/**
 * Creates a new DataBoxPaneTree.
 */
public RMDataBoxPaneTree()
{
	// Configure JTree
    setRootVisible(false);
        
    // Configure CellRenderer and CellEditor
    setCellRenderer(new SiteTreeCellRenderer());
	setEditable(true);
	setCellEditor(new SiteTreeCellEditor(this, (DefaultTreeCellRenderer)getCellRenderer()));
}

/**
 * Returns the document pane.
 */
public RMDataBoxPane getDataBoxPane()  { return _dataBoxPane; }

/**
 * Sets the document pane.
 */
public void setDataBoxPane(RMDataBoxPane aDataBoxPane)
{
    // Set the dataset
    _dataBoxPane = aDataBoxPane;
    
    // Configure the tree
    setModel(new SiteTreeModel());
        
    // Register for drag and drop
	setTransferHandler(new SiteTreeTransferHandler());
}

/**
 * Returns the ComponentPopupMenu.
 */
@Override
public JPopupMenu getComponentPopupMenu()
{
	// Do normal version
	JPopupMenu popupMenu = super.getComponentPopupMenu();
	
	// If null, get from UI file
	if(popupMenu==null)
		setComponentPopupMenu(popupMenu = _dataBoxPane._ui.get("MenuButton", RJMenuButton.class).getPopupMenu());
	
	// Return
	return popupMenu;
}

//--------------------------------------------------------------------------------------------
/**
 * A TreeModel implementation for JSite based on the JSite SitePanes.
 */
public class SiteTreeModel implements TreeModel {
	
    // The tree model listeners
    List <TreeModelListener> _listeners = new ArrayList(); 
        
/**
 * Returns the count of children for parent.
 */
public int getChildCount(Object aParent)
{ return aParent==_dataBoxPane? _dataBoxPane.getDataBoxCount() : ((RMDataBoxPane.Entry)aParent).getEntryChildCount(); }

/**
 * Returns the child of parent at index index in the parent's child array.
 */
public Object getChild(Object aParent, int anIndex) 
{ return aParent==_dataBoxPane? _dataBoxPane.getSitePane(_dataBoxPane.getDataBox(anIndex)) :
	((RMDataBoxPane.Entry)aParent).getEntryChild(anIndex); }

/**
 * Returns the index of child in parent.
 */
public int getIndexOfChild(Object aParent, Object aChild)
{
    // Handle RMDataBoxPane parent
    if(aParent==_dataBoxPane) { List sites = _dataBoxPane.getDataBoxes(); return RMListUtils.indexOfId(sites, ((RMDBoxSitePane)aChild).getDataBox()); }
    
    // Handle Entry parent
    RMDataBoxPane.Entry entry = (RMDataBoxPane.Entry)aParent;
    for(int i=0, iMax=entry.getEntryChildCount(); i<iMax; i++) if(entry.getEntryChild(i)==aChild) return i;
    return -1;
}

/**
 * Returns the root node of the tree.
 */
public Object getRoot()  { return _dataBoxPane; }

/**
 * Returns true if node is a leaf.
 */
public boolean isLeaf(Object aNode)
{ return aNode==_dataBoxPane? _dataBoxPane.getDataBoxCount()==0 :((RMDataBoxPane.Entry)aNode).getEntryChildCount()<0; }

/**
 * Adds a listener for the TreeModelEvent posted after the tree changes.
 */
public void addTreeModelListener(TreeModelListener l) { _listeners.add(l); }

/**
 * Removes a listener previously added with addTreeModelListener().
 */
public void removeTreeModelListener(TreeModelListener l) { _listeners.remove(l); }

/**
 * Called when a rename occurs.
 */
public void valueForPathChanged(TreePath aPath, Object newValue)
{
    // Do normal rename on sitePane and return if failed
    if(!_dataBoxPane.getSelectedEntry().renameEntry(_dataBoxPane, (String)newValue)) return;
    TreeModelEvent e = new TreeModelEvent(_dataBoxPane._siteTree, aPath);
    for(TreeModelListener l : _listeners) l.treeNodesChanged(e);
}

/**
 * Notifies listeners that the whole tree structure changed.
 */
public void fireTreeStructureChanged()
{
	TreeModelEvent e = new TreeModelEvent(_dataBoxPane._siteTree, new TreePath(getRoot()));
	for(TreeModelListener l : _listeners) l.treeStructureChanged(e);
}

}

//--------------------------------------------------------------------------------------------
/**
 * Drag and Drop support for SiteTree.
 */
public class SiteTreeTransferHandler extends TransferHandler {
	
	// The export file
	File _exportFile;

/**
 * Constructor.
 */
public SiteTreeTransferHandler()  { _dataBoxPane._siteTree.setDragEnabled(true); }

/**
 * Returns the site pane.
 */
public RMDataBoxPane getDataBoxPane()  { return _dataBoxPane; }

/**
 * Returns the actions that can be performed for the given component.
 */
public int getSourceActions(JComponent aComponent)
{
    // Handle site, file and query panes
	if(_dataBoxPane.getSelectedEntry() instanceof RMDBoxSitePane) return TransferHandler.MOVE | TransferHandler.COPY;
	if(_dataBoxPane.getSelectedEntry() instanceof RMDBoxFilePane) return TransferHandler.MOVE | TransferHandler.COPY;
	if(_dataBoxPane.getSelectedEntry() instanceof RMDBoxQueryPane) return TransferHandler.MOVE | TransferHandler.COPY;
	return TransferHandler.NONE;
}

/**
 * Creates a Transferable to use as the source for a data transfer.
 */
protected Transferable createTransferable(JComponent aComponent)
{
	// Get selected SitePane or DataFile
	RMDataBoxPane.Entry entry = getDataBoxPane().getSelectedEntry();
				
	// If selected entry is a SitePane, create/write tempSiteFile XML file and return
	if(entry instanceof RMDBoxSitePane) { RMDBoxSitePane sitePane = (RMDBoxSitePane)entry;

		// Create and write site file
		RMDataBox site = sitePane.getDataBox();
		_exportFile = RMFileUtils.getTempFile(site.getName() + ".xml");
		new RMExportPane(getDataBoxPane()).getXML().write(_exportFile);
	}
	
	// If selected entry is FilePane, create/write temp file
	else if(entry instanceof RMDBoxFilePane) { RMDBoxFilePane dboxFilePane = (RMDBoxFilePane)entry;

		// Create and write file
		RMDBoxFile file = dboxFilePane.getDataBoxFile();
		_exportFile = RMFileUtils.getTempFile(file.getName());
		RMFileUtils.writeBytes(_exportFile, file.getBytes());
	}
	
	// If selected entry is QueryPane, create/write temp query info file
	else if(entry instanceof RMDBoxQueryPane) { RMDBoxQueryPane dboxQueryPane = (RMDBoxQueryPane)entry;

		// Create and write file
		RMDBoxQuery query = dboxQueryPane.getQuery();
		RMFile file = query.getQueryInfoFile();
		_exportFile = RMFileUtils.getTempFile(file.getName());
		RMFileUtils.writeBytes(_exportFile, file.getBytes());
	}
	
	// Otherwise return null
	else return null;
	
	// Create transferable to encapsulate export file reference
	Transferable transferable = new Transferable() {
		
		// Return the flavors this transferable supports
		public DataFlavor [] getTransferDataFlavors()  { return new DataFlavor [] { DataFlavor.javaFileListFlavor }; }
	
		// Implement to return whether a flavor is supported
		public boolean isDataFlavorSupported(DataFlavor aFlavor)  { return aFlavor==DataFlavor.javaFileListFlavor; }
	
		// Returns the export file as a list of java.io files
		public Object getTransferData(DataFlavor aFlavor) throws UnsupportedFlavorException, IOException
		{ return Arrays.asList(new File [] { _exportFile }); }
	};
	
	// Return transferable
	return transferable;
}

/**
 * Called to remove the contents after a successful exportData() call.
 */
protected void exportDone(JComponent source, Transferable data, int action)
{
	// Tag export file for deletion (none when the selected entry can't be exported)
	if(_exportFile!=null) _exportFile.deleteOnExit();
}

/**
 * Whether imported data is accepted.
 */
public boolean canImport(JComponent aComponent, DataFlavor flavors[])
{
	if(RMArrayUtils.contains(flavors, DataFlavor.javaFileListFlavor)) return true;
	if(RMArrayUtils.contains(flavors, RMDataBoxPaneUtils.RMEntityDataFlavor)) return true;
	return false;
}

/**
 * Imports data for a transfer operation.
 */
public boolean importData(JComponent aComponent, Transferable aTransferable)
{	
	// Get DataBox and SitePane
	RMDataBox dataBox = _dataBoxPane.getSelectedDataBox();
	RMDBoxSitePane sitePane = getDataBoxPane().getSitePane(dataBox);

	// Get selected FilePane and file (or selected site dir file if null)
	RMDBoxFilePane dboxFilePane = _dataBoxPane.getSelectedEntry(RMDBoxFilePane.class);
	RMDBoxFile dataBoxFile = dboxFilePane==null? dataBox.getRootDirectory() : dboxFilePane.getDataBoxFile();
	RMDBoxFile directory = dataBoxFile.isDirectory()? dataBoxFile : dataBoxFile.getParent(); // get enclosing dir (might be parent)
	
	// Handle import Java file
	if(aTransferable.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {
	
		// Get transfer data as list (just return false if they fail)
		List <File> files = null;
		try { files = (List<File>)aTransferable.getTransferData(DataFlavor.javaFileListFlavor); }
		catch(Exception e) { System.out.println("ImportData Exception: " + e); return false; }
		
		// Iterate over import files
		for(File file : files) {
		
			// Handle XML import
			if(file.getAbsolutePath().endsWith(".xml")) {
					try { RMDataBoxPaneUtils.showImportDataPane(dataBox, file); }
					catch(Exception e) { e.printStackTrace(); return false; }
			}
		
			// Handle query Import
			else if(file.getName().endsWith(".qry")) {
				
				// Get name that doesn't exist
				String name = RMStringUtils.getPathFileNameSimple(file.getName());
				while(dataBox.getQuery(name)!=null)
					name = name.substring(0,name.indexOf("-")>0? name.indexOf("-") : name.length()) + "-" + (Math.abs(RMUtils.intValue(name.replaceFirst("^[^-]*", "")))+1);
				
				// Create query and set name
				RMDBoxQuery query = new RMDBoxQuery(name);
				dataBox.addQuery(query);
				query.loadQueryInfo(file);
				query.setName(name);
				
				// Save QueryInfo file and refresh QueriesPane with new query
				query.saveQueryInfoFile();
				sitePane.getQueriesPane().refresh();
				_dataBoxPane.setSelectedEntry(sitePane.getQueriesPane().getQueryPane(query));
			}
		
			// Handle other files (just the standard import)
			else {
				String name = file.getName();
				// Replace "-<num>." (or "-<num>" at the end of a name without extension) with "-(<num>+1)."
				while(dataBox.getFile(directory.getDirectoryPath() + name, false)!=null)
					name = name.replaceFirst("-?\\d*(\\.|$)", "-" + (Math.abs(RMUtils.intValue(name.replaceFirst("^.*?(\\d*)(\\.|$).*", "$1")))+1) + "$1");
			
				RMDBoxFile dbFile = dataBox.getFile(directory.getDirectoryPath() + name, true);
				dbFile.setBytes(RMFileUtils.getBytes(file));
				dbFile.save();
				_dataBoxPane.setSelectedEntry(sitePane.getFilesPane().getFilePane(dbFile));
			}
		}
	
		// Return true for success
		return true;
	}
	
	// Handle RMEntity drop
	if(aTransferable.isDataFlavorSupported(RMDataBoxPaneUtils.RMEntityDataFlavor)) {

		// Get transfer data as entity (just return false if that fails)
		RMEntity entity = null;
		try { entity = (RMEntity)aTransferable.getTransferData(RMDataBoxPaneUtils.RMEntityDataFlavor); }
		catch(Exception e) { return false; }

		// Get query name that doesn't exist
		String name = entity.getName();
		while(dataBox.getQuery(name)!=null)
			name = entity.getName() + "-" + (Math.abs(RMUtils.intValue(name.substring(entity.getName().length())))+1);
		
		// Create and add query
		RMDBoxQuery query = new RMDBoxQuery(name);
		query.setEntity(entity);
		dataBox.addQuery(query);
		
		// Save QueryInfo file and refresh QueriesPane with new query
		query.saveQueryInfoFile();
		sitePane.getQueriesPane().refresh();
		getDataBoxPane().setSelectedEntry(sitePane.getQueriesPane().getQueryPane(query));
		return true;
	}
	
	// Return true
	return true;
}
}

//--------------------------------------------------------------------------------------------

/**
 * The TreeView/Delegate for JSite.
 */
public class SiteTreeCellRenderer extends DefaultTreeCellRenderer {

/**
 * Returns the component that should render a given cell.
 */
public Component getTreeCellRendererComponent(JTree aTree, Object aValue, boolean isSel, boolean expanded, boolean leaf, int row, boolean hasFocus)
{
    // Get string value for given value (SitePane/FilePane)
    Object value = aValue==_dataBoxPane? getName() : (aValue instanceof RMDataBoxPane.Entry ?
        ((RMDataBoxPane.Entry)aValue).getEntryString() : aValue);
        
    // Do normal cell renderer and panel
    super.getTreeCellRendererComponent(aTree, value, isSel, expanded, leaf, row, hasFocus);
        
    // Get Icon
    Icon icon = aValue==_dataBoxPane? null : (aValue instanceof RMDataBoxPane.Entry ?
    	((RMDataBoxPane.Entry)aValue).getEntryIcon() : null);
        
    // Set Icon
    if(icon!=null) setIcon(icon);
    
    // Return this renderer
    return this;
}
}

//--------------------------------------------------------------------------------------------

/**
 * The cell editor for the tree.
 */
public class SiteTreeCellEditor extends DefaultTreeCellEditor {

/**
 * Constructor.
 */
public SiteTreeCellEditor(JTree aTree, DefaultTreeCellRenderer aRenderer)  { super(aTree, aRenderer); }

/**
 * Returns the editing component.
 */
public Component getTreeCellEditorComponent(JTree aTree, Object aValue, boolean isSel, boolean expanded, boolean leaf, int row)
{    
    // Get string value for given value (SitePane/FilePane)
    Object value = aValue==_dataBoxPane?  getName() : ((RMDataBoxPane.Entry)aValue).getEntryString();
    
    // Do normal version
    return super.getTreeCellEditorComponent(aTree, value, isSel, expanded, leaf, row);
}

}

//--------------------------------------------------------------------------------------------

}
