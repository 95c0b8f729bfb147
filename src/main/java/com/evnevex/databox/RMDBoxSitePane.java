package com.evnevex.databox;

import com.evnevex.binder.RMBinder;
import com.evnevex.binder.RMChildBinder;
import com.evnevex.binder.RMListSelectionModel;
import com.evnevex.datasource.RMDataSource;
import com.evnevex.datasource.RMEntity;
import com.evnevex.datasource_ui.RMDataSourcePanel;
import com.evnevex.swing.RJPanel;
import com.evnevex.swing.Ribs;

import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.TransferHandler;

/**
 * A class to manage the site pane in RMDataBoxPane.
 */
public class RMDBoxSitePane implements RMDataBoxPane.Entry {

    // The DataBoxPane that this pane belongs to
    RMDataBoxPane              _dataBoxPane;
    
    // The DataBox
    RMDataBox                  _dataBox;
    
    // The child panes
    RMDBoxFilesPane            _filesPane;
    /**
     * Like _filesPane, this is created lazily and then reused, so the panes' own caches persist
     * between calls.
     */
    RMDBoxQueryPanes           _queryPanes;
    
    // The UI panel
    RJPanel                    _ui;
    
    // Shared images
    static Icon _siteIcon = Ribs.getIcon("PreviewBrowser.png", RMDataBoxPane.class);

/**
 * Creates new SitePane.
 */
public RMDBoxSitePane(RMDataBoxPane aDataBoxPane, RMDataBox aDataBox)
{
    _dataBoxPane = aDataBoxPane;
    _dataBox = aDataBox;
}

/**
 * Returns the DataBoxPane.
 */
public RMDataBoxPane getDataBoxPane()  { return _dataBoxPane; }

/**
 * Returns the DataBox.
 */
public RMDataBox getDataBox()  { return _dataBox; }

/**
 * Returns the FilesPane.
 */
public RMDBoxFilesPane getFilesPane()
{
    if(_filesPane==null)
        _filesPane = new RMDBoxFilesPane(this);
    return _filesPane;
}

/**
 * Returns the QueriesPane.
 */
public RMDBoxQueryPanes getQueriesPane()
{
    // Lazily create one instance; getEntryChild(1) always returns this same object.
    if(_queryPanes==null)
        _queryPanes = new RMDBoxQueryPanes(this);
    return _queryPanes;
}

/**
 * Returns the name of this entry.
 */
public String getName()  { return getDataBox().getName(); }

/**
 * Returns the entry pane.
 */
public RJPanel getEntryPane()  { return getUI(); }

/**
 * Returns the entry pane menu bar.
 */
public JMenuBar getEntryPaneMenuBar() { return getUI().getWindowMenuBar(); }

/**
 * Returns the parent object.
 */
public Object getEntryParent()  { return getDataBoxPane(); }

/**
 * Returns the number of children.
 */
public int getEntryChildCount()  { return 2; } 

/**
 * Returns the child at given index.
 */
public Object getEntryChild(int anIndex)  { return anIndex==0? getFilesPane() : getQueriesPane(); }

/**
 * Returns the entry string.
 */
public String getEntryString() { return getDataBox().getName(); }

/**
 * Returns the entry image.
 */
public Icon getEntryIcon()  { return _siteIcon; }

/**
 * Called when an entry is installed in a data pane.
 */
public void entryPaneInstalled(RMDataBoxPane aDataBoxPane) {  }

/**
 * Called when an entry is removed from a data pane.
 */
public void entryPaneRemoved(RMDataBoxPane aDataBoxPane)  {  }

/**
 * Removes the entry.
 */
public void removeEntry(RMDataBoxPane aDataBoxPane)  { showRemoveSitePanel(); }

/**
 * Renames the selected entry.
 */
public boolean renameEntry(RMDataBoxPane aDataBoxPane, String aName)  { return false; }

/**
 * Returns the UI panel.
 */
public RJPanel getUI()
{
    // If already set, just return
    if(_ui!=null) return _ui;
    
    // Create UI and add SiteBinder
    _ui = Ribs.getSwing(this);
    // SiteBinder binds to this pane itself.
    _ui.addBinder(new RMBinder("SiteBinder", this));
    
    // Add DataSourcesBinder for binder from DataBox to DataSources List
    RMBinder dataSourcesBinder = new RMBinder("DataSourcesBinder", getDataBox().getDataSources());
    // Binds to the DataBox's list of data sources.
    _ui.addBinder(dataSourcesBinder);
    
    // Add EntitiesBinder for binder from DataSources Binder to the DataSource.Schema.Entities
    RMBinder entitiesBinder = new RMChildBinder("EntitiesBinder", RMListSelectionModel.SelectionMode.Single, false,
        dataSourcesBinder, "Schema.Entities");
    // A child binder has to be added after the parent binder it reads from. This one lists
    // Schema.Entities of the data source selected in DataSourcesBinder, with single selection.
    _ui.addBinder(entitiesBinder);
    
    // Add PropertiesBinder for binder from Entities Binder to the entity properties
    RMBinder propertiesBinder = new RMChildBinder("PropertiesBinder", entitiesBinder, "Properties");
    // Lists the Properties of the entity selected in EntitiesBinder.
    _ui.addBinder(propertiesBinder);
    
    // Set TransferHandler for EntitiesList
    _ui.getList("EntitiesList").setTransferHandler(new EntityTransferHandler());
    // Drag is enabled so entities can be dragged out with the handler set above.
    _ui.getList("EntitiesList").setDragEnabled(true);
    
    // Return
    return _ui;
}

/**
 * Handles events from UI.
 */
public void respondUI(Object anObj)
{
    // Handle AddDataSourceButton, AddDataSourceMenuItem: Get new DataSource and add
    if(_ui.equals(anObj, "AddDataSourceButton") || _ui.equals(anObj, "AddDataSourceMenuItem")) {
        // Null when the panel is cancelled.
        RMDataSource ds = new RMDataSourcePanel().showPanel();
        if(ds!=null) {
            // After adding, refresh the DataBox, persist the shared data source list, and select
            // the new source.
            getDataBox().addDataSource(ds);
            getDataBox().refresh();
            RMDBoxWelcomePanel.getShared().writeDataSources();
            _ui.getBinder("DataSourcesBinder").setSelectedObject(ds);
        }
    }
    
    // Handle RemoveDataSourceMenuItem
    if(_ui.equals(anObj, "RemoveDataSourceMenuItem")) {
        
        // Get selected DataSource and make sure it isn't the root (can't remove that)
        RMDataSource ds = (RMDataSource)_ui.getBinder("DataSourcesBinder").getSelectedObject();
        // The data source at index 0 is the root and cannot be removed. Beep and return, skipping
        // Ribs.reset().
        if(ds==getDataBox().getDataSource(0)) {
            Toolkit.getDefaultToolkit().beep();
            return;
        }
        
        // Confirm and remove
        int option = JOptionPane.showConfirmDialog(getUI(), "Are you sure you want to remove entity?");
        // The default confirm dialog is YES_NO_CANCEL. OK_OPTION has the same value as YES_OPTION,
        // so "Yes" confirms.
        if(option==JOptionPane.OK_OPTION) {
            getDataBox().removeDataSource(ds);
            getDataBox().refresh();
            RMDBoxWelcomePanel.getShared().writeDataSources();
        }
    }
    
    // Handle EditDataSourceMenuItem
    if((_ui.equals(anObj, "EditDataSourceMenuItem") && _ui.getBinder("DataSourcesBinder").getSelectedObject()!=null) ||
        (_ui.equals(anObj, "DataSourcesList") && Ribs.getClickCount()>=2 &&
        _ui.getSelectedObject(anObj)!=null)) {
        // This is reached either from the menu item with a selection, or from a double click on a
        // selected row in the list.
        RMDataSource ds = (RMDataSource)_ui.getBinder("DataSourcesBinder").getSelectedObject();
        new RMDataSourcePanel().showPanel(getDataBox(), ds);
    }
    
    // Handle AddEntityButton, AddEntityMenuItem
    if(_ui.equals(anObj, "AddEntityButton") || _ui.equals(anObj, "AddEntityMenuItem")) {
        
        // Get/show table editor
        RMTableEditor tableEditor = new RMTableEditor(null, null);
        if(tableEditor.showTableBox()!=null) { // If editor result wasn't canceled

            // Create Entity from result and add
            RMEntity entity = getDataBox().createEntity(tableEditor.getEntity());
            // Selecting the new entity in the binder shows it in the entities list.
            _ui.getBinder("EntitiesBinder").setSelectedObject(entity);
        }
    }

    // Handle RemoveEntityMenuItem
    if(_ui.equals(anObj, "RemoveEntityMenuItem") && _ui.getBinder("EntitiesBinder").getSelectedObject()!=null) {
        RMEntity entity = (RMEntity)_ui.getBinder("EntitiesBinder").getSelectedObject();
        int option = JOptionPane.showConfirmDialog(getUI(), "Are you sure you want to remove entity?");
        if(option==JOptionPane.OK_OPTION) {
            // Refreshing after the delete updates the bound lists.
            getDataBox().deleteEntity(entity);
            getDataBox().refresh();
        }
    }
    
    // Handle EditEntityMenuItem
    if(_ui.equals(anObj, "EditEntityMenuItem") ||
        _ui.equals(anObj, "EntitiesList") && Ribs.getClickCount()>=2 && _ui.getSelectedObject(anObj)!=null)
          RMDataBoxPaneUtils.showEntityEditor(getDataBox(), (RMEntity)_ui.getBinder("EntitiesBinder").getSelectedObject());
    
    // Handle AddPropertyButton
    if(_ui.equals(anObj, "AddPropertyButton") && _ui.getBinder("EntitiesBinder").getSelectedObject()!=null)
        RMDataBoxPaneUtils.showEntityEditor(getDataBox(), (RMEntity)_ui.getBinder("EntitiesBinder").getSelectedObject());
    
    // Reset UI
    Ribs.reset(this);
}

/**
 * Removes the currently selected databox.
 */
public void showRemoveSitePanel()
{
    // With a null parent the dialog has no owner window; only "Yes" continues.
    int option = JOptionPane.showConfirmDialog(null, "Are you sure you want to remove the currently selected databox?", "Remove DataBox", JOptionPane.YES_NO_OPTION);
    if(option!=JOptionPane.YES_OPTION)
        return;
    
    RMDataBox dataBox = getDataBox(); if(dataBox==null) return;
    // The DataBox is deleted first and then removed from the pane.
    dataBox.delete();
    
    int index = getDataBoxPane().removeDataBox(dataBox);
    // Clamp to the new last index. For example, removing index 2 of 3 leaves a count of 2, so
    // min(2,1)=1. Removing the only DataBox gives -1, which clears the selection.
    index = Math.min(index, getDataBoxPane().getDataBoxCount()-1);
    getDataBoxPane().setSelectedEntry(index>=0? getDataBoxPane().getSitePane(getDataBoxPane().getDataBox(index)) : null);
    
    // The shared welcome panel is updated and its data sources rewritten, the same as when a
    // source is added or removed.
    RMDBoxWelcomePanel.getShared().removeDataBox(dataBox);
    RMDBoxWelcomePanel.getShared().writeDataSources();
}

/**
 * A TransferHandler for the Entities list.
 */
public class EntityTransferHandler extends TransferHandler {
    
    /** Returns list of Entities dragging Actions. */
    public int getSourceActions(JComponent c)  { return COPY_OR_MOVE; }

    /** Returns Transferable for the selected Entity. */
    protected Transferable createTransferable(JComponent c)
    {
        // Create transferable for the selected items
        Transferable trans = new Transferable() {
            public DataFlavor getDataFlavor()  { return RMDataBoxPaneUtils.RMEntityDataFlavor; }
            public DataFlavor[] getTransferDataFlavors()  { return new DataFlavor[] { getDataFlavor() }; }
            public boolean isDataFlavorSupported(DataFlavor aFlavor) { return getDataFlavor().equals(aFlavor); }
            // This returns whatever is selected in EntitiesList when the data is requested,
            // whatever flavor is asked for; it does not snapshot the selection at drag start.
            public Object getTransferData(DataFlavor aFlavor) throws UnsupportedFlavorException, IOException { return _ui.getList("EntitiesList").getSelectedValue(); }
        };
        
        // Return transferable
        return trans;
    }
}

}
