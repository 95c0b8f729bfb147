/*
 * Writes a one-entity schema and one row to XML with RMXMLWriter, appends a resource element
 * carrying bytes, saves the tree to a temporary file and reads it back with RMXMLReader. The
 * assertions expect the schema, the row values and the resource to survive the round trip.
 */
package com.evnevex.base;

import com.evnevex.datasource.RMEntity;
import com.evnevex.datasource.RMProperty;
import com.evnevex.datasource.RMSchema;
import com.evnevex.archiver.RXElement;

import java.io.File;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import static org.junit.Assert.*;

/**
 * An XML export as the export pane writes it (RMXMLWriter plus a resource element), read back by RMXMLReader.
 */
public class RMXMLWriterTest {

    @Rule public TemporaryFolder _folder = new TemporaryFolder();

    /** Schema, typed rows and resources come back; the root entity holds the others. */
    @Test public void writeAndRead() throws Exception
    {
        RMSchema schema = new RMSchema("Shop"); RMEntity item = new RMEntity("Item");
        item.addProperty(new RMProperty("name", RMProperty.Type.String));
        item.addProperty(new RMProperty("added", RMProperty.Type.Date));
        schema.addEntity(item);
        // The name holds "&" and "<", and the date is a Date object, so the later list equality
        // checks both escaping and value types after the read.
        Map row = new HashMap(); row.put("name", "Pen & <Ink>"); row.put("added", new Date(1000000));
        Map map = new HashMap(); map.put("Item", List.of(row));
        RXElement xml = new RMXMLWriter().getXML(map, schema, 5);
        // The resource is added after getXML, as a sibling of the exported data, and the reader is
        // expected to return it through getResources.
        RXElement resource = new RXElement("RMResource"); resource.add("path", "/a.rpt"); resource.setValueBytes(new byte[] { 1, 2 });
        xml.add(resource);
        File file = new File(_folder.getRoot(), "shop.xml"); xml.write(file);
        
        RMXMLReader reader = new RMXMLReader(); reader.readObject(file);
        RMSchema schema2 = reader.getSchema();
        // Two entities come back although only Item was written: the reader adds a root entity
        // named after the schema.
        assertEquals(2, schema2.getEntityCount());
        assertEquals("Shop", schema2.getRootEntity().getName());
        // assertSame expects the root's Item property to point at the very Item entity the schema
        // holds, not at a copy.
        assertSame(schema2.getEntity("Item"), schema2.getRootEntity().getProperty("Item").getRelationEntity());
        assertEquals(List.of(row), reader.getEntityList("Item"));
        assertEquals("/a.rpt", reader.getResources().get(0).getAttributeValue("path"));
        assertArrayEquals(new byte[] { 1, 2 }, reader.getResources().get(0).getValueBytes());
    }
}
