package com.evnevex.database;

import com.evnevex.base.RMException;

import java.io.File;
import java.nio.file.Files;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;

/**
 * A database vendor: its JDBC driver, connection string format and default port, and the factory of the server,
 * database, table and column objects that speak its SQL.
 */
public class DBVendor {

    // The vendor name
    String        _name;

    // The JDBC driver class name
    String        _driverClassName;

    // The connection string format (@Key@ values come from a DBServerInfo)
    String        _connectionStringFormat;

    // The default port
    int           _defaultPort;

    // Java DB: embedded Derby, a database in a folder (the default vendor)
    public static final DBVendor JAVADB = new DBVendor("Java DB", "org.apache.derby.jdbc.EmbeddedDriver",
        "jdbc:derby:@DatabaseName@;create=true", 1527);

    // MySQL (or MariaDB) server
    public static final DBVendor MYSQL = new DBVendor("MySQL", "com.mysql.cj.jdbc.Driver",
        "jdbc:mysql://@HostName@:@Port@/@DatabaseName@?nullDatabaseMeansCurrent=true", 3306);

/**
 * Creates a vendor.
 */
DBVendor(String aName, String aDriverClassName, String aFormat, int aPort)
{
    _name = aName; _driverClassName = aDriverClassName; _connectionStringFormat = aFormat; _defaultPort = aPort;
}

/**
 * Returns the known vendor with the given name (case insensitive), or null.
 */
public static DBVendor getVendor(String aName)
{
    for (DBVendor vendor : getKnownVendors())
        if (vendor.getName().equalsIgnoreCase(aName)) return vendor;
    return null;
}

/**
 * Returns the known vendors.
 */
public static List <DBVendor> getKnownVendors()  { return Arrays.asList(JAVADB, MYSQL); }

/**
 * Returns the vendor name.
 */
public String getName()  { return _name; }

/**
 * Returns the JDBC driver class, or null if it is not on the class path.
 */
public Class getDriverClass()
{
    try { return Class.forName(_driverClassName); }
    catch (ClassNotFoundException e) { return null; }
}

/**
 * Returns the connection string format, with @Key@ values (HostName, Port, DatabaseName) of a DBServerInfo.
 */
public String getConnectionStringFormat()  { return _connectionStringFormat; }

/**
 * Returns the default port.
 */
public int getDefaultPort()  { return _defaultPort; }

/**
 * Returns the class of the servers this vendor creates.
 */
public Class getServerClass()  { return this==JAVADB? JavaDBServer.class : DBServer.class; }

/**
 * Creates a server.
 */
public DBServer createServer()  { return this==JAVADB? new JavaDBServer() : new DBServer(); }

/**
 * Creates a database.
 */
public DBDatabase createDatabase()  { return this==JAVADB? new JavaDBDatabase() : new DBDatabase(); }

/**
 * Creates a table.
 */
public DBTable createTable()  { return new DBTable(); }

/**
 * Creates a column.
 */
public DBColumn createColumn()  { return this==JAVADB? new JavaDBColumn() : new DBColumn(); }

/**
 * Returns the rows of the given columns (of one table) that match the given condition (null for all).
 */
public List <DBRow> getRows(List <DBColumn> theColumns, DBCondition aCondition)
{
    // Build SELECT of columns from their table, condition values go into the values list as parameters
    DBTable table = theColumns.get(0).getTable();
    StringJoiner names = new StringJoiner(", ");
    for (DBColumn column : theColumns) names.add(column.getSQLName());
    String sql = "SELECT " + names + " FROM " + table.getSQLName();
    List values = new ArrayList();
    if (aCondition!=null) sql += " WHERE " + aCondition.getSQL(values);

    // Run query and make a row of the table for each result (putAll stores values as read, without changes)
    List <DBRow> rows = new ArrayList();
    try {
        PreparedStatement statement = getPreparedStatement(table, sql, values);
        for (Map map : DBUtils.getMaps(statement.executeQuery(), 0)) {
            DBRow row = new DBRow(table); row.putAll(map); rows.add(row); }
        statement.close();
    }
    catch (SQLException e) { throw new RMException(e); }
    return rows;
}

/**
 * Sets the given columns of the rows matching the condition to each row's values; with doInsert, a row that
 * matches nothing is inserted with all its values.
 */
public void updateRows(List <DBRow> theRows, List <DBColumn> theColumns, DBCondition aCondition, boolean doInsert)
{
    for (DBRow row : theRows) {

        // UPDATE table SET col=?, ... WHERE condition
        DBTable table = row.getTable();
        StringJoiner sets = new StringJoiner(", ");
        List values = new ArrayList();
        for (DBColumn column : theColumns) { sets.add(column.getSQLName() + "=?"); values.add(row.get(column.getName())); }
        String sql = "UPDATE " + table.getSQLName() + " SET " + sets + " WHERE " + aCondition.getSQL(values);
        if (executeUpdate(table, sql, values)>0 || !doInsert) continue;

        // Nothing updated: INSERT INTO table (col, ...) VALUES (?, ...) with every value of the row
        StringJoiner names = new StringJoiner(", "), marks = new StringJoiner(", "); values.clear();
        for (String key : row.keySet()) {
            names.add(table.getColumn(key).getSQLName()); marks.add("?"); values.add(row.get(key)); }
        executeUpdate(table, "INSERT INTO " + table.getSQLName() + " (" + names + ") VALUES (" + marks + ")", values);
    }
}

/**
 * Deletes the rows of the given rows' table that match the condition, returning the number deleted.
 */
public int deleteRows(List <DBRow> theRows, DBCondition aCondition)
{
    DBTable table = theRows.get(0).getTable();
    List values = new ArrayList();
    return executeUpdate(table, "DELETE FROM " + table.getSQLName() + " WHERE " + aCondition.getSQL(values), values);
}

/**
 * Runs the given update SQL with its parameter values on the table's server, returning the row count.
 */
int executeUpdate(DBTable aTable, String aSQL, List theValues)
{
    try {
        PreparedStatement statement = getPreparedStatement(aTable, aSQL, theValues);
        int count = statement.executeUpdate();
        statement.close();
        return count;
    }
    catch (SQLException e) { throw new RMException("Failed to execute statement: " + aSQL, e); }
}

/**
 * Returns a prepared statement on the table's server for the given SQL and parameter values.
 */
PreparedStatement getPreparedStatement(DBTable aTable, String aSQL, List theValues) throws SQLException
{
    DBServer.printSQL(aSQL);
    PreparedStatement statement = aTable.getDatabaseServer().getConnection().prepareStatement(aSQL);
    for (int i=0; i<theValues.size(); i++)
        statement.setObject(i+1, theValues.get(i));
    return statement;
}

/**
 * A Java DB server: an embedded connection opens one database, the one named in the connection string.
 */
static class JavaDBServer extends DBServer {

