package com.evnevex.databox;

import com.evnevex.base.RMListUtils;
import com.evnevex.database.DBDataSource;
import com.evnevex.database.DBSQLConsole;
import com.evnevex.datasource.RMEntity;
import com.evnevex.datasource.RMGAEDataSource;
import com.evnevex.datasource.RMRow;
import com.evnevex.swing.RJPanel;
import com.evnevex.swing.Ribs;
import com.evnevex.swing.plus.RJOptionPane;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;

/**
 * A class to manage the queries pane in RMDataBoxPane.
 */
public class RMDBoxQueryPanes implements RMDataBoxPane.Entry {
    
    // The SitePane
    RMDBoxSitePane           _sitePane;
    
    // The UI panel
    RJPanel                  _ui;
    
    // The ConsoleText
    DBSQLConsole             _consoleText;
    
    // The child panes
    List <RMDBoxQueryPane>   _childPanes;
    
    // A map of QueryPane for Query
    Map <Object,RMDBoxQueryPane> _queryPanes = new HashMap();
    
/**
 * Creates QueriesPane
 */
public RMDBoxQueryPanes(RMDBoxSitePane aSitePane)  { _sitePane = aSitePane; }

/**
 * Returns the SitePane.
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
 * Returns the DataBox child panes.
 */
public List <RMDBoxQueryPane> getChildPanes()
{
    // If ChildPanes already created, just return
    if(_childPanes!=null) return _childPanes;
    
    // Create list of QueryPanes for DataBox queries
    _childPanes = new ArrayList();
    // The children follow the DataBox's query order, and each pane comes from the per-query cache,
    // so a query keeps the same pane until refresh() clears the cache.
    for(RMDBoxQuery query : getDataBox().getQueries())
        _childPanes.add(getQueryPane(query));
    // The list is built once and reused until refresh() sets it back to null.
    return _childPanes;
}

/**
 * Returns the QueryPane for a given Query.
 */
public RMDBoxQueryPane getQueryPane(Object aQuery)
{
    // Get DatasetPane
    RMDBoxQueryPane datasetPane = _queryPanes.get(aQuery);
    
    // If not found, create and put
    if(datasetPane==null)
        setQueryPane(aQuery, datasetPane  = new RMDBoxQueryPane(this, (RMDBoxQuery)aQuery));
        
    // Return 
    return datasetPane;
}

/**
 * Sets the QueryPane for a given Query.
 */
public void setQueryPane(Object aDataset, RMDBoxQueryPane aDatasetPane)
{
    // A null pane removes the mapping, so the next getQueryPane() call for that query creates a
    // new pane.
    if(aDatasetPane==null)
        _queryPanes.remove(aDataset);
    else _queryPanes.put(aDataset, aDatasetPane);
}

/**
 * Returns the name of this entry.
 */
public String getName()  { return "Queries"; }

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
public Object getEntryParent()  { return getSitePane(); }

/**
 * Returns the number of children.
 */
public int getEntryChildCount()  { return getChildPanes().size(); }

/**
 * Returns the child at given index.
 */
public Object getEntryChild(int anIndex)  { return getChildPanes().get(anIndex); }

/**
 * Returns the entry string.
 */
public String getEntryString()  { return "Datasets"; }

/**
 * Returns the entry image.
 */
public Icon getEntryIcon()  { return null; }

/**
 * Called when an entry is installed (or removed) in a DataPane. 
 */
public void entryPaneInstalled(RMDataBoxPane aDataBoxPane)  { }

/**
 * Called when an entry is installed (or removed) in a DataPane. 
 */
public void entryPaneRemoved(RMDataBoxPane aDataBoxPane)  { }

/**
 * Removes the entry.
 */
public void removeEntry(RMDataBoxPane aDataBoxPane)  { }

/**
 * Renames the entry.
 */
public boolean renameEntry(RMDataBoxPane aDataBoxPane, String aName)  { return false; }

/**
 * Returns the selected Query.
 */
public RMDBoxQuery getSelectedQuery()
{
    RMDBoxQueryPane pane = getDataBoxPane().getSelectedEntry(RMDBoxQueryPane.class);
    // Null when nothing is selected or the selected entry is not a query pane.
    return pane!=null? pane.getQuery() : null;
}

/**
 * Refreshes content.
 */
public void refresh()
{
    // Both caches must be cleared together. Clearing only _childPanes would rebuild the list from
    // old cached panes, and the map would keep panes for queries that no longer exist.
    _queryPanes.clear();
    _childPanes = null;
}

/**
 * Returns the UI panel.
 */
public RJPanel getUI()
{
    // If UI already set, just return it
    if(_ui!=null) return _ui;

    // Create UI and set the console database from the DataBox data source
    _ui = Ribs.getSwing(this);
    // This lookup only works after Ribs.getSwing() has built the panel. The console gets a
    // database only for DBDataSource or RMGAEDataSource sources; any other data source leaves it
    // without one.
    _consoleText = (DBSQLConsole)_ui.get("ConsoleText");
    if(getDataBox().getDataSource() instanceof DBDataSource)
        _consoleText.setDatabase(((DBDataSource)getDataBox().getDataSource()).getDatabase());
    else if(getDataBox().getDataSource() instanceof RMGAEDataSource)
        _consoleText.setDatabase(((RMGAEDataSource)getDataBox().getDataSource()).getDBDataSource().getDatabase());
    
    // Return
    return _ui;
}

/**
 * Handle UI panel controls.
 */
@SuppressWarnings("unchecked")
public void respondUI(Object anObj)
{
    // Handle NewDatasetMenuItem
    if(getUI().equals(anObj, "NewDatasetMenuItem")) {
        
        // Get Dataset source
        RJOptionPane newDatasetPane = new RJOptionPane("New Dataset Panel");
        String options[] = { "From Scratch", "From Existing Entity", "From Parameterized URL" };
        newDatasetPane.addRadioButtons("Source", options, "From Scratch");
        Map newDatasetInput = newDatasetPane.showOptionPane(_ui);
        // A null result means the dialog was cancelled; this returns before Ribs.reset().
        if(newDatasetInput==null) return;
        
        // Handle from scratch
        if(newDatasetInput.get("Source").equals("From Scratch")) {
            
            // Get/show table editor
            RMTableEditor tableEditor = new RMTableEditor(null, null);
            if(tableEditor.showTableBox()!=null) { // If editor result wasn't canceled

                // Create Entity from result and initialize Query
                RMEntity entity = getDataBox().createEntity(tableEditor.getEntity());
                // The query's entity is looked up in the schema by name, so the query holds the
                // schema's instance rather than the object createEntity() returned.
                RMDBoxQuery query = new RMDBoxQuery(entity.getName());
                query.setEntity(getDataBox().getSchema().getEntity(entity.getName()));
                getDataBox().addQuery(query);
                // Save the query info file first, then clear the pane caches so the new query
                // shows up as a child, then select its pane.
                query.saveQueryInfoFile();
                refresh();
                getDataBoxPane().setSelectedEntry(getQueryPane(query));
            }
        }
        
        // Handle from existing Entity
        else if(newDatasetInput.get("Source").equals("From Existing Entity")) {
        
            // Get list of entity names and prompt for entity to use with Dataset
            String entityNames[] = new String[getDataBox().getSchema().getEntityCount()]; 
            for(int i=0;i<entityNames.length;i++) entityNames[i] = getDataBox().getSchema().getEntity(i).getName();
            if(entityNames.length==0) { JOptionPane.showMessageDialog(_ui, "The DataBox has no entities yet."); return; }
            RJOptionPane newQueryPane = new RJOptionPane("New Dataset Panel");
            newQueryPane.addTextField("Dataset Name", "Untitled");
            // The first entity is the default choice.
            newQueryPane.addComboBox("Entity Name", entityNames, entityNames[0]);
            // Null when cancelled; nothing is created in that case.
            Map <String,String> input = newQueryPane.showOptionPane(_ui);
            if(input!=null) {
                RMDBoxQuery query = new RMDBoxQuery(input.get("Dataset Name"));
                query.setEntity(getDataBox().getEntity(input.get("Entity Name")));
                getDataBox().addQuery(query);
                query.saveQueryInfoFile(); 
                refresh();
                getDataBoxPane().setSelectedEntry(getQueryPane(query));
            }
        }
    }
    
    // Handle EditEntryMenuItem
    if(_ui.equals(anObj, "EditEntryMenuItem")) {
        
        // Get selected Dataset
        RMDBoxQueryPane selectedPane = getDataBoxPane().getSelectedEntry(RMDBoxQueryPane.class);
        // With no query selected this returns without running Ribs.reset().
        if(selectedPane==null) return;
        RMDBoxQuery dataset = selectedPane.getQuery();

        // Get selected Dataset entity and entity rows
        RMEntity datasetEntity = dataset.getEntity();
        // The double cast through the raw List lets the rows be edited as Maps. All of the
        // entity's properties are fetched.
        List<Map> entityRows = (List<Map>)(List)dataset.getDataSource().getRows(datasetEntity.getProperties(), null);
        
        // Show table editor for entity
        RMTableEditor tableEditor = new RMTableEditor(datasetEntity, entityRows);
        if(tableEditor.showTableBox()!=null) {

            // Create new Entity for result and save rows
            RMEntity entity = getDataBox().createEntity(tableEditor.getEntity());
            // Every edited map becomes a new row of the new entity. The rows are inserted one by
            // one and then saved in a single call.
            for(Map map : tableEditor.getEntityMaps()) {
                RMRow row = new RMRow(entity); row.putAll(map); getDataBox().insertRow(row); }
            getDataBox().saveRowsImmediately();
            
            // Reset all the Datasets that use Entity to the new Entity and delete old entity.
            if(!entity.getName().equals(datasetEntity.getName())) {
                for(RMDBoxQuery ds : getDataBox().getQueries())
                    if(ds.getEntity()==datasetEntity) {
                        ds.setEntity(entity);
                        ds.saveQueryInfoFile();
                    }
                getDataBox().deleteEntity(datasetEntity);
            }
                
            // Refresh and set selected Dataset
            getDataBox().refresh();
            // After the DataBox refresh, the query is looked up again by name instead of reusing
            // the earlier object.
            getDataBoxPane().setSelectedEntry(getQueryPane(getDataBox().getQuery(dataset.getName())));
        }
    }
    
    // Reset UI
    Ribs.reset(this);
}

/**
 * Shows a panel to remove the currently selected query.
 */
public void showRemoveQueryPanel()
{
    // Does nothing when no query pane is selected.
    RMDBoxQueryPane queryPane = getDataBoxPane().getSelectedEntry(RMDBoxQueryPane.class); if(queryPane==null) return;
    int option = JOptionPane.showConfirmDialog(getUI(), "Are you sure you want to remove dataset?");
    if(option==JOptionPane.OK_OPTION) {
    
        int index = RMListUtils.indexOfId(getDataBox().getQueries(), queryPane.getQuery());
        // When the last query is removed, the index steps back so the previous pane gets selected.
        // For example, with 3 queries, removing index 2 selects index 1. Removing the only query
        // gives -1, which selects this Queries entry.
        if(index==getDataBox().getQueryCount()-1) index--;
        
        // The query is removed by deleting its info file and then refreshing the DataBox.
        getDataBox().deleteFile(queryPane.getQuery().getQueryInfoFile());
        getDataBox().refresh();
        getDataBoxPane().setSelectedEntry(index>=0? (RMDataBoxPane.Entry)getChildPanes().get(index) : this);
    }
}

}
