package com.evnevex.swing.helpers;

import java.util.ArrayList;
import java.util.List;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;
import javax.swing.text.JTextComponent;

/**
 * A table model wrapper that shows only the rows of the wrapped model with a cell containing the text of a filter
 * text component (ignoring case); all rows while the text is empty.
 */
public class JTableFilter extends AbstractTableModel {

    // The wrapped model
    TableModel          _model;
    
    // The filter text component
    JTextComponent      _text;
    
    // The wrapped model's rows that are shown
    List<Integer>       _rows = new ArrayList();

    /**
     * Creates a filter of the given model by the text of the given component.
     */
    public JTableFilter(TableModel aModel, JTextComponent aText)
    {
        _model = aModel; _text = aText;
        _model.addTableModelListener(e -> filter());
        _text.getDocument().addDocumentListener(new DocumentListener() {
            public void insertUpdate(DocumentEvent e)  { filter(); }
            public void removeUpdate(DocumentEvent e)  { filter(); }
            public void changedUpdate(DocumentEvent e)  { filter(); } });
        filter();
    }

    /** Returns the wrapped model. */
    public TableModel getTableModel()  { return _model; }

    /**
     * Finds the rows that match the filter text and tells the listeners.
     */
    void filter()
    {
        String text = _text.getText().toLowerCase(); _rows.clear();
        for(int row=0, rowMax=_model.getRowCount(); row<rowMax; row++) { boolean match = text.length()==0;
            for(int col=0, colMax=_model.getColumnCount(); col<colMax && !match; col++) {
                Object value = _model.getValueAt(row, col);
                match = value!=null && value.toString().toLowerCase().contains(text); }
            if(match) _rows.add(row);
        }
        fireTableDataChanged();
    }

    /** Returns the number of shown rows. */
    public int getRowCount()  { return _rows.size(); }

    /** Returns the column count. */
    public int getColumnCount()  { return _model.getColumnCount(); }

    /** Returns the column name. */
    public String getColumnName(int aColumn)  { return _model.getColumnName(aColumn); }

    /** Returns the value at a cell of the shown rows. */
    public Object getValueAt(int aRow, int aColumn)  { return _model.getValueAt(_rows.get(aRow), aColumn); }
}
