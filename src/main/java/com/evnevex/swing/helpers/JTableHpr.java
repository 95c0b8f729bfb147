package com.evnevex.swing.helpers;

import com.evnevex.archiver.RXArchiver;
import com.evnevex.archiver.RXElement;
import com.evnevex.base.RMAWTUtils;
import com.evnevex.base.RMUtils;
import com.evnevex.binder.RMBinder;
import com.evnevex.binder.RMBinding;
import com.evnevex.swing.RJPanel;
import com.evnevex.swing.Ribs;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.util.Collections;
import java.util.List;

import javax.swing.DefaultListSelectionModel;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;
import javax.swing.text.JTextComponent;

/**
 * Ribs Helper for JTables.
 */
public class JTableHpr extends JComponentHpr {

    /**
     * Override to get better sample table.
     */
    public void initInstance(Object anObj)
    {
        // Do normal version
        super.initInstance(anObj); JTable table = (JTable)anObj;
        
        // Set selection mode
        table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        
        // Create ListSelectionListener for JTable rows/columns
        ListSelectionListener listener = new ListSelectionListener() { public void valueChanged(ListSelectionEvent anEvent) { JTableHpr.this.sendAspectChange(table, "SelectedRow", null); }};
        
        // Add listeners to the models
        table.getSelectionModel().addListSelectionListener(listener);
        table.getColumnModel().getSelectionModel().addListSelectionListener(listener);
        
        // Set sample model
        if(Ribs.isLoadingRibsDocument() || Ribs.isTestingRibsDocument())
            table.setModel(new SampleModel());
    }
    
    /**
     * Adds a column with the given header, bindKey, index and width.
     */
    public TableColumn addColumn(JTable aTable, String aHeader, String aBindKey, int anIndex, int aWidth)
    {
        TableColumn column = new TableColumn();
        column.setHeaderValue(aHeader);
        column.setIdentifier(aBindKey);
        column.setModelIndex(anIndex);
        column.setWidth(aWidth);
        aTable.addColumn(column);
        aTable.setAutoCreateColumnsFromModel(false);
        return column;
    }
    
    /**
     * Adds columns for given set of keys.
     */
    public void addColumns(JTable aTable, List <String> theKeys)
    {
        for(String key : theKeys) addColumn(aTable, key, key, aTable.getColumnCount(), 75);
    }
    
    /**
     * Removes all columns.
     */
    public void removeColumns(JTable aTable)
    {
        for(int i = aTable.getColumnCount()-1; i>=0; i--) aTable.removeColumn(aTable.getColumnModel().getColumn(i));
    }
    
    /**
     * Override to forward selection changes to JTable.
     */
    public void bindingBinderSelectionChanged(Object anObj, RMBinding aBinding)
    {
        if(aBinding.getAspect().equals("Values")) return;
        super.bindingBinderSelectionChanged(anObj, aBinding);
    }

    /**
     * Returns the JTable Model for a given binding and table.
     */
    public AbstractTableModel getModel(RMBinding aBinding, JTable aTable)
    {
        // Create ValuesBindingModel
        AbstractTableModel model = new ValuesBindingModel(aBinding);
        
        // Get UI that contains JTable
        RJPanel ui = getOwnerUI(aTable);
        
        // Get {Name}FilterText field and if found create filtering wrapper for model
        JComponent filterText = ui==null? null : ui.getComponent(aTable.getName() + "FilterText");
        if(filterText instanceof JTextComponent)
            model = new JTableFilter(model, (JTextComponent)filterText);
        
        // Create sorting wrapper for model
        model = new JTableSorter(model, aTable.getTableHeader());
        
        // Return model
        return model;
    }

    /**
     * Returns the autoresize mode String.
     */
    public String getAutoResizeModeString(JTable aTable)
    {
        switch(aTable.getAutoResizeMode()) {
            case JTable.AUTO_RESIZE_ALL_COLUMNS: return "all";
            case JTable.AUTO_RESIZE_LAST_COLUMN: return "last";
            case JTable.AUTO_RESIZE_NEXT_COLUMN: return "next";
            case JTable.AUTO_RESIZE_OFF: return "off";
            case JTable.AUTO_RESIZE_SUBSEQUENT_COLUMNS: return "subsequent";
        }
        return null;
    }

