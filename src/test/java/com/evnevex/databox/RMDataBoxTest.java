package com.evnevex.databox;

import com.evnevex.archiver.RXElement;
import com.evnevex.database.DBDataSource;
import com.evnevex.database.DBServerInfo;
import com.evnevex.datasource.RMCondition;
import com.evnevex.datasource.RMEntity;
import com.evnevex.datasource.RMProperty;
import com.evnevex.datasource.RMRow;
import com.evnevex.shape.RMDocument;
import com.evnevex.shape.RMShape;
import com.evnevex.shape.RMText;

import java.beans.PropertyChangeEvent;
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
    static final String REPORT = "<document width='400' height='300'><shapes><page width='400' height='300'><shapes>" +
        "<text x='10' y='10' width='200' height='20' text='Friends'/>" +
        "<table x='10' y='40' width='300' height='20' dataset='Friends'><shapes>" +
        "<table-row width='300' height='20'><shapes><text width='300' height='20' text='Name: @Name@'/></shapes>" +
        "</table-row></shapes></table></shapes></page></shapes></document>";

    /** Returns a new DataBox on the test database (a new server each time, as a fresh start of the program). */
    RMDataBox newDataBox()
    {
        String path = new File(_folder.getRoot(), "db").getPath();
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

    /** A query made for an entity is saved to its .qry file and read back, with its condition, by a new DataBox. */
    @Test public void queries()
    {
        RMDataBox box = newDataBox(); addPeople(box);
        RMDBoxQuery query = box.getQuery("People", true);
        assertSame(query, box.getQuery("People"));
        assertNull(box.getQuery("Nobody", true));
        query.setCondition(new RMCondition(query.getEntity().getProperty("Name"), RMCondition.Operator.StartsWith, "B"));
        query.saveQueryInfoFile();

        RMDataBox box2 = newDataBox();
        assertEquals(1, box2.getQueryCount());
        RMDBoxQuery read = box2.getQuery("People");
        assertSame(box2, read.getDataBox());
        assertEquals(1, read.getRows().size());
        assertEquals("Bob", read.getRows().get(0).get("Name"));
    }

    /** refresh() fires "Refresh" and drops cached files; toXML/fromXML gives a DataBox on the same database. */
    @Test public void refreshAndXML()
    {
        RMDataBox box = newDataBox();
        RMDBoxFile file = box.getFile("/a.txt", true); file.setBytes(bytes("a")); file.save();
        List<PropertyChangeEvent> events = new ArrayList();
        box.addPropertyChangeListener(events::add);
        box.refresh();
        assertEquals("Refresh", events.get(0).getPropertyName());
        assertSame(box, events.get(0).getSource());
        assertNotSame(file, box.getFile("/a.txt"));

        RXElement xml = RXElement.getElement(box.toXML(null, null).getBytes());
        RMDataBox box2 = new RMDataBox().fromXML(null, xml, null);
        assertTrue(box2.getDataSource() instanceof DBDataSource);
        assertEquals(box.getName(), box2.getName());
        assertEquals("a", new String(box2.getFile("/a.txt").getBytes(), StandardCharsets.UTF_8));
    }

    /** A report whose table names a query has a row per row of the query, and fewer after the query's filter is set. */
    @Test public void report()
    {
        RMDataBox box = newDataBox();
        RMDBoxQuery query = new RMDBoxQuery("Friends"); query.setEntity(addPeople(box));
        box.addQuery(query); query.saveQueryInfoFile();
        RMDBoxFile file = box.getFile("/Friends.rpt", true); file.setBytes(bytes(REPORT)); file.save();

        RMDataBox box2 = newDataBox();
        RMDocument doc = box2.getFile("/Friends.rpt").getDocument();
        assertEquals(List.of("Friends", "Name: Ann", "Name: Bob", "Name: Cy"), getTexts(doc.generateReport()));
        box2.getQuery("Friends", true).setFilter("b");
        assertEquals(List.of("Friends", "Name: Bob"), getTexts(doc.generateReport()));
    }

    /** A .groovy sister file whose class extends DocOwner builds the document of its .rpt file. */
    @Test public void groovyDocOwner()
    {
        RMDataBox box = newDataBox();
        RMDBoxFile rpt = box.getFile("/Form.rpt", true); rpt.setBytes(bytes(REPORT)); rpt.save();
        RMDBoxFile script = box.getFile("/Form.groovy", true);
        script.setBytes(bytes("class Form extends DocOwner {\n" +
            "  RMDocument createUI() { RMDocument doc = super.createUI(); doc.getPage(0).setName('Scripted'); doc }\n}\n"));
        script.save();

        RMDBoxFile file = newDataBox().getFile("/Form.rpt");
        RMDocument doc = file.getDocument();
        assertNull(file.getScriptError());
        assertEquals("Scripted", doc.getPage(0).getName());
        assertEquals(List.of("Friends", "Name: @Name@"), getTexts(doc));
    }

    /** A table's resource document is saved in the database and read back; the table's row binder holds its rows. */
    @Test public void tableResource()
    {
        addPeople(newDataBox());
        RMDataBox box = newDataBox();
        RMDataBoxTable table = box.getTable("People");
        assertEquals(3, table.getRowBinder().getObjectCount());
        RMDataBoxTableResource resource = table.getResource("List.rpt");
        assertSame(box, resource.getDataBox());
        resource.getResource().setBytes(RMDocument.getDoc(bytes(REPORT)).getBytes());
        resource.getResource().save();

        RMDataBox box2 = newDataBox();
        RMDocument doc = box2.getTable(table.getName()).getResource("List.rpt").getDocument();
        assertEquals("List.rpt", doc.getFilename());
        assertEquals(List.of("Friends", "Name: @Name@"), getTexts(doc));
    }
}
