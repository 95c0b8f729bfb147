package com.evnevex.datasource;

import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import static org.junit.Assert.*;

/**
 * RMFileDataSource as the CSV export uses it: an entity and its rows, and files, read back by a new data source.
 */
public class RMFileDataSourceTest {

    @Rule public TemporaryFolder _folder = new TemporaryFolder();

    /** Returns a new data source on the test folder. */
    RMFileDataSource newDataSource()  { return new RMFileDataSource("Shop", _folder.getRoot().getPath() + "/shop"); }

    /** Rows of a created entity are stored with their types, updated, deleted and read back with a condition. */
    @Test public void entityAndRows()
    {
        RMEntity item = new RMEntity("Item");
        RMProperty id = new RMProperty("id", RMProperty.Type.Number);
        id.setNumberType(RMProperty.NumberType.Integer); id.setPrimary(true);
        item.addProperty(id); item.addProperty(new RMProperty("name", RMProperty.Type.String));
        RMFileDataSource ds = newDataSource();
        RMEntity entity = ds.createEntity(item);
        for(Object values[] : new Object[][] { { 1, "Pen, blue" }, { 2, "Ink \"black\"" }, { 3, "007" } }) {
            RMRow row = new RMRow(entity); row.put("id", values[0]); row.put("name", values[1]); ds.insertRow(row); }
        ds.saveRowsImmediately();
        
        RMFileDataSource ds2 = newDataSource();
        RMEntity entity2 = ds2.getEntity("Item");
        List <RMRow> rows = ds2.getRows(entity2.getProperties(), null);
        assertEquals(3, rows.size());
        assertEquals(1, rows.get(0).get("id"));
        assertEquals("Pen, blue", rows.get(0).get("name"));
        assertEquals("Ink \"black\"", rows.get(1).get("name"));
        assertEquals("007", rows.get(2).get("name"));
        rows.get(1).put("name", "Ink"); ds2.updateRow(rows.get(1));
        ds2.deleteRow(rows.get(0));
        
        rows = ds2.getRows(entity2.getProperties(), new RMCondition(entity2.getProperty("id"), RMCondition.Operator.GreaterThan, "1"));
        assertEquals(2, rows.size());
        assertEquals("Ink", rows.get(0).get("name"));
    }

    /** A directory of another data source is written in, then listed and read back; a file is deleted. */
    @Test public void files() throws Exception
    {
        String sourcePath = _folder.newFolder("source").getPath();
        RMFile a = new RMFileDataSource("Source", sourcePath).getFile("/docs/a.txt", true);
        a.setBytes("hello".getBytes()); a.save();
        newDataSource().writeFile(new RMFileDataSource("Source", sourcePath).getRootDirectory());
        
        RMFileDataSource ds = newDataSource();
        assertEquals("[/docs]", ds.getRootDirectory().getChildren().toString());
        RMFile file = ds.getFile("/docs/a.txt");
        assertEquals("hello", new String(file.getBytes()));
        assertSame(ds.getFile("/docs"), file.getParent());
        file.delete();
        assertNull(newDataSource().getFile("/docs/a.txt"));
    }
}