    /**
     * Sets the autoresize mode String.
     */
    public void setAutoResizeModeString(JTable aTable, String aString)
    {
        if(aString.equals("subsequent")) aTable.setAutoResizeMode(JTable.AUTO_RESIZE_SUBSEQUENT_COLUMNS);
        else if(aString.equals("next")) aTable.setAutoResizeMode(JTable.AUTO_RESIZE_NEXT_COLUMN);
        else if(aString.equals("all")) aTable.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
        else if(aString.equals("last")) aTable.setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);
        else if(aString.equals("off")) aTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
    }

    /**
     * Returns the selection mode String.
     */
    public String getSelectionModeString(JTable aTable)
    {
        switch(aTable.getSelectionModel().getSelectionMode()) {
            case ListSelectionModel.SINGLE_SELECTION: return "single";
            case ListSelectionModel.SINGLE_INTERVAL_SELECTION: return "single-interval";
            case ListSelectionModel.MULTIPLE_INTERVAL_SELECTION: return "multiple-interval";
            default: return null;
        }
    }
    
    /**
     * Sets the selection mode string.
     */
    public void setSelectionModeString(JTable aTable, String aString)
    {
        if(aString.equals("single")) aTable.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        else if(aString.equals("single-interval")) aTable.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);
        else if(aString.equals("multiple-interval")) aTable.getSelectionModel().setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
    }

    /**
     * Sets the preferred width of each column to fit its header and cell contents.
     */
    public static void setColumnWidths(JTable aTable)
    {
        for(int i = 0; i<aTable.getColumnCount(); i++) { TableColumn column = aTable.getColumnModel().getColumn(i);
            TableCellRenderer renderer = column.getHeaderRenderer()!=null? column.getHeaderRenderer() :
                aTable.getTableHeader()!=null? aTable.getTableHeader().getDefaultRenderer() : null;
            int width = renderer==null? 0 :
                renderer.getTableCellRendererComponent(aTable, column.getHeaderValue(), false, false, -1, i).getPreferredSize().width;
            for(int row = 0, rowMax = Math.min(aTable.getRowCount(), 100); row<rowMax; row++)
                width = Math.max(width, aTable.prepareRenderer(aTable.getCellRenderer(row, i), row, i).getPreferredSize().width);
            column.setPreferredWidth(width + 2*aTable.getIntercellSpacing().width + 6);
        }
    }

    /**
     * Utility method to scroll a given cell to visible.
     */
    public static void scrollCellToVisible(JTable aTable, int aRow, int aColumn)
    {
        int row = aRow>=0? aRow : aTable.getSelectedRow();
        int column = aColumn>=0? aColumn : aTable.getSelectedColumn();
        Rectangle rect = aTable.getCellRect(row, column, false);
        aTable.scrollRectToVisible(rect);
    }
    
    /**
     * Returns the aspects supported by this widget (Values, SelectedRow, ColumnKeys).
     */
    protected void getAspects(Object anObj, List <String> aList)
    {
        Collections.addAll(aList, "Values", "SelectedRow", "ColumnKeys");
        super.getAspects(anObj, aList);
    }
    
    /**
     * Returns the value for a given aspect (Value, SelectedIndex).
     */
    public Object getValue(Object anObj, String anAspect)
    {
        JTable table = (JTable)anObj;
        if(anAspect.equals("Value")) return table.getSelectedRow()<0 || table.getSelectedColumn()<0? null : // no selected cell
            table.getValueAt(table.getSelectedRow(), table.getSelectedColumn());
        if(anAspect.equals("SelectedIndex")) return table.getSelectedRow();
        return super.getValue(anObj, anAspect);
    }
    
    /**
     * Sets the selected index.
     */
    public void setValue(Object anObj, String anAspect, Object aValue)
    {
        JTable table = (JTable)anObj;
        if(anAspect.equals("SelectedIndex")) {
            
            // If input value is int
            int index = aValue==null? -1 : RMUtils.intValue(aValue);

            // Select row
            boolean old = Ribs.setSendActionDisabled(true);
            if(index>=0)
                table.setRowSelectionInterval(index, index);
            else table.clearSelection();
            Ribs.setSendActionDisabled(old);
        }
        
        else if(anAspect.equals("ColumnKeys")) {
            
            // Remove previous columns
            removeColumns(table);
            
            // If value is list, add columns
            if(aValue instanceof List)
                addColumns(table, (List)aValue);
        }
        
        // Normal version
        else super.setValue(anObj, anAspect, aValue);
    }
    
    /**
     * Implementation of setValue for binding.
     */
    public void setValue(Object anObj, RMBinding aBinding)
    {
        // Get widget
        JTable table = (JTable)anObj;
        
        // If Values aspect, update table model
        if(aBinding.getAspect().equals("Values")) {
            
            // Disable actions
            boolean old = Ribs.setSendActionDisabled(true);
            
            // Check to see if current model is ValuesBindingModel
            TableModel model = table.getModel();
            if(model instanceof JTableSorter) model = ((JTableSorter)model).getTableModel();
            if(model instanceof JTableFilter) model = ((JTableFilter)model).getTableModel();
            if(!(model instanceof ValuesBindingModel)) {
                
                // Set table model to values binding model
                table.setModel(getModel(aBinding, table));
            }
            
            // If model hasn't changed, just trigger data change
            else {
                ListSelectionModel selectionModel = table.getSelectionModel();
                table.setSelectionModel(new DefaultListSelectionModel());
                ((AbstractTableModel)model).fireTableDataChanged();
                table.setSelectionModel(selectionModel);
            }
                
            // Set ListSelectionModel
            if(table.getSelectionModel()!=aBinding.getBinder().getListSelectionModel())
                table.setSelectionModel(aBinding.getBinder().getListSelectionModel());
                
            // Re-enable actions
            Ribs.setSendActionDisabled(old);
        }
        else super.setValue(anObj, aBinding);
    }
    
    /**
     * Archives the JTable properties.
     */
    public RXElement toXMLSwing(JComponent aComponent, RXArchiver anArchiver, Object anOwner)
    {
        // Do normal version
        RXElement e = super.toXMLSwing(aComponent, anArchiver, anOwner); e.setName("jtable");
        JTable table = (JTable)aComponent;
        
        // Archive AutoResizeMode
        if(table.getAutoResizeMode()!=JTable.AUTO_RESIZE_SUBSEQUENT_COLUMNS)
            e.add("auto-resize-mode", getAutoResizeModeString(table));
        
        // Archive RowSelectionAllowed, ColumnSelectionAllowed
        if(!table.getRowSelectionAllowed()) e.add("row-selection-allowed", table.getRowSelectionAllowed());
        if(table.getColumnSelectionAllowed()) e.add("column-selection-allowed", table.getColumnSelectionAllowed());
        
        // Archive ShowHeader
        if(table.getTableHeader()==null) e.add("show-header", false);
        
        // GridColor: white
        if(!table.getGridColor().equals(Color.white)) e.add("grid-color", RMAWTUtils.toStringColor(table.getGridColor()));
        
        // ShowHorizontalLines: true
        if(table.getShowHorizontalLines()) e.add("show-horizontal-lines", table.getShowHorizontalLines());
        
        // ShowVerticalLines: true
        if(table.getShowVerticalLines()) e.add("show-vertical-lines", table.getShowVerticalLines());
        
        // RowHeight: 16
        if(table.getRowHeight()!=16) e.add("row-height", table.getRowHeight());
        
        // Spacing: (1,1)
        Dimension spacing = table.getIntercellSpacing();
        if(spacing.width!=1) e.add("spacing-x", spacing.width);
        if(spacing.height!=1) e.add("spacing-y", spacing.height);
        
        // DragEnabled: false
        if(table.getDragEnabled()) e.add("drag-enabled", table.getDragEnabled());
        
        // SelectionMode: single
        if(table.getSelectionModel().getSelectionMode()!=ListSelectionModel.SINGLE_SELECTION)
            e.add("selection", getSelectionModeString(table));
    
         // Get ColumnModel
        TableColumnModel columnModel = table.getColumnModel();
        
        // If table not set to auto create columns from model, archive all columns
        if(!table.getAutoCreateColumnsFromModel()) {
            int i, iMax = table.getColumnCount();
            for(i=0; i<iMax; i++) {
                TableColumn column = columnModel.getColumn(i);
                RXElement cxml = toXMLSwing(column, anArchiver, i);
                e.add(cxml);
            }
        }
        
        // Return XML
        return e;
    }
    
    /**
     * Returns the table column as XML.
     */
    public RXElement toXMLSwing(TableColumn aColumn, RXArchiver anArchiver, int anIndex)
    {
        // Create XML element
        RXElement cxml = new RXElement("column");
        
        // Archive HeaderValue
        if(aColumn.getHeaderValue() instanceof String)
            cxml.add("header", (String)aColumn.getHeaderValue());
            
        // Archive IdentifierKey (Bind Key)
        if(aColumn.getIdentifier() instanceof String && aColumn.getIdentifier()!=aColumn.getHeaderValue())
            cxml.add("bind-key", (String)aColumn.getIdentifier());
            
        // Archive ModelIndex
        if(aColumn.getModelIndex()!=anIndex) cxml.add("index", aColumn.getModelIndex());
        
        // Archive Width, MinWidth, MaxWidth, PreferredWidth, IsResizable
        if(aColumn.getWidth()!=75) cxml.add("width", aColumn.getWidth());
        if(aColumn.getMinWidth()!=15) cxml.add("min-width", aColumn.getMinWidth());
        if(aColumn.getMaxWidth()!=Integer.MAX_VALUE) cxml.add("max-width", aColumn.getMaxWidth());
        if(aColumn.getPreferredWidth()!=75) cxml.add("pref-width", aColumn.getPreferredWidth());
        if(!aColumn.getResizable()) cxml.add("resizable", false);
        
        // Return XML
        return cxml;
    }
            
    /**
     * Read method for JTable - unarchive special table and column customization
     */
    public JComponent fromXMLSwing(JComponent aComponent, RXArchiver anArchiver, RXElement anElement, Object anOwner)
    {
        // Do normal version
        JComponent component = super.fromXMLSwing(aComponent, anArchiver, anElement, anOwner); JTable table = (JTable)component;
        
        // Unarchive special table setup
        
        // AutoResizeMode  ("subsequent")
        if(anElement.hasAttribute("auto-resize-mode"))
            setAutoResizeModeString(table, anElement.getAttributeValue("auto-resize-mode"));
        
        // RowSelectionAllowed (true), ColumnSelectionAllowed (default false)
        table.setRowSelectionAllowed(anElement.getAttributeBoolValue("row-selection-allowed", true));
        table.setColumnSelectionAllowed(anElement.getAttributeBoolValue("column-selection-allowed", false));
        
        // ShowHeader
        if(anElement.hasAttribute("show-header") && !anElement.getAttributeBoolValue("show-header"))
            table.setTableHeader(null);
        
        // GridColor (white)
        String gridColor = anElement.getAttributeValue("grid-color");
        if(gridColor!=null) table.setGridColor(RMAWTUtils.fromStringColor(gridColor));
            
        // ShowHorizontalLines (false)
        table.setShowHorizontalLines(anElement.getAttributeBoolValue("show-horizontal-lines", false));
        
        // ShowVerticalLines (false)
        table.setShowVerticalLines(anElement.getAttributeBoolValue("show-vertical-lines", false));
        
        // RowHeight (16)
        table.setRowHeight(anElement.getAttributeIntValue("row-height", 16));
        
        // Spacing: (1,1)
        int spacingX = anElement.getAttributeIntValue("spacing-x", 1);
        int spacingY = anElement.getAttributeIntValue("spacing-y", 1);
        if(spacingX!=1 || spacingY!=1) table.setIntercellSpacing(new Dimension(spacingX, spacingY));
        
        // DragEnabled: false
        if(anElement.getAttributeBoolValue("drag-enabled", false)) table.setDragEnabled(true);
        
        // SelectionMode: single
        if(anElement.hasAttribute("selection")) setSelectionModeString(table, anElement.getAttributeValue("selection"));
        
        // If there are column elements, remove all current columns
        if(anElement.get("column")!=null)
            while(table.getColumnModel().getColumnCount()>0)
                table.getColumnModel().removeColumn(table.getColumnModel().getColumn(0));
            
        // Unarchive columns
        for(int i=anElement.indexOf("column"); i>=0; i=anElement.indexOf("column", i+1)) {
            
            // Get next column element
            RXElement cxml = anElement.get(i);
            
            // Create table column
            TableColumn column = new TableColumn();
            
            // Do basic column unarchval
            column = fromXMLSwing(column, anArchiver, cxml, table);
            table.addColumn(column);
            table.setAutoCreateColumnsFromModel(false);
        }
        
        // Return component
        return component;
    }

    /**
     * Returns a table column initialized from the given XML setup.
     */
    public TableColumn fromXMLSwing(TableColumn aColumn, RXArchiver anArchiver, RXElement anElement, Object anOwner)
    {
        // Get Ribs JTable of TableColumn
        JTable table = (JTable)anOwner;
        
        // Unarchive header
        if(anElement.hasAttribute("header")) aColumn.setHeaderValue(anElement.getAttributeValue("header"));
        
        // Unarchive bind-key
        if(anElement.hasAttribute("bind-key")) aColumn.setIdentifier(anElement.getAttributeValue("bind-key"));
        
        // Unarchive model-index
        if(anElement.hasAttribute("index")) aColumn.setModelIndex(anElement.getAttributeIntValue("index"));
        else aColumn.setModelIndex(table.getColumnCount());
        
        // Unarchive Width, MinWidth, MaxWidth, PreferredWidth, Resizable
        if(anElement.hasAttribute("width")) aColumn.setWidth(anElement.getAttributeIntValue("width"));
        if(anElement.hasAttribute("min-width")) aColumn.setMinWidth(anElement.getAttributeIntValue("min-width"));
        if(anElement.hasAttribute("max-width")) aColumn.setMaxWidth(anElement.getAttributeIntValue("max-width"));
        if(anElement.hasAttribute("pref-width")) aColumn.setPreferredWidth(anElement.getAttributeIntValue("pref-width"));
        if(anElement.hasAttribute("resizable")) aColumn.setResizable(anElement.getAttributeBoolValue("resizable"));
        
        // Return the column
        return aColumn;
    }
    
    /**
     * A table model that loads values from the binding's binder.
     */
    public static class ValuesBindingModel extends AbstractTableModel {
        RMBinding _binding;

    /**
     * Creates a ValuesBindingModel.
     */
    public ValuesBindingModel(RMBinding aBinding)  { _binding = aBinding; }

    /**
     * Returns the table the model belongs to.
     */
    public JTable getTable()  { return (JTable)_binding.getWidget(); }

    /**
     * Returns the binder.
     */
    public RMBinder getBinder()  { return _binding.getBinder(); }

    /**
     * Returns the column count.
     */
    public int getColumnCount()  { return getTable().getColumnCount(); }

    public int getRowCount()  { return getBinder()!=null? getBinder().getObjectCount() : 0; }
    
    public Object getValueAt(int aRow, int aColumn) 
    {
        Object object = getBinder().getObject(aRow);
        TableColumn column = getTable().getColumnModel().getColumn(aColumn);
        String key = (String)column.getIdentifier();
        return getBinder().getObjectValue(object, key);
    }
}

    /**
     * A sample table model.
     */
    public static class SampleModel extends javax.swing.table.AbstractTableModel  {

    int _columnCount = 2;
    
    /**
     * Returns the column count.
     */
    public int getColumnCount()  { return _columnCount; }
    
    /**
     * Sets the column count.
     */
    public void setColumnCount(int aValue)  { _columnCount = aValue; }
    
    /**
     * Return column name.
     */
    public String getColumnName(int col)  { return (col==0) ? "Row" : "City"; }

    /**
     * Returns the row count.
     */
    public int getRowCount()  { return 10; }
    
    /**
     * Return the value at a cell.
     */
    public Object getValueAt(int row, int col)
    {
        if(col==0) return new Integer(row+1);
        switch(row) {
            case 0: return "San Francisco";
            case 1: return "New York";
            case 2: return "Dallas";
            case 3: return "Chicago";
            case 4: return "Atlanta";
            case 5: return "Los Angeles";
            case 6: return "Miami";
            case 7: return "Redwood City";
            case 8: return "Washington, DC";
            case 9: return "Seattle";
        }
        return null;
    }
}
    
}
