package com.evnevex.database;

import com.evnevex.base.RMListUtils;
import com.evnevex.datasource.RMCondition;
import com.evnevex.datasource.RMRow;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Meta data describing a database in a JDBC datasource.
 */
public class DBDatabase {
    
    // The server for this database
    DBServer         _server;
    
    // The name of this database
    String           _name;
    
    // The list of all tables in this database
    List <DBTable>   _tables;

    // The resource manager
    DBResourceManager  _resourceManager;

/**
 * Constructor.
 */
protected DBDatabase()
{
    super();
}

/**
 * Returns the name of this database.
 */
public String getName()  { return _name; }

/**
 * Sets the name of this database.
 */
public void setName(String aName)  { _name = aName; }

/**
 * Returns the server for this database.
 */
public DBServer getServer()  { return _server; }

/**
 * Sets the server for this database.
 */
protected void setServer(DBServer aServer)  { _server = aServer; }

/**
 * Returns the vendor for this database.
 */
public DBVendor getVendor()  { return getServer().getVendor(); }

/**
 * Returns the number of tables in this database.
 */
public int getTableCount()  { return getTables().size(); }

/**
 * Returns the individual table at a given index.
 */
public DBTable getTable(int anIndex)  { return getTables().get(anIndex); }

/**
 * Returns the list of all tables in this database.
 */
public List <DBTable> getTables()
{
    // The list is assigned before readTables because readTables adds through getTables. Reading
    // into a still-null field would recurse without end.
    if (_tables==null) { _tables = new ArrayList(); readTables(); }
    return _tables;
}

/**
 * Adds a table to this database.
 */
public void addTable(DBTable aTable)
{
    // Duplicates are detected by identity, not equals.
    if(RMListUtils.containsId(getTables(), aTable)) return;
    addTable(aTable, getTableCount());
}

/**
 * Adds a table to this database (appended to the end).
 */
public void addTable(DBTable aTable, int anIndex)
{
    // anIndex is ignored; the table is always appended.
    getTables().add(aTable);
    aTable.setDatabase(this);
}

/**
 * Removes a table from this database at a given index.
 */
public DBTable removeTable(int anIndex)
{
    // The removed table keeps its database reference.
    return getTables().remove(anIndex);
}

/**
 * Removes a table (identical to argument) from this database (if present).
 */
public int removeTable(DBTable aTable)
{
    // Matches by identity; returns -1 when absent.
    int index = RMListUtils.indexOfId(getTables(), aTable);
    if (index>=0) removeTable(index);
    return index;
}

/**
 * Returns the table with the given name (case insensitive).
 */
public DBTable getTable(String aName)
{
    // The first case-insensitive match wins.
    for(DBTable table : getTables())
        if(table.getName().equalsIgnoreCase(aName)) return table;
    return null;
}

/**
 * Returns rows matching condition.
 */
public List <Map> getRows(List <DBColumn> theColumns, RMCondition aCondition, Class <? extends RMRow> aClass)
{
    DBStatement statement = new DBStatement(theColumns, aCondition);
    return statement.executeQuery(aClass);
}

/**
 * Inserts the given row.
 */
public boolean insertRow(RMRow aRow)
{
    List <DBColumn> columns = DBUtils.getColumns(aRow.getInsertProperties());
    DBStatement statement = new DBStatement(columns, null);
    return statement.executeInsert(aRow);
}

/**
 * Update the row with the given object's property values.
 */
public boolean updateRow(RMRow aRow)
{
    // Get statement
    List <DBColumn> columns = DBUtils.getColumns(aRow.getUpdateProperties());
    // Nothing changed means no statement runs, and the update counts as a success.
    if (columns.size()==0) return true; // If nothing to update
    // The optimistic condition restricts the update to the row as it was loaded.
    DBStatement statement = new DBStatement(columns, aRow.getOptimisticCondition());
    return statement.executeUpdate(aRow, false);
}

/**
 * An update statement to update an entity with a given set of columns (uses InsertOnFail for file writing).
 */
public boolean updateRow(RMRow aRow, List <DBColumn> theColumns, RMCondition aCondition, boolean doInsertOnFail)
{
    DBStatement statement = new DBStatement(theColumns, aCondition);
    // With doInsertOnFail, an update that matches nothing becomes an insert.
    return statement.executeUpdate(aRow, doInsertOnFail);
}

/**
 * Delete row.
 */
public int deleteRow(RMRow aRow)
{
    // No columns: the statement only needs the condition to build a DELETE.
    DBStatement statement = new DBStatement(null, aRow.getOptimisticCondition());
    return statement.executeDelete();
}

/**
 * Deletes rows matching condition.
 */
public int deleteRows(RMCondition aCondition)
{
    DBStatement statement = new DBStatement(null, aCondition);
    return statement.executeDelete();
}

/**
 * Returns the rows of the given columns that match the given condition.
 */
public List <DBRow> getRows(List <DBColumn> theColumns, DBCondition aCondition)
{
    return getVendor().getRows(theColumns, aCondition);
}

/**
 * Updates the given columns of the rows matching the condition (inserts rows that match nothing if doInsert).
 */
public void updateRows(List <DBRow> theRows, List <DBColumn> theColumns, DBCondition aCondition, boolean doInsert)
{
    getVendor().updateRows(theRows, theColumns, aCondition, doInsert);
}

/**
 * Deletes database rows for given rows and condition.
 */
public int deleteRows(List <DBRow> theRows, DBCondition aCondition)
{
    return getVendor().deleteRows(theRows, aCondition);
}

/**
 * Returns the resource manager for this database.
 */
public DBResourceManager getResourceManager()
{
    // Created on first use, so a database has one resource manager.
    if (_resourceManager==null) _resourceManager = new DBResourceManager(this);
    return _resourceManager;
}

/**
 * Reads the tables.
 */
public void readTables()
{
    // Tables go through addTable so each one gets this database set.
    List <DBTable> tables = new DBDatabaseReader().getTables(this);
    for (DBTable table : tables)
        addTable(table);
}

/**
 * Creates the given table and adds it to database.
 */
public void createTable(DBTable aTable)
{
    // Add table
    addTable(aTable);

    // Create CREATE TABLE statement
    StringBuffer command = new StringBuffer("CREATE TABLE " + getSQLTableName(aTable.getName()) + " (");
    // The table is added to the cache before the SQL runs.
    for(DBColumn column : aTable.getColumns())
        command.append(column.getSQL()).append(", ");
    // Drops the trailing ", " left by the loop. For columns "A INT" and "B BLOB", the command
    // becomes "CREATE TABLE T (A INT, B BLOB)".
    command.delete(command.length()-2, command.length());
    command.append(")");

    // Execute create command
    aTable.getDatabaseServer().executeUpdate(command.toString());
}

/**
 * Drop table.
 */
public void dropTable(DBTable aTable)
{
    getServer().executeUpdate("DROP TABLE " + aTable.getSQLName());
    removeTable(aTable);
}

/**
 * Alter table rename.
 */
public void alterTableRenameTable(DBTable aTable, String oldName, String newName)
{
    // The names are used as given, without getSQLTableName.
    getServer().executeUpdate("ALTER TABLE " + oldName + " RENAME TO " + newName);
    aTable.setName(newName);
}

/**
 * Alter column rename.
 */
public void alterTableRenameColumn(DBTable aTable, DBColumn aColumn, String oldName, String newName)
{
    // CHANGE takes the old name followed by the full new column definition from getSQL.
    String sql = "ALTER TABLE " + aTable.getSQLName() + " CHANGE " + getSQLColumnName(oldName) + " " + aColumn.getSQL();
    getServer().executeUpdate(sql);
}

/**
 * Returns the name of a table.
 */
public String getSQLTableName(String aTableName)  { return aTableName; }

/**
 * Returns the name of a column.
 */
public String getSQLColumnName(String aColumnName)  { return aColumnName; }

/**
 * Returns the time.
 */
public String getSQLCurrentTime()  { return "NOW()"; }

/**
 * Refreshes the database.
 */
public void refresh()
{
    // The next getTables call reads the tables again from the server.
    _tables = null;  // Kill table cache
    getServer().closeConnection();  // Close connection
}

}
