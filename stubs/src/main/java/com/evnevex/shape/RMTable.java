// Plain stand-in for the report engine (not this program's own code): only what DataBox calls, done simply.
package com.evnevex.shape;

import com.evnevex.archiver.RXArchiver;
import com.evnevex.archiver.RXElement;
import com.evnevex.base.RMUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * A table: its rows (RMTableRow children) are repeated, one after the other, for each object of the dataset its key names.
 */
public class RMTable extends RMShape {

    // The dataset key
    String         _datasetKey;

    /** Creates a table. */
    public RMTable()  { }

    /** Returns the dataset key (the name of the rows in the data source's dataset). */
    public String getDatasetKey()  { return _datasetKey; }

    /** Returns true: the editor can select into rows. */
    public boolean superSelectable()  { return true; }

    /**
     * Replaces the template rows by a copy for each object of the named dataset, with @Key@ texts filled from the object,
     * and fits the table's height to them.
     */
    void generate(Map aDataset)
    {
        Object value = aDataset!=null? aDataset.get(getDatasetKey()) : null;
        List objects = value instanceof List? (List)value : value!=null? List.of(value) : Collections.emptyList();
        List<RMTableRow> rows = new ArrayList();
        for (int i=getChildCount()-1; i>=0; i--) if (getChild(i) instanceof RMTableRow) rows.add(0, (RMTableRow)removeChild(i));
        float y = 0;
        for (Object object : objects) for (RMTableRow row : rows) {
            RMTableRow copy = (RMTableRow)row.cloneDeep(); copy.setY(y); y += copy.getHeight();
            for (RMText text : copy.getChildrenWithClass(RMText.class)) text.fill(object);
            addChild(copy);
        }
        setHeight(y);
        RMShape page = getPageShape();
        if (page!=this && getY() + y>page.getHeight()) page.setHeight(getY() + y);
    }

    /** Returns whether the object is an equal table of equal dataset key. */
    public boolean equals(Object anObj)  { return super.equals(anObj) && RMUtils.equals(((RMTable)anObj)._datasetKey, _datasetKey); }

    /** Adds the dataset key. */
    public RXElement toXMLShape(RXArchiver anArchiver, Object anOwner)
    {
        return super.toXMLShape(anArchiver, anOwner).add("dataset", _datasetKey);
    }

    /** Reads the dataset key. */
    public Object fromXMLShape(RXArchiver anArchiver, RXElement anElement, Object anOwner)
    {
        super.fromXMLShape(anArchiver, anElement, anOwner);
        _datasetKey = anElement.getAttributeValue("dataset");
        return this;
    }

}
