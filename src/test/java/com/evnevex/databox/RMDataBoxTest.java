package com.evnevex.databox;

import com.evnevex.database.DBServerInfo;
import com.evnevex.datasource.RMEntity;
import com.evnevex.datasource.RMProperty;
import com.evnevex.datasource.RMRow;
import com.evnevex.shape.RMShape;
import com.evnevex.shape.RMText;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import static org.junit.Assert.*;

/**
 * A DataBox on a Java DB database in a temporary folder, made with RMDataBox(DBDatabase) as the screens make it.
 */
public class RMDataBoxTest {

    @Rule public TemporaryFolder _folder = new TemporaryFolder();

    /** A report whose table repeats a row for each object of the "Friends" dataset. */
    static final String REPORT = com.evnevex.shape.RMDocumentTest.REPORT.replace("People", "Friends");

    /** Returns a new DataBox on the test database (a new server each time, as a fresh start of the program). */
    RMDataBox newDataBox()  { return newDataBox(_folder, "db"); }

    /** Returns a new DataBox on a Java DB database of the given folder name in the temporary folder. */
    static RMDataBox newDataBox(TemporaryFolder aFolder, String aName)
    {
        String path = new File(aFolder.getRoot(), aName).getPath();
        return new RMDataBox(new DBServerInfo("Java DB", null, null, null, path).createServer().getDatabase(true));
    }

    /** Creates entity "People" (a Name) in the DataBox with the rows Ann, Bob and Cy, and returns it. */
    static RMEntity addPeople(RMDataBox aDataBox)
    {
        RMEntity people = new RMEntity("People"); people.addProperty(new RMProperty("Name", RMProperty.Type.String));
        people = aDataBox.createEntity(people);
        for (String name : new String[] { "Ann", "Bob", "Cy" }) { RMRow row = new RMRow(people); row.put("Name", name); aDataBox.insertRow(row); }
        aDataBox.saveRowsImmediately();
        return people;
    }

    /** Makes People (Ann, Bob, Cy), the "Friends" dataset of People and /Friends.rpt of the given XML; returns the file. */
    static RMDBoxFile addReport(RMDataBox aDataBox, String aReport)
    {
        RMDBoxQuery query = new RMDBoxQuery("Friends"); query.setEntity(addPeople(aDataBox));
        aDataBox.addQuery(query); query.saveQueryInfoFile();
        RMDBoxFile file = aDataBox.getFile("/Friends.rpt", true); file.setBytes(bytes(aReport)); file.save();
        return file;
    }

    /** Returns the texts of the shape's RMText descendants. */
    static List<String> getTexts(RMShape aShape)
    {
        List<String> texts = new ArrayList();
        for (RMText text : aShape.getChildrenWithClass(RMText.class)) texts.add(text.getText());
        return texts;
    }

    /** Returns the bytes of a string. */
    static byte[] bytes(String aString)  { return aString.getBytes(StandardCharsets.UTF_8); }

    /** Files are created in a directory, listed by a new DataBox, renamed as the file pane does, and deleted with the directory. */
    @Test public void files()
    {
        RMDBoxFile file = newDataBox().getFile("/docs/a.txt", true);
        file.setBytes(bytes("one")); file.save();

        RMDataBox box = newDataBox();
        RMDBoxFile root = box.getRootDirectory();
        assertSame(root, box.getRootDirectory());
        assertEquals(1, root.getVisibleChildCount());
        RMDBoxFile docs = root.getVisibleChild(0);
        assertTrue(docs.isDirectory());
        assertEquals("[/docs/a.txt]", docs.getChildren().toString());
        assertSame(docs, docs.getChildren().get(0).getParent());

        // Rename: a new file gets the bytes and is saved, the old one is deleted
        RMDBoxFile old = box.getFile("/docs/a.txt");
        RMDBoxFile renamed = box.getFile(old.getParent().getDirectoryPath() + "b.txt", true);
        renamed.setBytes(old.getBytes()); renamed.save(); old.delete(); box.refresh();
        assertEquals("[/docs/b.txt]", box.getFile("/docs").getChildren().toString());
        assertEquals("one", new String(newDataBox().getFile("/docs/b.txt").getBytes(), StandardCharsets.UTF_8));

        box.getFile("/docs").delete();
        assertNull(newDataBox().getFile("/docs/b.txt"));
        assertEquals(0, newDataBox().getRootDirectory().getVisibleChildCount());
    }

    /** Entities and rows go to the root; creating an entity again (as the table editor does) replaces its rows. */
    @Test public void entitiesAndRows()
    {
        RMDataBox box = newDataBox();
        RMEntity people = addPeople(box);
        assertSame(people, box.getEntity("People"));
        List<RMRow> rows = box.getRows(people.getProperties(), null);
        assertEquals(3, rows.size());

        RMEntity edited = new RMEntity("People"); edited.addProperty(new RMProperty("Name", RMProperty.Type.String));
        RMEntity again = box.createEntity(edited);
        for (Map map : rows) { RMRow row = new RMRow(again); row.putAll(map); box.insertRow(row); }
        box.saveRowsImmediately();
        assertEquals(3, newDataBox().getRows(again.getProperties(), null).size());

        box.deleteEntity(again);
        assertNull(box.getEntity("People"));
        assertNull(newDataBox().getEntity("People"));
    }
}
