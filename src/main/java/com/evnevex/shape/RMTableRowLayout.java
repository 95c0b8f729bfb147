package com.evnevex.shape;

import com.evnevex.archiver.RXArchiver;
import com.evnevex.archiver.RXElement;
import com.evnevex.base.RMListUtils;
import com.evnevex.base.RMMath;
import com.evnevex.base.RMSize;
import com.evnevex.base.RMSort;
import com.evnevex.swing.Ribs;

import java.util.Iterator;
import java.util.List;

/**
 * Custom layout for table rows.
 */
public class RMTableRowLayout extends RMShapeSpringsLayout {

    int _resizeIndex;

/**
 * Override to lay out column children horizontally.
 */
public void layoutShape(RMShape aShape)
{
    // If there are no children to layout, just return
    int ccount = aShape.getChildCount(); if(ccount==0) return;

    // Get shape as TableRow (if not structured, just do normal version)
    RMTableRow trow = (RMTableRow)aShape;
    if(!trow.isStructured())
        { super.layoutShape(aShape); return; }

    // Get adjusting shape and resize of children to fill up width freed up by adjusting child
    RMShape adjKid = RMShapeUtils.getAdjustingShape();
    List <RMShape> children = trow.getChildren();
    RMSort.sort(children, "Frame.MidX");
    float extraWidth = trow.getWidth() - getTotalChildWidth();

    // if there is an AdjustingShape, give/take width from that and kid to left/right (unless out of bounds)
    if(adjKid != null && RMShapeUtils.getAdjustingHandle() >= 0) {

        // Get adjustingShape and borderShape's index
        int adjKidIndex = RMListUtils.indexOfId(children, adjKid);
        int borderKidInd = adjKidIndex + (RMShapeUtils.getAdjustingHandle()==0? -1 : 1);

        // If out of bounds, clear adjusting shape and lay out again
        if(borderKidInd<0 || borderKidInd>=ccount) {
            RMShapeUtils.setAdjustingShape(null);
            layoutShape(aShape);
            return;
        }

        // Get border Kid and its borderWidth
        RMShape borderKid = children.get(borderKidInd);
        float borderWidth = borderKid.getWidth() + extraWidth;

        // Handle Alt key: Adjust all shapes from ends to this one so row sum is same
        if(Ribs.isAltDown()) {

            // Get indexes of start and end adjustShapes
            int ind1 = RMShapeUtils.getAdjustingHandle()==0? 0 : (adjKidIndex + 1);
            int ind2 = RMShapeUtils.getAdjustingHandle()==0? adjKidIndex : ccount;

            // Get total combined width of shapes in this set
            float csw = 0; for(int i=ind1;i<ind2;i++) csw += children.get(i).getWidth();

            // Adjust shapes in this set proportionally so total is the same
            for(int i=ind1;i<ind2;i++) { RMShape shp = children.get(i);
                shp.setWidth(shp.getWidth() + extraWidth*shp.getWidth()/csw); }
        }

        // Otherwise, just try to make shape and neighbor be suitable widths
        else if(borderWidth < 8) {
            adjKid.setWidth(adjKid.getWidth() - (8 - borderWidth)); borderKid.setWidth(8); }
        else if(adjKid.width() < 8) {
            borderKid.setWidth(borderWidth - (8 - adjKid.getWidth())); adjKid.setWidth(8); }
        else borderKid.setWidth(borderWidth);
    }

    // Otherwise, use ColumnResizeMode to determine what columns to resize
    else resizeColumns(trow, children, trow.getColumnResizeMode());

    // Layout column children horizontally
    float x = 0; for(RMShape child : children) {
        child.setBounds(x, 0, child.getWidth(), trow.getHeight());
        x += child.getWidth(); }

    // If set to sync structure, update all other sharing-structure rows
    if(trow.getSyncStructureWithAlternates() && trow.getAlternates()!=null) {
        for(Iterator p=trow.getAlternates().values().iterator(); p.hasNext();) {
            RMTableRow trow2 = (RMTableRow)p.next();
            trow2.syncStructureWithShape(trow);
        }
    }
    if(trow.getSyncStructureWithRowAbove() && trow.getRowAbove()!=null)
        trow.getRowAbove().syncStructureWithShape(trow);
}

/**
 * Resize columns with given mode.
 */
public void resizeColumns(RMTableRow aTableRow, List <RMShape> children, RMTableRow.ColumnResizeMode aMode)
{
    int ccount = aTableRow.getChildCount();
    float csw = getTotalChildWidth();
    float extraWidth = aTableRow.getWidth() - getTotalChildWidth();

    // Handle resize mode
    switch(aMode) {

        // Handle ColumnResizeMode.AllColumns: Adjust all shapes proportionally to match row width
        case AllColumns:
            float scale = aTableRow.getWidth()/csw;
            for(int i=0;i<ccount;i++) { RMShape shp = aTableRow.getChild(i);
                shp.setWidth(shp.getWidth()*scale); }
            break;

        // Handle LastColumn
        case LastColumn:
            for(int i=ccount-1;i>=0 && !RMMath.equals(extraWidth,0);i--) { RMShape shp = children.get(i);
                float sw2 = Math.max(shp.getWidth() + extraWidth, 8);
                extraWidth -= sw2 - shp.getWidth();
                shp.setWidth(sw2); }
            break;
    }
}

/**
 * Returns the total width of the table row's children.
 */
public float getTotalChildWidth()
{
    float width = 0; int iMax = getShape().getChildCount();
    for(int i=0;i<iMax;i++) width += getShape().getChild(i).getWidth();
    return width;
}

/**
 * Returns the preferred size.
 */
public RMSize getPreferredSize(RMShape aShape)
{
    // Get shape as TableRow (if not structured or empty, just do normal version)
    RMTableRow trow = (RMTableRow)aShape;
    if(!trow.isStructured() || trow.getChildCount()==0)
        return super.getPreferredSize(aShape);

    // Get TableRow.Height and all child cells heights
    float h = aShape.getHeight();
    for(RMShape child : aShape.getChildren())
        h = Math.max(h, child.getPreferredSize().height);

    // Return preferred size as max of actual size and child cells heights
    return new RMSize(aShape.getWidth(), h);
}

/**
 * Sets the bounds height to row's calculated height to fit cell text heights.
 */
public void setHeightToFit(RMShape aShape)
{
    // Get shape as TableRow (if not structured, just do normal version)
    RMTableRow trow = (RMTableRow)aShape;
    if(trow.isStructured())
        trow.setHeight(trow.getPreferredSizeX().height);
    else super.setHeightToFit(aShape);

    // Have alternates set height to fit and validate
    if(trow.getAlternates()!=null) for(RMShape tr2 : trow.getAlternates().values())
        { tr2.setHeightToFit(); tr2.validate(); }
}

/**
 * Override to add "type" attribute.
 */
public RXElement toXML(RXArchiver anArchiver, Object anOwner)
{
    RXElement e = super.toXML(anArchiver, anOwner);
    e.add("type", "table-row");
    return e;
}

}
