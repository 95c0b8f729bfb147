// Plain stand-in for the report engine (not this program's own code): only what DataBox calls, done simply.
package com.evnevex.shape;

import com.evnevex.archiver.RXArchiver;
import com.evnevex.archiver.RXElement;
import com.evnevex.base.RMSize;

import java.util.Map;

/**
 * A table row. A structured row lays out its children as columns side by side (RMTableRowLayout).
 */
public class RMTableRow extends RMShape {

    // Whether the row is structured in columns
    boolean            _structured;

    /**
     * How columns take a change of the row width.
     */
    public enum ColumnResizeMode { AllColumns, LastColumn }

    /** Creates a row. */
    public RMTableRow()  { }

    /** Returns whether the row is structured in columns. */
    public boolean isStructured()  { return _structured; }

    /** Returns how columns take a change of the row width (the last column, in the stand-in). */
    public ColumnResizeMode getColumnResizeMode()  { return ColumnResizeMode.LastColumn; }

    /** Returns whether alternate rows share this row's columns (the stand-in has no alternates). */
    public boolean getSyncStructureWithAlternates()  { return false; }

    /** Returns the alternate rows by name (none in the stand-in). */
    public Map<String,RMTableRow> getAlternates()  { return null; }

    /** Returns whether the row above shares this row's columns (no row does in the stand-in). */
    public boolean getSyncStructureWithRowAbove()  { return false; }

    /** Returns the row above whose columns this row shares (none in the stand-in). */
    public RMTableRow getRowAbove()  { return null; }

    /** Gives this row's columns those of the given row (rows share no columns in the stand-in). */
    public void syncStructureWithShape(RMTableRow aRow)  { }

    /**
     * Returns the row width and the height that fits the cells' preferred heights.
     */
    public RMSize getPreferredSizeX()
    {
        float h = 0;
        for (RMShape child : getChildren()) h = Math.max(h, child.getPreferredSize().height);
        return new RMSize(getWidth(), h);
    }

    /** Returns true: the editor can select into cells. */
    public boolean superSelectable()  { return true; }

    /** Returns the table-row layout. */
    public RMShapeLayout createLayout()  { return new RMTableRowLayout(); }

    /** Returns whether the object is an equal row of equal structure. */
    public boolean equals(Object anObj)  { return super.equals(anObj) && ((RMTableRow)anObj)._structured==_structured; }

    /** Adds the structured flag. */
    public RXElement toXMLShape(RXArchiver anArchiver, Object anOwner)
    {
        RXElement e = super.toXMLShape(anArchiver, anOwner);
        if (_structured) e.add("structured", true);
        return e;
    }

    /** Reads the structured flag. */
    public Object fromXMLShape(RXArchiver anArchiver, RXElement anElement, Object anOwner)
    {
        super.fromXMLShape(anArchiver, anElement, anOwner);
        _structured = anElement.getAttributeBoolValue("structured", false);
        return this;
    }

}
