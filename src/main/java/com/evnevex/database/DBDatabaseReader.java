package com.evnevex.database;

import com.evnevex.base.RMException;
import com.evnevex.base.RMListUtils;
import com.evnevex.base.RMUtils;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A class to read metadata from a database.
 */
public class DBDatabaseReader {
    
    // The server
    DBServer       _server;
    
    // The database
    DBDatabase     _database;
    
    // The metadata (JDBC access)
    DatabaseMetaData   _metaData;

/**
 * Returns the server.
 */
public DBServer getServer()  { return _server; }

/**
 * Returns the vendor.
 */
public DBVendor getVendor()  { return _server.getVendor(); }

/**
 * Returns the JDBC DatabaseMetaData.
 */
public DatabaseMetaData getMetaData()
{
    // Metadata is fetched once per reader and reused for every table and column lookup. A failure
    // is rethrown as RMException.
    if (_metaData==null)
    try { _metaData = getServer().getConnection().getMetaData(); }
    catch(Exception e)  { throw new RMException("loadTables: Failed to get database meta data", e); }
    return _metaData;
}

/**
 * Returns all available databases (catalogs) on this server.
 */
public List <DBDatabase> getDatabases(DBServer aServer)
{
    // Set server
    _server = aServer;

    // Get list to hold databases
    List <DBDatabase> databases = new ArrayList();
    
    // Get connection (just return null if there is none)
    Connection connection = aServer.getConnection(); if (connection==null) return null;
    
    // Get metadata for connection
    DatabaseMetaData metaData = null;
    // A metadata failure is fatal, but a catalog failure below only logs and returns the list
    // built so far (empty).
    try { metaData = connection.getMetaData(); }
    catch(Exception e)  { throw new RMException("DBServer.getDatabases: Failed to get database meta data", e); }
    
    // Get ResultSet holding rows from metadata for available databases
    ResultSet databasesRS = null;
    try { databasesRS = metaData.getCatalogs(); }
    catch(Exception e)  { System.err.println("DBServer.getDatabases: Can't getCatalogs - " + e.toString()); return databases; }
    
    // Get list of maps describing databases
    List <Map> databaseMaps = DBUtils.getMaps(databasesRS, 0);
    // Catalog names come from the JDBC "TABLE_CAT" column.
    if (databaseMaps==null) throw new RMException("DBServer.getDatabases: Failed to get databases from resultset.");
    
    // Iterate over database maps and create/add/return database
    for (Map dbMap : databaseMaps) {
        
        // Get name for database
        String name = (String)dbMap.get("TABLE_CAT");
        
        // Create database for name and set server
        DBDatabase database = getVendor().createDatabase();
        database.setName(name);
        // A catalog matching the server's current database reuses that instance, so its cached
        // tables are kept. The new instance is discarded.
        if (aServer.getDatabase()!=null && aServer.getDatabase().getName().equals(database.getName()))
            database = aServer.getDatabase();
        databases.add(database);
        // Set after the swap so the kept instance is also bound to aServer.
        database.setServer(aServer);
    }
    
    // Return databases
    return databases;
}

/**
 * Returns the list of all tables for a database
 */
public List <DBTable> getTables(DBDatabase aDatabase)
{
    // Set Server & Database
    _server = aDatabase.getServer();
    _database = aDatabase;
    
    // Create list for DBTables
    List <DBTable> tables = new ArrayList();
    
    // Get names of all tables in database
    List <String> tableNames = getTableNames(getMetaData());
    
    // Iterate over tableNames and add actual table for each
    for (String tableName : tableNames)
        tables.add(getTable(tableName));
    
    // Return DBTables
    return tables;
}

/**
 * Returns a DBTable for a TableName.
 */
public DBTable getTable(String aTableName)
{
    // Create DBTable (and set database/name)
    DBTable table = getVendor().createTable();
    // The database is set on the table before columns are added.
    table.setName(aTableName);
    table.setDatabase(_database);
    
    // Get primary keys for this table name
    List <String> primaryKeys = getPrimaryKeys(getMetaData(), aTableName);

    // Get column metadatas
    List <Map> columnMetaDatas = getColumnMetaDatas(getMetaData(), aTableName);
    
    // Iterate over the column metadatas and create corresponding DBColumns and add to table
    for(Map columnMetaData : columnMetaDatas) {
        DBColumn column = getColumn(columnMetaData);
        // A column is primary if its name appears among the table's primary-key column names.
        column.setPrimary(RMListUtils.contains(primaryKeys, column.getName()));
        table.addColumn(column);
    }
    
    // Return table
    return table;
}

/**
 * Returns the column for a set of attributes.
 */
protected DBColumn getColumn(Map theColumnMetaData)
{
    // Get the column name
    String columnName = (String)theColumnMetaData.get("COLUMN_NAME");
    
    // Create database column and add attributes from MetaData
    DBColumn column = getVendor().createColumn();
    column.setName(columnName);
    // The whole raw metadata row is kept on the column. The checks below form one else-if chain.
    // An auto-increment column never gets a default value or a non-null flag, and a column with a
    // default never gets a non-null flag.
    column.getMetaData().putAll(theColumnMetaData);
    
    // Get SQLType from columnMetaData (should always be present)
    if (theColumnMetaData.get("DATA_TYPE")!=null) {
        // DATA_TYPE is a java.sql.Types code read as a Number. Without it the column keeps its
        // default type.
        Number type = (Number)theColumnMetaData.get("DATA_TYPE");
        column.setSQLType(type.intValue());
    }
    else System.err.println("No Type specified");

    // Get auto increment attribute
    if (RMUtils.equals(theColumnMetaData.get("IS_AUTOINCREMENT"), "YES"))
        column.setAutoGenerated(true);
    
    // Get column default value
    else if (theColumnMetaData.get("COLUMN_DEF")!=null)
        column.setDefaultValue(theColumnMetaData.get("COLUMN_DEF"));
    
    // Get column nullable attribute
    else if (RMUtils.equals(theColumnMetaData.get("IS_NULLABLE"), "NO"))
        column.setNullable(false);
    else if (theColumnMetaData.get("NULLABLE")!=null && RMUtils.intValue(theColumnMetaData.get("NULLABLE"))==DatabaseMetaData.columnNoNulls)
        column.setNullable(false);

    // Return database column
    return column;
}

/**
 * Retrieves a list containing all table names in the given DatabaseMetaData object.
 */
public static List <String> getTableNames(DatabaseMetaData dbMetaData)
{
    // Result set to hold the table names
    ResultSet tablesMetaDataRS = null;
    // Null catalog and schema patterns mean no catalog or schema filtering.
    try {
        // Retrieving all the table names that have a type of "TABLE" and
        // a type of "VIEW" and putting them into the result set.
        tablesMetaDataRS = dbMetaData.getTables(null, null, null, new String[] { "TABLE", "VIEW" });
    }
    catch (Exception e) {
        throw new RMException("DBUtils.getTableNames: Failed to get tables resultset.", e);
    }

    // Creating a new list to hold the table names
    List <String> tableNames = new ArrayList();
    try {
        // Iterate through the tables.
        while (tablesMetaDataRS.next()) {
            // Retrieving the table name.
            String tableName = tablesMetaDataRS.getString("TABLE_NAME");
            // Rows with a null name are skipped.
            if (tableName != null)
                tableNames.add(tableName);
        }
        tablesMetaDataRS.close();
    }
    catch (Exception e) {
        throw new RMException("DBUtils.getTableNames: Failed to get table name", e);
    }

    // Returning the list of table names.
    return tableNames;
}

/**
 * Retrieves a set of metadatas containing the columns for the given tabName in the given DatabaseMetaData object.
 */
public static List <Map> getColumnMetaDatas(DatabaseMetaData dbMetaData, String aTableName)
{
    // Retrieve the column metadata of a particular table from the metadata object.
    ResultSet columnsRS = null;
    // JDBC takes the table name here as a name pattern, with null catalog and schema.
    try { columnsRS = dbMetaData.getColumns(null, null, aTableName, null); }
    catch (Exception e) { throw new RMException("Failed to get table metadata result set: ", e); }

    // Get list of column maps
    List <Map> columnsMetaData = DBUtils.getMaps(columnsRS, 0);
    // Failure to turn the result set into maps is an error, not an empty column list.
    if (columnsMetaData==null) throw new RMException("Failed to get columns from table " + aTableName);

    // Return columns meta data
    return columnsMetaData;
}

/**
 * Retrieves a list containing the primary key column names for
 * the given tabName in the given DatabaseMetaData object.
 */
public static List <String> getPrimaryKeys(DatabaseMetaData dbMetaData, String aTableName)
{
    // Retrieve the primary key columns of a particular table from the metadata object.
    try {
        // Here the table name is an exact name, not a pattern.
        ResultSet primaryKeysRS = dbMetaData.getPrimaryKeys(null, null, aTableName);
        List <String> names = new ArrayList();
        while(primaryKeysRS.next())
            names.add(primaryKeysRS.getString("COLUMN_NAME"));
        primaryKeysRS.close();
        return names;
    }
    catch (Exception e) { throw new RMException("Failed to get primary key: ", e); }
}

}
