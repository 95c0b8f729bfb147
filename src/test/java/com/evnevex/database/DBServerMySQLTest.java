/*
 * Runs two tests against a MySQL server on the local host; each one skips rather than fails when
 * getConnection throws. Each creates a database with a time-stamped name and drops it in a finally
 * block, so a failing assertion does not leave it behind. The first follows the connection panel:
 * connect without a database, check rights, create and select one. The second inserts dated rows
 * and filters them through conditions built from XML.
 */
package com.evnevex.database;

import com.evnevex.archiver.RXElement;
import com.evnevex.datasource.RMCondition;
import com.evnevex.datasource.RMEntity;
import com.evnevex.datasource.RMProperty;
import com.evnevex.datasource.RMQuery;
import com.evnevex.datasource.RMRow;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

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
        // No database name was given in the server info, so none is selected yet.
        assertNull(server.getDatabase());
        DBUser user = server.getUserManager().getUser();
        assertTrue(user.getCanShowDatabases());
        assertTrue(user.getCanCreateDatabases());

        // The millisecond suffix keeps the name unique across runs.
        String name = "databox_test_" + System.currentTimeMillis();
        server.createDatabase(name);
        try {
            server.setDatabaseName(name);
            assertEquals(name, server.getDatabase().getName());
            server.executeUpdate("CREATE TABLE T (NAME VARCHAR(10))");
            // Looking up "t" returns the table named "T", so the lookup here does not depend on
            // case.
            assertEquals("T", server.getDatabase().getTable("t").getName());
            // Exactly one table is expected, so tables of other databases on the server must not
            // be listed.
            assertEquals(1, server.getDatabase().getTables().size()); // no table of another database
            // A new server with no default database still finds the created database by name.
            assertNotNull(new DBServerInfo("MySQL", "127.0.0.1", "databox", "databox", null).createServer().getDatabase(name));
        }
        finally { server.dropDatabase(server.getDatabase(name)); }
    }

    /** A query's date conditions: a month compares with the month it names, within next counts forward from now. */
    @Test public void dateConditions()
    {
        DBServer server = new DBServerInfo("MySQL", "127.0.0.1", "databox", "databox", null).createServer();
        try { server.getConnection(); }
        catch (RuntimeException e) { Assume.assumeNoException(e); }
        String name = "databox_test_" + System.currentTimeMillis();
        server.createDatabase(name);
        try {
            DBDataSource ds = new DBDataSource(new DBServerInfo("MySQL", "127.0.0.1", "databox", "databox", name));
            RMEntity visit = new RMEntity("Visit");
            visit.addProperty(new RMProperty("name", RMProperty.Type.String));
            visit.addProperty(new RMProperty("day", RMProperty.Type.Date));
            // Rows and queries use the entity that createEntity returns, not the template passed
            // in.
            RMEntity entity = ds.createEntity(visit);
            Calendar march = Calendar.getInstance(), next = Calendar.getInstance(), later = Calendar.getInstance();
            // The march row keeps the current time of day. The next row falls one year from now
            // and the later row five years from now, on either side of the two-year window tested
            // below.
            march.set(2020, Calendar.MARCH, 15); next.add(Calendar.YEAR, 1); later.add(Calendar.YEAR, 5);
            for (Object pair[] : new Object[][] { { "march", march }, { "next", next }, { "later", later } }) {
                RMRow row = new RMRow(entity); row.put("name", pair[0]); row.put("day", ((Calendar)pair[1]).getTime());
                ds.insertRow(row);
            }
            // Rows are saved before querying, so the queries read them from the table.
            ds.saveRowsImmediately();

            // With the Month constraint, the first of the month compares with the whole month, so
            // the row set on the 15th of that month matches. The other rows lie a year or more
            // from now.
            assertEquals(List.of("march"), names(ds, entity, "Equals", "2020-03-01", "Month"));
            // Within the next two years from now, the row one year ahead is included and the row
            // five years ahead is not.
            List<String> withinNext = names(ds, entity, "WithinNext", "2", "Year");
            assertTrue(withinNext.contains("next"));
            assertFalse(withinNext.contains("later"));
        }
        finally { server.dropDatabase(server.getDatabase(name)); }
    }

    /** Returns the names of the entity's rows whose day matches a condition as a saved query holds it. */
    static List<String> names(DBDataSource aDataSource, RMEntity anEntity, String anOp, String aRight, String aConstraint)
    {
        // The condition is built as an element with left, operator, right and date-constraint
        // attributes and parsed with fromXML, as a saved query holds it.
        RXElement e = new RXElement("condition");
        e.add("left", "day"); e.add("operator", anOp); e.add("right", aRight); e.add("date-constraint", aConstraint);
        RMQuery query = new RMQuery(); query.setDataSource(aDataSource); query.setEntity(anEntity);
        query.setCondition((RMCondition)new RMCondition().fromXML(null, e, null));
        List<String> names = new ArrayList();
        // Each row's name is cast to String, so the names come back in row order as query.getRows
        // returns them.
        for (RMRow row : query.getRows()) names.add((String)row.get("name"));
        return names;
    }
}
