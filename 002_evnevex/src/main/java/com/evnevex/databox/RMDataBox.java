package com.evnevex.databox;

import com.evnevex.base.RMListUtils;
import com.evnevex.base.RMObject;
import com.evnevex.database.DBDatabase;
import com.evnevex.database.DBServer;
import com.evnevex.database.DBTable;

import java.util.ArrayList;
import java.util.List;

/**
 * This class provides an interface to a remote database though a table list.
 */
public class RMDataBox extends RMObject {
    
    // The DB database that backs this DataBox
    DBDatabase                      _database;
    
    // A list of data tables
    List <RMDataBoxTable>         _dataBoxTables;

/**
 * Creates a DataBox from a database.
 */
public RMDataBox(DBDatabase aDatabase)
{
    _database = aDatabase;
}

/**
 * Returns the underlying DBDatabase.
 */
public DBDatabase getDatabase()  { return _database; }

/**
 * Returns the databaseServer that backs this dbox.
 */
public DBServer getDatabaseServer()  { return getDatabase().getServer(); }

/**
 * Returns how many tables there are in this dbox.
 */
public int getTableCount()  { return getTables().size(); }

/**
 * Returns the table at a given index.
 */
public RMDataBoxTable getTable(int anIndex)  { return (RMDataBoxTable)getTables().get(anIndex); }

/**
 * Returns the list of data tables.
 */
public List <RMDataBoxTable> getTables()
{
    // If already created, just return
    if (_dataBoxTables!=null) return _dataBoxTables;
    
    // Create from database tables, skipping the resource table
    _dataBoxTables = new ArrayList();
    for (DBTable table : getDatabase().getTables()) {
        if (table==getDatabase().getResourceManager().getResourceTable()) continue;
        _dataBoxTables.add(new RMDataBoxTable(this, table));
    }
    
    // Return
    return _dataBoxTables;
}

/**
 * Adds a table.
 */
public void addTable(RMDataBoxTable aTable)  { addTable(aTable, getTableCount()); }

/**
 * Adds a table for a given index.
 */
public void addTable(RMDataBoxTable aTable, int anIndex)  { getTables().add(anIndex, aTable); }

/**
 * Removes a table.
 */
public RMDataBoxTable removeTable(int anIndex)  { return (RMDataBoxTable)getTables().remove(anIndex); }

/**
 * Removes a table.
 */
public int removeTable(RMDataBoxTable aTable)
{
    int index = RMListUtils.indexOfId(getTables(), aTable);
    if (index>=0) removeTable(index);
    return index;
}

/**
 * Returns a table for a given name.
 */
public RMDataBoxTable getTable(String aName)
{
    for (RMDataBoxTable dataBoxTable : getTables())
        if (dataBoxTable.getName().equals(aName))
            return dataBoxTable;
    return null;
}

}