    /** Override to list the one database of the connection (Java DB lists no catalogs). */
    public void readDatabases()
    {
        if (getDatabaseName()==null) return;
        DBDatabase database = getVendor().createDatabase();
        database.setName(getDatabaseName());
        addDatabase(database);
    }

    /** Override to drop a database the Java DB way: shut it down and delete its folder. */
    public void dropDatabase(DBDatabase aDatabase)
    {
        closeConnection();
        try { DriverManager.getConnection("jdbc:derby:" + aDatabase.getName() + ";shutdown=true"); }
        catch (SQLException e) { printSQL(e.getMessage()); } // Java DB reports a done shutdown as an exception

        // The folder is the database name, relative to derby.system.home (or the current folder)
        File dir = new File(aDatabase.getName());
        if (!dir.isAbsolute()) dir = new File(System.getProperty("derby.system.home", "."), aDatabase.getName());
        try { Files.walk(dir.toPath()).sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete()); }
        catch (Exception e) { throw new RMException(e); }
        removeDatabase(aDatabase);
    }
}

/**
 * A Java DB database: names are quoted so they keep their case.
 */
static class JavaDBDatabase extends DBDatabase {

    /** Override to quote the name. */
    public String getSQLTableName(String aTableName)  { return "\"" + aTableName + "\""; }

    /** Override to quote the name. */
    public String getSQLColumnName(String aColumnName)  { return "\"" + aColumnName + "\""; }

    /** Override for Java DB's current time. */
    public String getSQLCurrentTime()  { return "CURRENT_TIMESTAMP"; }
}

/**
 * A Java DB column: Java DB's identity modifier, and no TINYINT type.
 */
static class JavaDBColumn extends DBColumn {

    /** Override for Java DB's identity column. */
    public String getSQLAutoGeneratedModifierString()  { return "GENERATED BY DEFAULT AS IDENTITY"; }

    /** Override to use SMALLINT for TINYINT. */
    public String getSQLTypeStringBase()
    {
        return getSQLType()==Types.TINYINT? "SMALLINT" : super.getSQLTypeStringBase();
    }
}

}
