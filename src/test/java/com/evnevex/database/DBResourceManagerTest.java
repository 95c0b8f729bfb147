/*
 * Stores two resources in an embedded Java DB in a temporary folder, then opens a second manager
 * on the same path. Its reads come from the stored rows, not from objects the first manager made.
 */
package com.evnevex.database;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import static org.junit.Assert.*;

/**
 * The resource manager on a Java DB database in a temporary folder.
 */
public class DBResourceManagerTest {

    @Rule public TemporaryFolder _folder = new TemporaryFolder();

    /** A resource is stored, listed, loaded (by its exact name) and deleted. */
    @Test public void storeListLoadDelete()
    {
        String name = new File(_folder.getRoot(), "db").getPath();
        DBResourceManager manager = new DBServerInfo("Java DB", null, null, null, name).createServer().getDatabase(true).getResourceManager();
        // The apostrophe in the name checks that a quote survives storing, listing and lookup.
        DBResource resource = manager.getResource("/Orders", "it's.rpt", true);
        resource.setBytes(new byte[] { 1, 2, 3 }); resource.save();
        DBResource other = manager.getResource("/Orders", "b.txt", true);
        other.setBytes(new byte[] { 4 }); other.save();

        // A fresh server and manager on the same path ensure the later reads see only what was
        // saved.
        manager = new DBServerInfo("Java DB", null, null, null, name).createServer().getDatabase(true).getResourceManager();
        // Listing by the "rpt" extension leaves out b.txt, so one of the two resources is
        // returned.
        assertEquals(1, manager.getResources("/Orders", "rpt").size());
        assertEquals("it's.rpt", manager.getResources("/Orders", "rpt").get(0).getName());
        assertArrayEquals(new byte[] { 1, 2, 3 }, manager.getResource("/Orders", "it's.rpt").getBytes());
        assertNull(manager.getResource("/Orders", "b_txt")); // a name matches exactly: _ is no wildcard
        // The update goes through the first manager's resource object, and the next line reads it
        // through the second manager.
        resource.setBytes(new byte[] { 5 }); resource.save();
        assertArrayEquals(new byte[] { 5 }, manager.getResourceBytes("/Orders", "it's.rpt"));
        manager.getResource("/Orders", "it's.rpt").delete();
        assertNull(manager.getResource("/Orders", "it's.rpt"));
    }
}
