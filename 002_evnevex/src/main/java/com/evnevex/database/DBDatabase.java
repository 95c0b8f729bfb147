package com.evnevex.database;

import com.evnevex.base.RMException;
import com.evnevex.base.RMListUtils;
import com.evnevex.datasource.RMSchema;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Represents a database instance.
 */
public class DBDatabase {

    // The Server
    DBServer         _server;

    // The name
    String           _name;

    // The Database Meta data
    DatabaseMetaData _metaData;

    // The list of tables
    List<DBTable>    _tables;

    // The DBDataManager
    DBDataManager    _dataManager;

    // The DBResourceManager
    DBResourceManager  _resourceManager;

    /**
     * Creates a database.
     */
    public DBDatabase(DBServer aServer, String aName)
    {
        _server = aServer;
        setName(aName);
    }

    /**
     * Returns the server.
     */
    public DBServer getServer()  { return _server; }

    /**
     * Returns the name of this database.
     */
    public String getName()  { return _name; }

    /**
     * Sets the name of this database.
     */
    public void setName(String aName)  { _name = aName; }

    /**
     * Returns the database Meta data.
     */
    public DatabaseMetaData getMetaData()
    {
        // The metadata is fetched once from the server's connection and cached until refresh().
        // Any failure is rethrown as an RMException.
        if (_metaData != null) return _metaData;
        Connection connection = getServer().getConnection();
        try { _metaData = connection.getMetaData(); }
        catch (Exception e) { throw new RMException("RMDatabase.getTables: Failed to get database meta data", e); }
        return _metaData;
    }

    /**
     * Returns the number of tables defined by this database.
     */
    public int getTableCount()  { return getTables().size(); }

    /**
     * Returns the table at the given index in this database.
     */
    public DBTable getTable(int anIndex)  { return getTables().get(anIndex); }

    /**
     * Returns the table for the given name in this database.
     */
    public DBTable getTable(String aName)
    {
        // This is a linear search with exact, case-sensitive matching. It returns the first match,
        // or null when no table has that name.
        for (DBTable t : getTables()) if (t.getName().equals(aName)) return t;
        return null;
    }

    /**
     * Returns all the tables for this database.
     */
    public List<DBTable> getTables()
    {
        // Tables are loaded lazily on first access, so getTableCount, getTable and addTable can
        // all trigger the metadata query. The list is assigned before the query runs, so if the
        // query throws, later calls return this empty list until refresh().
        if (_tables != null) return _tables;
        _tables = new ArrayList();

        // Get resultset for database tables (init ResultSet)
        DatabaseMetaData metaData = getMetaData();
        ResultSet tablesRS = null;
        // Null catalog, schema and name pattern mean no narrowing by those. Only entries of type
        // TABLE or VIEW are returned.
        try { tablesRS = metaData.getTables(null, null, null, new String[] { "TABLE", "VIEW" }); }
        catch (Exception e) { throw new RMException("RMDatabase.getTables: Failed to get tables resultset.", e); }

        // Get rows from tables ResultSet
        List tables = DBUtils.getResultSetAsListOfMaps(tablesRS, 0, null);
        if (tables == null)
            throw new RMException("RMDatabase.getTables: Failed to get tables from resultset.");
        RMSchema schema = new RMSchema("Database");

        // Iterate over rows and add tables
        for (int i = 0, iMax = tables.size(); i < iMax; i++) {
            Map col = (Map) tables.get(i);
            String tableName = (String) col.get("TABLE_NAME");
            // Metadata rows without a TABLE_NAME are skipped.
            if (tableName == null) continue;
            DBTable table = new DBTable(this, tableName);
            // Each table is refreshed as it is loaded, before it is added to the list.
            table.refresh();
            if (table != null)
                _tables.add(table);
        }

        return _tables;
    }

    /**
     * Adds a table to this database.
     */
    public void addTable(DBTable aTable)
    {
        // This appends at the end. getTableCount loads the table list first if needed.
        addTable(aTable, getTableCount());
    }

    /**
     * Adds a table to this database at the given index.
     */
    public void addTable(DBTable aTable, int anIndex)
    {
        // The index must be within 0..size, or the list throws. The table's back-reference is
        // reset only when it points at another database.
        getTables().add(anIndex, aTable);
        if (aTable.getDatabase() != this)
            aTable.setDatabase(this);
    }

    /**
     * Removes the table at the given index from this database.
     */
    public DBTable removeTable(int anIndex)
    {
        return getTables().remove(anIndex);
    }

    /**
     * Removes the given table from this database.
     */
    public boolean removeTable(DBTable aTable)
    {
        if (removeTable(RMListUtils.indexOfId(getTables(), aTable)) != null)
            return true;
        return false;
    }

    /**
     * Returns the data manager used to get and set rows to this database.
     */
    public DBDataManager getDataManager()
    {
        // Created on first use, so a database has one data manager.
        if (_dataManager != null) return _dataManager;
        return _dataManager = new DBDataManager(this);
    }

