package com.evnevex.database;

/**
 * Gives access to the privileges of the user connected to a server.
 */
public class DBUserManager {

    // The connected user
    DBUser       _user;

/**
 * Creates a user manager for the given server (it does not connect).
 */
public DBUserManager(DBServer aServer)  { _user = new DBUser(aServer); }

/**
 * Returns the connected user.
 */
public DBUser getUser()  { return _user; }

}
