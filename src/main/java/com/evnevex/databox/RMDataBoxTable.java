package com.evnevex.databox;

import com.evnevex.binder.RMBinder;
import com.evnevex.database.DBTable;
import com.evnevex.datasource.RMEntity;

/**
 * A DataBox view of one database table: its name, a binder over its rows and the documents stored for it.
 */
public class RMDataBoxTable {

    // The DataBox
    RMDataBox         _dataBox;
    
    // The database table
    DBTable           _table;
    
    // The binder over the table rows
    RMBinder          _rowBinder;

/**
 * Creates a DataBox table for a database table.
 */
public RMDataBoxTable(RMDataBox aDataBox, DBTable aTable)  { _dataBox = aDataBox; _table = aTable; }

/**
 * Returns the table name.
 */
public String getName()  { return _table.getName(); }

/**
 * Returns a binder, named after the table, over the table rows.
 */
public RMBinder getRowBinder()
{
    if (_rowBinder==null) {
        RMEntity entity = _dataBox.getEntity(getName());
        _rowBinder = new RMBinder(getName(), _dataBox.getRows(entity.getProperties(), null));
    }
    return _rowBinder;
}

/**
 * Returns the resource of given file name stored for this table.
 */
public RMDataBoxTableResource getResource(String aName)  { return new RMDataBoxTableResource(this, aName); }

}