    /**
     * Returns the resource manager for this database.
     */
    public DBResourceManager getResourceManager()
    {
        // Created on first use, so a database has one resource manager.
        if (_resourceManager != null) return _resourceManager;
        return _resourceManager = new DBResourceManager(this);
    }
    
    /**
     * Refreshes database.
     */
    public void refresh()
    {
        // Both caches are cleared and the table list is reloaded at once. Tables added with
        // addTable that the database does not report are therefore dropped.
        _tables = null; _metaData = null;
        getTables();
    }

    /**
     * Returns the list of rows from the given database table for given condition.
     */
    public List<DBRow> getRows(DBTable aTable, DBCondition aCondition)
    {
        return getServer().getVendor().getRows(aTable.getColumns(), aCondition);
    }

    /**
     * Returns the list of rows from the given columns for given condition.
     */
    public List<DBRow> getRows(List<DBColumn> theColumns, DBCondition aCondition)
    {
        return getServer().getVendor().getRows(theColumns, aCondition);
    }

    /**
     * Insert row into table.
     */
    public void insertRows(List<DBRow> theRows)
    {
        // theRows must be non-empty and its first row must have a table. That table's columns are
        // used for every row.
        List<DBColumn> columns = theRows.get(0).getTable().getColumns();
        insertRows(theRows, columns);
    }

    /**
     * Insert row into given columns.
     */
    public void insertRows(List<DBRow> theRows, List<DBColumn> theColumns)
    {
        getServer().getVendor().insertRows(theRows, theColumns);
    }

    /**
     * Updates database table columns in rows for original values of all columns.
     */
    public void updateRows(List<DBRow> theRows)
    {
        List<DBColumn> columns = theRows.get(0).getTable().getColumns();
        // One EQUALS "?" term is ANDed per column, so a row is matched on all of its column
        // values.
        DBCondition.Composite condition = new DBCondition.Composite();
        for (DBColumn column : columns)
            condition.addCondition(DBCondition.Operator.AND,
                    new DBCondition(column, DBCondition.Operator.EQUALS, "?"));
        // Passes false for doInsert.
        updateRows(theRows, columns, condition, false);
    }

    /**
     * Updates rows for original values in given columns and conditions.
     */
    public void updateRows(List<DBRow> theRows, List<DBColumn> theColumns, DBCondition aCondition, boolean doInsert)
    {
        getServer().getVendor().updateRows(theRows, theColumns, aCondition, doInsert);
    }

    /**
     * Deletes database rows for all columns in given rows.
     */
    public int deleteRows(List<DBRow> theRows)
    {
        // theRows must be non-empty. The condition ANDs an EQUALS "?" term for every column of the
        // first row's table.
        List<DBColumn> columns = theRows.get(0).getTable().getColumns();
        DBCondition.Composite condition = new DBCondition.Composite();
        for (DBColumn column : columns)
            condition.addCondition(DBCondition.Operator.AND,
                new DBCondition(column, DBCondition.Operator.EQUALS, "?"));
        return deleteRows(theRows, condition);
    }

    /**
     * Deletes database rows for given rows and condition.
     */
    public int deleteRows(List<DBRow> theRows, DBCondition aCondition)
    {
        return getServer().getVendor().deleteRows(theRows, aCondition);
    }

    /**
     * Create new table in database.
     */
    public void createTable(DBTable aTable)
    {
        getServer().getVendor().createTable(aTable);
    }

    /**
     * Drop given table from database.
     */
    public void dropTable(DBTable aTable)
    {
        getServer().getVendor().dropTable(aTable);
    }

    /**
     * Alter table rename from old name to new name.
     */
    public void alterTableRenameTable(DBTable aTable, String oldName, String newName)
    {
        getServer().getVendor().alterTableRenameTable(aTable, oldName, newName);
    }

    /**
     * Alter table add given column.
     */
    public void alterTableAddColumn(DBTable aTable, DBColumn aColumn)
    {
        getServer().getVendor().alterTableAddColumn(aTable, aColumn);
    }

    /**
     * Alter table drop given column.
     */
    public void alterTableDropColumn(DBTable aTable, DBColumn aColumn)
    {
        getServer().getVendor().alterTableDropColumn(aTable, aColumn);
    }

    /**
     * Alter table rename column from given old name to given new name.
     */
    public void alterTableRenameColumn(DBTable aTable, DBColumn aColumn, String oldName, String newName)
    {
        getServer().getVendor().alterTableRenameColumn(aTable, aColumn, oldName, newName);
    }

    /**
     * Alter table change column to given new column.
     */
    public void alterTableChangeColumn(DBTable aTable, DBColumn aColumn)
    {
        getServer().getVendor().alterTableChangeColumn(aTable, aColumn);
    }
}
