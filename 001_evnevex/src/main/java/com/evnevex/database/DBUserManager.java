package com.evnevex.database;

/**
 * Gives access to the privileges of the user connected to a server.
 */
public class DBUserManager {

    // The server
    DBServer     _server;

    // The connected user
    DBUser       _user;

/**
 * Creates a user manager for the given server (it does not connect).
 */
public DBUserManager(DBServer aServer)  { _server = aServer; }

/**
 * Returns the connected user.
 */
public DBUser getUser()
{
    if (_user==null) _user = new DBUser(_server);
    return _user;
}

}
