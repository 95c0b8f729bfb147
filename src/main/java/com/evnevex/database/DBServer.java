package com.evnevex.database;

import com.evnevex.base.RMException;
import com.evnevex.base.RMListUtils;
import com.evnevex.base.RMUtils;

import java.io.PrintStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * This class represents a connection to a Server, which can contain multiple databases.
 */
public class DBServer extends DBServerInfo {
    
    // Indicates whether to create database if absent
    boolean _createDatabaseIfAbsent = true;

    // The Connection to the server 
    Connection _connection;
    
    // The current database
    DBDatabase _database;
    
    // The list of databases
    List <DBDatabase>  _databases;

    // The statement used to run queries
    Statement  _statement;
    
    // The User manager
    DBUserManager  _userManager = new DBUserManager(this);
    
    // The stream to print SQL text
    static PrintStream  _sqlPrintStream = System.out;

/**
 * Creates a new DBServer.
 */
protected DBServer()
{
}

/**
 * Returns whether to create a database if it does not exist.
 */
public boolean getCreateDatabaseIfAbsent()  { return true; }

/**
 * Sets whether to create a database if it does not exist.
 */
public void setCreateDatabaseIfAbsent(boolean aValue)  { _createDatabaseIfAbsent = aValue; }

/**
 * Returns whether this DBServer has an established JDBC connection to it's host.
 */
public boolean isConnected()
{
    // Tests only for a non-null connection; getConnection is what checks isClosed.
    if (_connection != null) return true;
    return false;
}

/**
 * Returns the connection to the server using the current connection properties (makes server connection if necessary).
 */
public Connection getConnection()
{
    // Safety check if connection was closed
    try { if (_connection != null && _connection.isClosed()) throw new RMException("Connection was closed"); }
    catch (Exception e) { printSQL(e.toString()); _connection = null; }

    // If already connected, check to see if connection still good and if so, return it
    if (_connection != null) {
        // pingConnection returns true in this class, so an open connection is reused as is.
        if (!pingConnection())
            _connection = null;
    }
    
    // If already connected, return connection
    if(_connection != null)
        return _connection;
    
    // Get the driver class
    Class driverClass = getVendor().getDriverClass();
    if (driverClass == null)
        throw new RMException("DBServer.getConnection: Driver class not found");
    
    // Make the connection
    printSQL("GET CONNECTION: " + getConnectionURL());
    // On failure with a database name set, the name is cleared before createDatabase. The nested
    // getConnection then sees no name, so it cannot re-enter this branch and throws instead.
    // Restoring the name afterwards selects the new database, because the server is connected by
    // then.
    try { _connection = DriverManager.getConnection(getConnectionURL(), getUserName(), getPassword()); }

    // Handle connection error
    catch(Exception e) {

        // If DatabaseName is set and CreateDatabaseIfAbsent, try createDatabase
        if (getDatabaseName() != null && getCreateDatabaseIfAbsent()) {
            System.err.println(e);
            System.err.flush();
            String databaseName = getDatabaseName();
            setDatabaseName(null);
            createDatabase(databaseName);
            setDatabaseName(databaseName);
            return _connection;
        }

        // Otherwise throw exception
        else throw new RMException("DBServer.getConnection: Connection failed (" + getConnectionURL() + ")", e);
    }

    // A fresh connection selects the named database without calling setCatalog (doRemoteSync
    // false). getDatabase(name) may trigger readDatabases, and it yields null if the name is not
    // found.
    if (getDatabaseName() != null)
        setDatabase(getDatabase(getDatabaseName()), false);
    
    // Return the connection
    return _connection;
}

/**
 * Returns whether connection is good.
 */
public boolean pingConnection()  { return true; }

/**
 * Closes the existing connection.
 */
public void closeConnection()
{
    if (!isConnected()) return;
    // The field is cleared only when close succeeds; after a failure isConnected still returns
    // true.
    try { _connection.close(); _connection = null; }
    catch(Exception e) { System.err.println("DBServer: Close connection failed (" + e.toString() + ")"); }
}

/**
 * Returns the current database.
 */
public DBDatabase getDatabase()  { return getDatabase(false); }

/**
 * Returns the current database.
 * If doConnect is set to true, then ensure connection.
 */
public DBDatabase getDatabase(boolean doConnect)
{
    // If database not set, check connection 
    if (_database == null && doConnect) getConnection();
    
    // Return database
    return _database;
}

/**
 * Sets the session's DBDatabase.
 */
public void setDatabase(DBDatabase aDatabase)  { setDatabase(aDatabase, true); }

/**
 * Sets the session's DBDatabase.
 */
protected void setDatabase(DBDatabase aDatabase, boolean doRemoteSync)
{
    // Check for redundant set
    if (RMUtils.equals(aDatabase, _database)) return;
    
    // Get old value, set new value and fire PropertyChange
    DBDatabase oldVal = _database;
    _database = aDatabase;
    firePropertyChange("Database", oldVal, aDatabase, -1);
    
    // Do remote work
    if (doRemoteSync && isConnected() && aDatabase!=null) {
        printSQL("USE " + aDatabase.getName());
        // If setCatalog fails, _database is reset to null before the exception is rethrown.
        try { getConnection().setCatalog(aDatabase.getName()); }
        catch(Exception e) { _database = null; throw new RMException(e); } }
        
    // Reset DatabaseName
    setDatabaseName(_database!=null ? _database.getName() : null);
}

/**
 * Override to set database.
 */
public void setDatabaseName(String aName)
{
    // Check for redundant set
    if (RMUtils.equals(aName, getDatabaseName())) return;
    
    // Do normal version and set database
    super.setDatabaseName(aName);
    // setDatabaseName and setDatabase call each other. The loop ends because setDatabase assigns
    // _database before calling back, so the nested call hits its redundant-set check.
    if (isConnected() && aName!=null)
        setDatabase(getDatabase(aName));
}

/**
 * Returns the number of databases on this server.
 */
public int getDatabaseCount()  { return getDatabases().size(); }

/**
 * Returns the database at the given index.
 */
public DBDatabase getDatabase(int anIndex)  { return getDatabases().get(anIndex); }

/**
 * Returns the databases on this server.
 */
public List<DBDatabase> getDatabases()
{
    // The list is assigned before readDatabases so that addDatabase, which calls getDatabases,
    // sees it instead of reading again.
    if (_databases == null) {
        _databases = new ArrayList();
        readDatabases();
    }
    return _databases;
}

/**
 * Adds a database to this server.
 */
protected void addDatabase(DBDatabase aDatabase)  { addDatabase(aDatabase, getDatabaseCount()); }

/**
 * Adds a database to this server.
 */
protected void addDatabase(DBDatabase aDatabase, int anIndex)
{
    getDatabases().add(anIndex, aDatabase);
    aDatabase.setServer(this);
}

/**
 * Removes the database at the given index.
 */
public DBDatabase removeDatabase(int anIndex)
{
    return getDatabases().remove(anIndex);
}

/**
 * Removes the given database.
 */
public int removeDatabase(DBDatabase aDatabase)
{
    // Returns the removed index, or a negative value if the database is not in the list.
    int index = RMListUtils.indexOfId(getDatabases(), aDatabase);
    if (index>=0) removeDatabase(index);
    return index;
}

/**
 * Returns the database with the given name.
 */
public DBDatabase getDatabase(String aName)
{
    for (Iterator i = getDatabases().iterator(); i.hasNext(); ) { DBDatabase db = (DBDatabase)i.next();
        // Names match case-insensitively; a null name never matches, so the result is null.
        if (db.getName().equalsIgnoreCase(aName)) return db; }
    return null;
}

/**
 * Reads the databases on this server from the SQL metadata of this server.
 */
public void readDatabases()
{
    List <DBDatabase> databases = new DBDatabaseReader().getDatabases(this);
    for (DBDatabase database : databases)
        addDatabase(database);
}

/**
 * Creates a database with the given name.
 */
public void createDatabase(String aName)
{
    // executeUpdate throws RMException on failure, so no local database is added unless the server
    // accepted the statement.
    executeUpdate("CREATE DATABASE " + aName);
    DBDatabase database = getVendor().createDatabase();
    database.setName(aName);
    addDatabase(database);
}

/**
 * Deletes the given DBDatabase from this DBServer.
 */
public void dropDatabase(DBDatabase aDatabase)
{
    // The local entry is removed only after the server drop succeeds.
    executeUpdate("DROP DATABASE " + aDatabase.getName());
    removeDatabase(aDatabase);
}

/**
 * Handles a query request by retrieving or creating a connection, using the connection to fetch/create a statement object,
 * and then using the statement to execute the query.  The query method returns a fully realized ResultSet object.
 */
public ResultSet executeQuery(String aQuery)  { return executeQuery(aQuery, 0); }

/**
 * Handles a query request by retrieving or creating a connection, using the connection to fetch/create a statement object,
 * and then using the statement to execute the query.  The query method returns a fully realized ResultSet object.
 */
public ResultSet executeQuery(String aQuery, int aFetchLimit)
{
    // The statement is kept in _statement while running so cancelStatement can reach it. It is not
    // closed here, since closing a JDBC statement closes its ResultSet: it closes when the caller
    // closes the ResultSet (or here, when the query fails).
    Connection connection = getConnection(); if (connection == null) return null;
    ResultSet resultSet = null;
    try {
        _statement = connection.createStatement();
        _statement.closeOnCompletion();
        printSQL(aQuery);
        resultSet = _statement.executeQuery(aQuery);
     }
    catch (Exception e) {
        closeStatement();
        throw new RMException("Failed to execute query: " + aQuery, e);
    }
    _statement = null;
    return resultSet;
}

/**
 * Handles an update request by retrieving or creating a connection, using the connection to fetch/create a statement
 * object, and then using the statement to execute the update.  The update method does not return ResultSet.
 */
public int executeUpdate(String aStatement)
{
    // Get connection
    Connection connection = getConnection();
    
    // Create statement and execute update
    int rowCount = 0;
    try {
        _statement = connection.createStatement();
        printSQL(aStatement);
        rowCount = _statement.executeUpdate(aStatement);
        // Unlike executeQuery, nothing is returned that depends on the statement, so it is closed
        // here.
        _statement.close();
    }
    
    // Catch exception (and close the statement)
    catch(Exception e) { closeStatement(); throw new RMException("Failed to execute statement: " + aStatement, e); }
    
    // Release statement and return
    _statement = null;
    return rowCount;
}

/**
 * Closes and releases the statement of a failed query or update.
 */
void closeStatement()
{
    try { if (_statement != null) _statement.close(); }
    catch (SQLException e) { System.err.println("Error closing statement : " + e); }
    _statement = null;
}

/**
 * A method to interrupt the running statement.
 */
public void cancelStatement()
{
    // This does nothing when no statement is running.
    try {
        if (_statement != null)
            _statement.cancel();
    }
    catch (SQLException sqle) {
        System.err.println("Error interrupting statement : " + sqle);
    }     
}
    
/**
 * Returns the user manager for this server.
 */
public DBUserManager getUserManager()  { return _userManager; }

/**
 * Returns the SQL print stream.
 */
public static PrintStream getSQLPrintStream()  { return _sqlPrintStream; }

/**
 * Sets the SQL print stream.
 */
public static void setSQLPrintStream(PrintStream aValue)  { _sqlPrintStream = aValue; }

/**
 * Prints a message to the SQL print stream, if set.
 */
public static void printSQL(String aMessage)
{
    // A null stream turns SQL logging off; the default is System.out.
    if (getSQLPrintStream() != null)
        getSQLPrintStream().println(aMessage);
}

/**
 * Standard clone implementation.
 */
public DBServer clone()  { return (DBServer)super.clone(); }

}
