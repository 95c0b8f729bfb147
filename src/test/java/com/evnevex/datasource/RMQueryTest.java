package com.evnevex.datasource;

import com.evnevex.archiver.RXArchiver;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import static org.junit.Assert.*;

/**
 * RMQuery: its rows from a data source, its filter, and its archive read back into a query (as .qry files are).
 */
public class RMQueryTest {

    @Rule public TemporaryFolder _folder = new TemporaryFolder();

    /** A query archived with condition and parameter selects the same rows when read back; the filter narrows them. */
    @Test public void archiveAndFilter()
    {
        RMFileDataSource ds = new RMFileDataSource("Shop", _folder.getRoot().getPath());
        RMEntity item = new RMEntity("Item");
        item.addProperty(new RMProperty("name", RMProperty.Type.String));
        item.addProperty(new RMProperty("price", RMProperty.Type.Number));
        RMEntity entity = ds.createEntity(item);
        for(String name : new String[] { "Pen", "Pencil", "Paper", "Ink" }) {
            RMRow row = new RMRow(entity); row.put("name", name); row.put("price", name.length()); ds.insertRow(row); }
        
        RMQuery query = new RMQuery(); query.setName("PQuery"); query.setDataSource(ds); query.setEntity(entity);
        query.setCondition(new RMCondition(entity.getProperty("name"), RMCondition.Operator.StartsWith, "P"));
        RMProperty limit = new RMProperty("limit", RMProperty.Type.Number);
        query.addParameter(limit); query.getParameterValues().put("limit", 5);
        byte bytes[] = new RXArchiver().writeObject(query).getBytes();
        
        RMQuery query2 = new RMQuery(); query2.setDataSource(ds);
        new RXArchiver().readObject(bytes, query2);
        assertEquals("PQuery", query2.getName());
        assertSame(entity, query2.getEntity());
        assertEquals("limit", query2.getParameters().get(0).getName());
        assertEquals(5, query2.getParameterValues().get("limit"));
        assertEquals(3, query2.getRows().size());
        
        query2.setFilter("nc");
        assertEquals(1, query2.getFilteredRows().size());
        query2.setFilter("6");
        assertEquals("Pencil", ((RMRow)query2.getFilteredRows().get(0)).get("name"));
    }
}
