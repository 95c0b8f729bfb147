package com.evnevex.database;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import static org.junit.Assert.*;

/**
 * The SQL console on a Java DB database in a temporary folder.
 */
public class DBSQLConsoleTest {

    @Rule public TemporaryFolder _folder = new TemporaryFolder();

    /** A SELECT typed after the prompt shows its column and rows. */
    @Test public void select()
    {
        DBServer server = new DBServerInfo("Java DB", null, null, null, new File(_folder.getRoot(), "db").getPath()).createServer();
        server.executeUpdate("CREATE TABLE T (NAME VARCHAR(10))");
        server.executeUpdate("INSERT INTO T VALUES ('Ann'), ('Bob')");
        DBSQLConsole console = new DBSQLConsole();
        console.setDatabase(server.getDatabase(true));
        console.setText(console.getText() + "SELECT NAME FROM T ORDER BY NAME;");
        console.processEnterAction();
        assertEquals("sql> SELECT NAME FROM T ORDER BY NAME;\nNAME\t\n\nAnn\t\nBob\t\n\nsql> ", console.getText());
    }
}
