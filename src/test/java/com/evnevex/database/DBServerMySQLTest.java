package com.evnevex.database;

import org.junit.Assume;
import org.junit.Test;

import static org.junit.Assert.*;

/**
 * The MySQL vendor against the server on 127.0.0.1 that .ci/run starts (user databox, password databox); skipped
 * when no server answers.
 */
public class DBServerMySQLTest {

    /** A server connects without a database, lists databases, creates one and selects it (the connection panel's path). */
    @Test public void pickAndCreateDatabase()
    {
        DBServer server = new DBServerInfo("MySQL", "127.0.0.1", "databox", "databox", null).createServer();
        try { server.getConnection(); }
        catch (RuntimeException e) { Assume.assumeNoException(e); }
        assertNull(server.getDatabase());
        DBUser user = server.getUserManager().getUser();
        assertTrue(user.getCanShowDatabases());
        assertTrue(user.getCanCreateDatabases());

        String name = "databox_test_" + System.currentTimeMillis();
        server.createDatabase(name);
        try {
            server.setDatabaseName(name);
            assertEquals(name, server.getDatabase().getName());
            server.executeUpdate("CREATE TABLE T (NAME VARCHAR(10))");
            assertEquals("T", server.getDatabase().getTable("t").getName());
            assertNotNull(new DBServerInfo("MySQL", "127.0.0.1", "databox", "databox", null).createServer().getDatabase(name));
        }
        finally { server.dropDatabase(server.getDatabase(name)); }
    }
}
