package com.evnevex.base;

import com.evnevex.datasource.RMEntity;
import com.evnevex.datasource.RMProperty;

import java.util.List;
import java.util.Map;

import org.junit.Test;

import static org.junit.Assert.*;

/**
 * RMCSVReader as the import pane uses it: format detection, then rows and an entity for comma and tab data.
 */
public class RMCSVReaderTest {

    /** Comma data with a quoted field and tab data are read as rows; property types fit the values. */
    @Test public void commaAndTab()
    {
        RMCSVReader reader = new RMCSVReader();
        String csv = "name,price,paid\r\n\"Pen, blue\",1.5,true\r\nInk,2,false\r\n";
        reader.readFormat(csv);
        assertEquals(6, reader.getFieldDelimiterCount());
        List <Map> rows = (List)reader.readObject(csv, "Items", false);
        assertEquals(2, rows.size());
        assertEquals("Pen, blue", rows.get(0).get("name"));
        RMEntity entity = reader.getEntity();
        assertEquals("Items", entity.getName());
        assertEquals(RMProperty.Type.String, entity.getProperty("name").getType());
        assertEquals(RMProperty.Type.Number, entity.getProperty("price").getType());
        assertEquals(RMProperty.Type.Boolean, entity.getProperty("paid").getType());
        
        String tsv = "name\tnote\nPen\ta, b, c\nInk\t\n";
        reader.readFormat(tsv);
        assertEquals(3, reader.getFieldDelimiterCount());
        rows = (List)reader.readObject(tsv, "Items", false);
        assertEquals("a, b, c", rows.get(0).get("note"));
        assertNull(rows.get(1).get("note"));
    }
}
