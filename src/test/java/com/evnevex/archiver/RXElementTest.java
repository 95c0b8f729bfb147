/*
 * Builds an element tree with escaped attributes, non-ASCII text, a child carrying raw value bytes
 * and a multi-line attribute, writes it to a file, parses the file's bytes back, and checks each
 * part and the whole element survived. The attribute and child lookups on the parsed element rely
 * on the names given when building the tree.
 */
package com.evnevex.archiver;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Tests that elements written as XML parse back to the same element.
 */
public class RXElementTest {

    /**
     * JUnit makes a fresh folder before the test and deletes it afterwards, so the written file
     * never outlives the run.
     */
    @Rule public TemporaryFolder _folder = new TemporaryFolder();

    /** Attributes (in order, with special characters), children, text and value bytes survive a file round trip. */
    @Test
    public void writeAndParse() throws Exception
    {
        // Casting i to byte wraps past 127, so 300 entries cover every byte value 0 to 255 at
        // least once.
        byte bytes[] = new byte[300]; for(int i=0; i<bytes.length; i++) bytes[i] = (byte)i;
        RXElement root = new RXElement("export").add("zeta", "<a & \"b\">").add("alpha", 3).add("flag", true);
        root.add(new RXElement("title", "Caf\u00e9 \u20ac 1 < 2"));
        RXElement resource = new RXElement("RMResource").add("path", "/Orders/a.png");
        resource.setValueBytes(bytes);
        root.add(resource).add(new RXElement("column").add("note", "two\nlines"));

        File file = new File(_folder.getRoot(), "export.xml");
        root.write(file);
        RXElement parsed = RXElement.getElement(Files.readAllBytes(file.toPath()));

        assertEquals("export", parsed.getName());
        // Attribute order must match insertion order (zeta, alpha, flag), not alphabetical order.
        assertEquals(Arrays.asList("zeta", "alpha", "flag"), Arrays.asList(parsed._attributes.keySet().toArray()));
        assertEquals("<a & \"b\">", parsed.getAttributeValue("zeta"));
        assertEquals(3, parsed.getAttributeIntValue("alpha"));
        assertTrue(parsed.getAttributeBoolValue("flag"));
        assertEquals("Caf\u00e9 \u20ac 1 < 2", parsed.get("title").getValue());
        assertEquals("/Orders/a.png", parsed.get("RMResource").getAttributeValue("path"));
        assertArrayEquals(bytes, parsed.get("RMResource").getValueBytes());
        assertEquals("two\nlines", parsed.get(parsed.indexOf("column")).getAttributeValue("note"));
        // Comparing the full string forms catches any difference the single checks above do not
        // cover.
        assertEquals(root.toString(), parsed.toString());
    }
}
