package com.evnevex.swing.shape;

import com.evnevex.swing.RJPanel;
import com.evnevex.swing.Ribs;

import javax.swing.JTable;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * This RMShape subclass represents a Swing JTableColumn.
 */
public class JTableColumnShape extends JComponentShape {

    // The TableColumn
    TableColumn  _column;
    
/**
 * Creates a new JTableColumnShape.
 */
public JTableColumnShape(TableColumn aColumn)
{
    // The column is kept here as well as in the JTableColumn component, so getColumn() works
    // without going through the component.
    _column = aColumn;
    setComponent(new JTableColumn(aColumn));
}

/**
 * Returns the TableColumn.
 */
public TableColumn getColumn()  { return _column; }

/**
 * Returns the parent JTableShape.
 */
public JTableShape getTableShape()  { return (JTableShape)getParent(); }

/**
 * Returns the JTable for this TableColumnShape.
 */
public JTable getTable()  { return getTableShape().getTable(); }

/**
 * Returns the X of the given JTableColumn.
 */
public int getColumnX()
{
    JTable table = getTable();
    TableColumnModel columnModel = table.getColumnModel();
    int x = 0;
    // Sums the widths of the columns before this one in model order. For widths 50 and 80 ahead of
    // it, x is 130. If the column is not in the model, x is the width of all columns.
    for(int i=0, iMax=columnModel.getColumnCount(); i<iMax && columnModel.getColumn(i)!=_column; i++)
        x += columnModel.getColumn(i).getWidth();
    return x;
}

/**
 * Override to set column width.
 */
public void setWidth(float aWidth)
{
    super.setWidth(aWidth);
    // TableColumn widths are ints, so the float is rounded; 99.5 becomes 100.
    getColumn().setWidth(Math.round(aWidth));
    // The preferred width is set too, because JTable resizing works from preferred widths and
    // could otherwise undo the new width.
    getColumn().setPreferredWidth(Math.round(aWidth));
    // The table shape is null until this column shape has been added to a JTableShape.
    if(getTableShape()!=null) { getTableShape().revalidate(); getTableShape().repaint(); }
}

/**
 * Override to indicate that RMEditor doesn't handle table column mouse.
 */
public boolean acceptsMouse() { return false; }

/**
 * A class to simulate a TableColumn component.
 */
public static class JTableColumn extends RJPanel {
    
    // The TableColumn
    TableColumn   _column;
    
    /** Creates a new JTableColumn for TableColumn. */
    public JTableColumn(TableColumn aCol)
    {
        _column = aCol;
        // The panel takes the column's width. The table shape later sets the real bounds.
        setSize(_column.getWidth(), 100);
        Ribs.getHelper(this).setOpaque(this, Boolean.FALSE);
    }
}

}
