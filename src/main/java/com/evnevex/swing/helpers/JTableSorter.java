package com.evnevex.swing.helpers;

import com.evnevex.archiver.RXElement;
import com.evnevex.base.RMSort;
import com.evnevex.binder.RMBinder;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Arrays;

import javax.swing.JTable;
import javax.swing.event.TableModelEvent;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableModel;

/**
 * A table model wrapper that sorts a bound table when its header is clicked: the binder of the wrapped values model
 * gets a sort by the clicked column's key (a second click reverses it), so table rows and binder selection stay in
 * the same order.
 */
public class JTableSorter extends AbstractTableModel {

    // The wrapped model
    TableModel      _model;
    
    // The key and order of the last sort
    String          _sortKey;
    boolean         _descending;

    /**
     * Creates a sorter for the given model, sorting on clicks in the given header (may be null).
     */
    public JTableSorter(TableModel aModel, JTableHeader aHeader)
    {
        _model = aModel;
        _model.addTableModelListener(e -> fireTableChanged(new TableModelEvent(this, e.getFirstRow(), e.getLastRow(),
            e.getColumn(), e.getType())));
        if(aHeader!=null && !Arrays.stream(aHeader.getMouseListeners()).anyMatch(l -> l instanceof HeaderListener))
            aHeader.addMouseListener(new HeaderListener());
    }

    /** Returns the wrapped model. */
    public TableModel getTableModel()  { return _model; }

    /** Returns the row count. */
    public int getRowCount()  { return _model.getRowCount(); }

    /** Returns the column count. */
    public int getColumnCount()  { return _model.getColumnCount(); }

    /** Returns the column name. */
    public String getColumnName(int aColumn)  { return _model.getColumnName(aColumn); }

    /** Returns the value at a cell. */
    public Object getValueAt(int aRow, int aColumn)  { return _model.getValueAt(aRow, aColumn); }

    /**
     * Sorts the binder of the wrapped values model by the given key (reversing a sort by the same key).
     */
    void sort(String aKey)
    {
        TableModel model = _model instanceof JTableFilter? ((JTableFilter)_model).getTableModel() : _model;
        if(!(model instanceof JTableHpr.ValuesBindingModel) || aKey==null) return;
        RMBinder binder = ((JTableHpr.ValuesBindingModel)model).getBinder(); if(binder==null) return;
        _descending = aKey.equals(_sortKey) && !_descending; _sortKey = aKey;
        RXElement sortXML = new RXElement("sort").add("key", aKey).add("order", _descending? "descending" : "ascending");
        binder.setSort(new RMSort().fromXML(null, sortXML, null));
        binder.refreshObjectsImmediately(true);
        binder.refreshBindings();
    }

    /**
     * Sorts the table's sorter by the key of the clicked column.
     */
    static class HeaderListener extends MouseAdapter {
        public void mouseClicked(MouseEvent anEvent)
        {
            JTableHeader header = (JTableHeader)anEvent.getSource(); JTable table = header.getTable();
            int column = header.columnAtPoint(anEvent.getPoint());
            if(column>=0 && table.getModel() instanceof JTableSorter)
                ((JTableSorter)table.getModel()).sort((String)table.getColumnModel().getColumn(column).getIdentifier());
        }
    }
}
