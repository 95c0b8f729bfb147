package com.evnevex.databox;

import com.evnevex.base.RMKey;
import com.evnevex.base.RMMapUtils;
import com.evnevex.base.RMObject;
import com.evnevex.binder.RMBinder;
import com.evnevex.binder.RMBinding;
import com.evnevex.binder.RMListSelectionModel;
import com.evnevex.datasource.RMCondition;
import com.evnevex.datasource.RMEntity;
import com.evnevex.datasource.RMProperty;
import com.evnevex.swing.RJPanel;
import com.evnevex.swing.RMSwingUtils;
import com.evnevex.swing.Ribs;
import com.evnevex.swing.helpers.JListHpr;
import com.evnevex.swing.helpers.JTableHpr;

import java.awt.Color;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.Icon;
import javax.swing.JList;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

/**
 * Manages display of a Query.
 */
public class RMDBoxQueryPane extends RMObject implements RMDataBoxPane.Entry {

    // The parent QueriesPane
    RMDBoxQueryPanes          _queriesPane;
    
    // The query
    RMDBoxQuery             _query;

    // The UI
    RJPanel             _ui;

    // The rows table
    JTable                      _rowsTable;

    // The table icon
    static Icon                 _tableIcon = Ribs.getIcon("Table.png", RMDBoxQueryPane.class);
    
/**
 * Creates a new query pane for given parent and query.
 */
public RMDBoxQueryPane(RMDBoxQueryPanes aQueriesPane, RMDBoxQuery aQuery)
{
    // No UI is built here; getUI() creates it on first call.
    _queriesPane = aQueriesPane;
    _query = aQuery;
}

/**
 * Returns the parent QueriesPane.
 */
public RMDBoxQueryPanes getQueriesPane()   { return _queriesPane; }

/**
 * Returns the data box pane.
 */
public RMDataBoxPane getDataBoxPane()   { return getQueriesPane().getDataBoxPane(); }

/**
 * Returns the parent data box.
 */
public RMDataBox getDataBox()  { return getQueriesPane().getDataBox(); }

/**
 * Returns the query being shown.
 */
public RMDBoxQuery getQuery()  { return _query; }

/**
 * Returns the data row count.
 */
public int getRecordCount()  { return getQuery()!=null? getQuery().getRowBinder().getObjectCount() : 0; }

/**
 * Returns the selected data row index.
 */
public int getSelectedRecordIndex()  { return getQuery()!=null? getQuery().getRowBinder().getSelectedIndex() : -1; }

/**
 * Sets the selected data row index.
 */
public void setSelectedRecordIndex(int anIndex)
{
    // Set index in query row binder.
    if(getQuery()!=null) {
        // The index is passed through unchecked. For example, RecordBack at index 0 passes -1.
        getQuery().getRowBinder().setSelectedIndex(anIndex);
        
        // Scroll to visible
        for(RMBinding binding : getQuery().getRowBinder().getBindings())
            if(binding.getWidget() instanceof JTable)
                JTableHpr.scrollCellToVisible((JTable)binding.getWidget(), -1, -1);
            else if(binding.getWidget() instanceof JList)
                JListHpr.scrollCellToVisible((JList)binding.getWidget(), -1);
    }
}

/**
 * Returns the current parameter value.
 */
public Object getParameterValue()
{
    // The value belongs to the parameter selected in ParametersBinder, or null when none is
    // selected. This builds the UI if needed.
    RMProperty parameter = (RMProperty)getUI().getBinder("ParametersBinder").getSelectedObject();
    return parameter!=null? getQuery().getParameterValues().get(parameter.getName()) : null;
}

/**
 * Sets the current parameter value.
 */
public void setParameterValue(Object aValue)
{
    RMProperty parameter = (RMProperty)getUI().getBinder("ParametersBinder").getSelectedObject();
    // Does nothing when no parameter is selected. Values are keyed by parameter name.
    if(parameter!=null) RMMapUtils.put(getQuery().getParameterValues(), parameter.getName(), aValue);
}

/**
 * Returns the name.
 */
public String getName()  { return getQuery().getName(); }

/**
 * Returns the path.
 */
public String getPath()  { return getQuery().getName(); }

/**
 * Returns the query pane.
 */
public RJPanel getEntryPane()  { return getUI(); }

/**
 * Returns the pane menu bar.
 */
public JMenuBar getEntryPaneMenuBar()  { return getQueriesPane().getEntryPaneMenuBar(); }

/**
 * Query entry - returns the parent QueriesPane.
 */
public Object getEntryParent()  { return getQueriesPane(); }

/**
 * Query entry - returns the child count - always -1 (no deep selection).
 */
public int getEntryChildCount()  { return -1; }

/**
 * Query entry - returns the child at the given index - always null, since no deep selection.
 */
public Object getEntryChild(int anIndex)  { return null; }

/**
 * Query entry - returns the string to be shown in tree view.
 */
public String getEntryString()  { return getName(); }

/**
 * Query entry - returns the icon to be shown in tree view.
 */
public Icon getEntryIcon()  { return _tableIcon; }

/**
 * Notification that query view pane was installed.
 */
public void entryPaneInstalled(RMDataBoxPane aDataBoxPane)
{
}

/**
 * Notification that query view pane was removed.
 */
public void entryPaneRemoved(RMDataBoxPane aDataBoxPane)
{
}

/**
 * Query entry - show panel to remove query.
 */
public void removeEntry(RMDataBoxPane aDataBoxPane)
{
    // Show the main QueriesPane's remove query panel
    getQueriesPane().showRemoveQueryPanel();
}

/**
 * Query entry - try to rename query.
 */
public boolean renameEntry(RMDataBoxPane aDataBoxPane, String aName)
{
    // If query with same name exists, just return false
    if(getDataBox().getQuery(aName)!=null) return false;
    
    // Save reference to query
    RMDBoxQuery query = getQuery();
    
    // Delete query info file
    query.getQueryInfoFile(true).delete();
    
    // Change name and save file
    query.setName(aName);
    // The old info file was deleted while the old name was still set. The save looks up by the new
    // name and creates that file.
    query.saveQueryInfoFile();
        
    // Refresh data box
    getDataBox().refresh();
    
    // Re-select entry
    getDataBoxPane().setSelectedEntry(getQueriesPane().getQueryPane(getDataBox().getQuery(query.getName())));
    
    // Return true for success
    return true;
}

/**
 * Returns the query ribs UI.
 */
public RJPanel getUI()
{
    // If UI already exists, just return it
    if(_ui!=null) return _ui;
    
    // Get UI and configure
    _ui = Ribs.getSwing(this);

    // Set icons for record forward/back buttons
    Polygon forward = new Polygon(new int[] { 4, 10, 4 }, new int[] { 5, 11, 17 }, 3);
    // Images are 14x22. The triangle spans x 4..10 and y 5..17, so it is centred vertically on y
    // 11 and points right.
    _ui.getButton("RecordForwardButton").setIcon(RMSwingUtils.getImageIcon(forward, Color.darkGray, 14, 22));
    Polygon back = new Polygon(new int[] { 10, 4, 10 }, new int[] { 5, 11, 17 }, 3);
    _ui.getButton("RecordBackButton").setIcon(RMSwingUtils.getImageIcon(back, Color.darkGray, 14, 22));
    
    // Set icons for record forward-all/back-all buttons
    GeneralPath backAll = new GeneralPath(back);
    // The back triangle moves from x 4..10 to 6..12, leaving a 2px gap after the bar at x 2..4 (y
    // 6..16).
    backAll.transform(AffineTransform.getTranslateInstance(2, 0));
    // Appended unconnected, so the bar stays a separate subpath from the triangle.
    backAll.append(new Rectangle(2, 6, 2, 10), false);
    _ui.getButton("RecordBackAllButton").setIcon(RMSwingUtils.getImageIcon(backAll, Color.darkGray, 14, 22));
    GeneralPath forwardAll = new GeneralPath(forward);
    // The forward triangle moves to x 2..8. The bar sits at x 10..12, leaving a 2px gap.
    forwardAll.transform(AffineTransform.getTranslateInstance(-2, 0));
    forwardAll.append(new Rectangle(10, 6, 2, 10), false);
    _ui.getButton("RecordForwardAllButton").setIcon(RMSwingUtils.getImageIcon(forwardAll, Color.darkGray, 14, 22));

    // Add binder for this pane
    _ui.addBinder(new RMBinder("PaneBinder", this));
    
    // Add Parameters binder
    _ui.addBinder(new RMBinder("ParametersBinder", RMListSelectionModel.SelectionMode.Single, false) {
        // This binder edits the query's parameter list directly. New parameters start as
        // "Untitled" of type String.
        @Override protected List getModelObjects() { return getQuery().getParameters(); }
        @Override protected Object createModelObject() { return new RMProperty("Untitled", RMProperty.Type.String); }
        @Override protected void addModelObject(Object anObj, int anIndex) { getQuery().addParameter((RMProperty)anObj); }
        @Override protected void removeModelObject(Object anObj) { getQuery().removeParameter((RMProperty)anObj); }});

    // Add items to parameters types combobox
    Object types[] = { RMProperty.Type.String, RMProperty.Type.Number, RMProperty.Type.Boolean,
        RMProperty.Type.Date };
    // Only these four types can be chosen for a parameter.
    _ui.getComboBox("ParameterTypeComboBox").setModel(new DefaultComboBoxModel(types));

    // Add Rows binder
    _ui.addBinder(_query.getRowBinder());
    
    // Get rows table, remove columns
    _rowsTable = _ui.getTable("Table");
    // Columns are removed from last to first, because each removal shifts later indices.
    for(int i=_rowsTable.getColumnCount()-1; i>=0; i--)
        _rowsTable.removeColumn(_rowsTable.getColumnModel().getColumn(i));
    
    // Get TableHelper
    JTableHpr helper = (JTableHpr)Ribs.getHelper(_rowsTable);

    // Add columns for properties of query entity
    for(RMProperty property : getQuery().getEntity().getProperties()) {
        // To-many properties get no column in the rows table.
        if(property.isToMany()) continue;
        // Each column is appended at the current count, so columns follow the entity's property
        // order.
        helper.addColumn(_rowsTable, property.getName(), property.getName(), _rowsTable.getColumnCount(), 0);
    }

    // Add binding for RowsTable to RowsBinder
    helper.addBinding(_rowsTable, new RMBinding(_rowsTable, "Values", _query.getRowBinder(), null));
    
    // Configure tableview after current event loop
    SwingUtilities.invokeLater(new Runnable() { public void run() { JTableHpr.setColumnWidths(_rowsTable); }});

    // Configure QueryBuilderPane
    RMQueryBuilderPane queryBuilderPane = (RMQueryBuilderPane)_ui.get("QueryBuilderPane");
    queryBuilderPane.setOwner(new RMQueryBuilderPane.Owner() {
    
        public List <? extends RMProperty> getProperties()
        {
            // The builder offers the data source's query parameters for the entity, not the
            // query's own parameter list.
            return getQuery().getDataSource().getQueryParameters(RMDBoxQueryPane.this.getQuery().getEntity());
        }
    
        public RMCondition getCondition()
        {
            return getQuery().getCondition();
        }
    
        public void setCondition(RMCondition aCondition)
        {
            // Going through the query's setCondition refreshes its rows.
            getQuery().setCondition(aCondition);
        }    
    });
    
    // Get main tab pane
    JTabbedPane tabbedPane = _ui.getTabbedPane("TabPane");

    // Add Attributes tab
    RMDBoxDatasetPaneTab tabPane = new RMDBoxDatasetPaneTab(this, null, getQuery().getEntity(), _query.getRowBinder());
    // The Attributes tab and every relation tab share the query's row binder, so they follow the
    // same selected record.
    tabbedPane.addTab("Attributes", tabPane);
    
    // Add relations tabs
    for(RMProperty relation : getQuery().getEntity().getRelations()) {
        RMEntity entity = relation.getRelationEntity();
        RMDBoxDatasetPaneTab relationPanel = new RMDBoxDatasetPaneTab(this, relation, entity, _query.getRowBinder());
        // Each relation tab is titled with the relation's standard name.
        tabbedPane.addTab(relation.getStandardName(), relationPanel); relationPanel.setOwner(this);
    }

    // Reset UI and return
    Ribs.reset(this);
    // _ui is already assigned, so resetUI, which uses _ui directly, works during this reset.
    return _ui;
}

/**
 * UI Resetter.
 */
public void resetUI()
{
    // The display is 1-based. Index 0 of 5 shows "1 of 5", no selection shows "0 of 5", and no
    // query shows "0 of 0".
    _ui.setValue("RecordText", (getSelectedRecordIndex()+1) + " of " + getRecordCount());
}

/**
 * UI Responder.
 */
public void respondUI(Object anObj)
{
    // Handle AddRecord
    if(_ui.equals(anObj, "AddRecordButton"))
        getQuery().getRowBinder().addObject();
    
    // Handle RemoveRecord
    if(_ui.equals(anObj, "RemoveRecordButton")) {
        // The default dialog offers Yes/No/Cancel. OK_OPTION has the same value as YES_OPTION, so
        // only Yes removes the record.
        int option = JOptionPane.showConfirmDialog(getUI(), "Are you sure you want to remove record?");
        if(option==JOptionPane.OK_OPTION)
            getQuery().getRowBinder().removeObject();
    }
    
    // Handle RecordBackAll
    if(_ui.equals(anObj, "RecordBackAllButton"))
        setSelectedRecordIndex(0);
        
    // Handle RecordBack
    if(_ui.equals(anObj, "RecordBackButton"))
        setSelectedRecordIndex(getSelectedRecordIndex()-1);
        
    // Handle RecordForwardButton
    if(_ui.equals(anObj, "RecordForwardButton"))
        setSelectedRecordIndex(getSelectedRecordIndex()+1);
        
    // Handle RecordForwardAll
    if(_ui.equals(anObj, "RecordForwardAllButton"))
        setSelectedRecordIndex(getRecordCount()-1);
    
    // Handle RecordText
    if(_ui.equals(anObj, "RecordText"))
        setSelectedRecordIndex(_ui.getIntValue(anObj)-1);
    
    // Handle Save button
    if(_ui.equals(anObj, "SaveButton"))
        getQuery().saveQueryInfoFile();
    
    // Handle Relations TabPane: Reset RowsTable columns
    if(RMKey.getValue(anObj, "Parent") instanceof RMDBoxDatasetPaneTab) {
        // Any event from a widget inside a dataset tab re-sizes the row table columns, deferred
        // until the current event is processed.
        SwingUtilities.invokeLater(new Runnable() { public void run() { JTableHpr.setColumnWidths(_rowsTable); }});
    }
        
    // Do Ribs reset in case UI changes are implied, then return
    Ribs.reset(this);
}

}
