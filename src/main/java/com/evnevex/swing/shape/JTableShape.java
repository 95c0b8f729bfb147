package com.evnevex.swing.shape;

import com.evnevex.archiver.RXArchiver;
import com.evnevex.archiver.RXElement;
import com.evnevex.shape.RMShape;
import com.evnevex.shape.RMShapeLayout;
import com.evnevex.swing.Ribs;

import java.awt.event.ComponentEvent;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * This RMShape subclass represents a Swing JTable.
 */
public class JTableShape extends JComponentShape {
    
    /**
     * Creates a new JTableShape with a default JTable.
     */
    public JTableShape()  { this(new JTable()); }
    
    /**
     * Creates a new JTableShape for given JTable.
     */
    public JTableShape(JComponent aTable)  { super(aTable); }
    
    /**
     * Override to update height after resize.
     */
    public void componentResized(ComponentEvent anEvent)
    {
        // Get JViewport height (or just component height) and adjust shape height
        int h = getComponent().getHeight();
        // Inside a JViewport the shape follows the visible viewport height, not the full height of
        // the table rows.
        if(getComponent().getParent() instanceof JViewport) h = getComponent().getParent().getHeight();
        // The height is only set when it changes, so a resize event that changes nothing does not
        // trigger another layout.
        if(getHeight()!=h)
            setHeight(h);
    }
    
    /**
     * Returns the JTable.
     */
    public JTable getTable()  { return (JTable)getComponent(); }

    /**
     * Returns the JTableColumnShape for given column index.
     */
    public JTableColumnShape getColumnShape(int anIndex)  { return (JTableColumnShape)getChild(anIndex); }

    /**
     * Override to remove table column as well as shape.
     */
    public RMShape removeChild(int anIndex)
    {
        // The shape is removed first and then its TableColumn, so children and the column model
        // stay matched by index.
        JTableColumnShape columnShape = (JTableColumnShape)super.removeChild(anIndex);
        getTable().removeColumn(columnShape.getColumn());
        return columnShape;
    }
    
    /**
     * Override to maintain height.
     */
    public void setHeight(float aHeight)  
    { 
        // If JTable is in a JViewport, set height to viewport height instead
        if(getTable()!=null && getTable().getParent() instanceof JViewport)
            aHeight = getTable().getParent().getHeight(); 
        // Column shapes get the same height as the table, so each one covers the full table
        // height.
        super.setHeight(aHeight); 
        for(int i=0, iMax=getChildCount(); i<iMax; i++)
            getChild(i).setHeight(aHeight);
    }

    /**
     * Rebuilds the TableColumnShapes from JTable.getColumnModel(), reusing existing ones and removing extras.
     */
    public void rebuildTableColumnShapes()
    {
        // If table is managing its TableColumns, just return
        JTable table = getTable();
        // While the JTable builds its own columns from the model, no column shapes are made and
        // existing children are left as they are.
        if(table.getAutoCreateColumnsFromModel()) return;
        
        // Get table column model
        TableColumnModel columnModel = table.getColumnModel();

        // Remove extra children
        while(getChildCount()>columnModel.getColumnCount())
            removeChild(getChildCount() -1);
            
        // Create and add columns
        for(int i=0, x=0; i<columnModel.getColumnCount(); i++) { TableColumn col = columnModel.getColumn(i);
            // A new shape is made on every pass, but an existing child at the same index replaces
            // it. Only indexes past the current child count are added.
            JTableColumnShape colShape = new JTableColumnShape(col);
            if(getChildCount()>i) colShape = (JTableColumnShape)getChild(i);
            // x adds up the column widths. With widths 75 and 100, the shapes start at 0 and 75.
            colShape.setBounds(x, 0, col.getWidth(), table.getHeight());
            if(getChildCount()<=i) addChild(colShape);
            x += col.getWidth();
        }
    }

    /**
     * Override to do nothing because new JTableShape creates children as necessary.
     */
    public void toXMLShapeChildren(RXArchiver anArchiver, RXElement e, Object aDocument)  { }
    
    /**
     * Override to rebuild shapes.
     */
    public Object fromXMLShape(RXArchiver anArchiver, RXElement anElement, Object aDocument)
    {
        // Do normal version and get XMed shape
        JTableShape shape = (JTableShape)super.fromXMLShape(anArchiver, anElement, aDocument);
        
        // If loading editor, rebuild TableColumnShapes
        if(Ribs.isEditorLoading())
            shape.rebuildTableColumnShapes();
        
        // Return shape
        return shape;
    }
    
    /**
     * Override to return Layout.
     */
    public RMShapeLayout createLayout()  { return new TableShapeLayout(); }
    
    /**
     * Lays out a JTable.
     */
    public static class TableShapeLayout extends RMShapeLayout {
        
        /**
         * Override to lay out column shapes side by side using column widths.
         */
        public void layoutShape(RMShape aShape)
        {
            // Get table shape and do component layout
            JTableShape tshp = (JTableShape)getShape();
            tshp.getComponent().doLayout();
            
            // Get columns and configure child shapes
            float x = 0;
            // Lays out the columns left to right in child order. Each one is as tall as the
            // laid-out table shape.
            for(int i=0, iMax=tshp.getChildCount(); i<iMax; i++) { JTableColumnShape cs = tshp.getColumnShape(i);
                cs.setBounds(x, 0, cs.getColumn().getWidth(), aShape.getHeight());
                x += cs.getColumn().getWidth();
            }
        }
    }
}
