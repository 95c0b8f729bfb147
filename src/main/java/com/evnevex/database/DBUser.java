package com.evnevex.database;

import java.sql.ResultSet;

/**
 * The privileges of the user connected to a server.
 */
public class DBUser {

    // The server
    DBServer     _server;

/**
 * Creates the user of the given server.
 */
public DBUser(DBServer aServer)  { _server = aServer; }

/**
 * Returns whether the user can see databases to select: whether the server lists any.
 */
public boolean getCanShowDatabases()  { return _server.getDatabaseCount()>0; }

/**
 * Returns whether the user may create databases: whether the server grants the current user the global CREATE
 * privilege (false where the server can't tell).
 */
public boolean getCanCreateDatabases()
{
    // The grantee is written 'user'@'host' where CURRENT_USER() gives user@host
    String sql = "SELECT COUNT(*) FROM information_schema.USER_PRIVILEGES WHERE PRIVILEGE_TYPE='CREATE' AND " +
        "GRANTEE=CONCAT('''', REPLACE(CURRENT_USER(), '@', '''@'''), '''')";
    try (ResultSet resultSet = _server.executeQuery(sql)) { return resultSet.next() && resultSet.getInt(1)>0; }
    catch (Exception e) { DBServer.printSQL("DBUser: " + e); return false; }
}

}
