package com.evnevex.shape;

import com.evnevex.datasource.RMDataSource;
import com.evnevex.datasource.RMEntity;
import com.evnevex.datasource.RMFileDataSource;
import com.evnevex.datasource.RMProperty;
import com.evnevex.datasource.RMRow;
import com.evnevex.swing.shape.JTextComponentShape;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JTextField;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import static org.junit.Assert.*;

/**
 * Documents of the report engine stand-in as DataBox uses them: saved and read back, and generated into reports.
 */
public class RMDocumentTest {

    @Rule public TemporaryFolder _folder = new TemporaryFolder();

    /** A report: a title text and a table of the "People" dataset whose row shows each name. */
    public static final String REPORT = "<document width='400' height='300'><shapes><page width='400' height='300'><shapes>" +
        "<text x='10' y='10' width='200' height='20' text='People'/>" +
        "<table x='10' y='40' width='300' height='20' dataset='People'><shapes>" +
        "<table-row width='300' height='20'><shapes><text width='300' height='20' text='Name: @Name@'/></shapes>" +
        "</table-row></shapes></table></shapes></page></shapes></document>";

    /** Returns the report document with a text field shape named "NameText" on its page. */
    public static RMDocument newDocument()
    {
        RMDocument doc = RMDocument.getDoc(REPORT.getBytes(StandardCharsets.UTF_8));
        JTextField field = new JTextField("Hello"); field.setName("NameText"); field.setBounds(10, 200, 150, 22);
        doc.getPage(0).addChild(new JTextComponentShape(field));
        return doc;
    }

    /** Returns a data source in the folder whose "People" entity has the rows Ann, Bob and Cy. */
    public static RMDataSource newDataSource(File aFolder)
    {
        RMFileDataSource ds = new RMFileDataSource("Test", aFolder.getPath());
        RMEntity people = new RMEntity("People"); people.addProperty(new RMProperty("Name", RMProperty.Type.String));
        people = ds.createEntity(people);
        for (String name : new String[] { "Ann", "Bob", "Cy" }) { RMRow row = new RMRow(people); row.put("Name", name); ds.insertRow(row); }
        ds.saveRowsImmediately();
        return ds;
    }

    /** Returns the texts of the shape's RMText descendants. */
    public static List<String> getTexts(RMShape aShape)
    {
        List<String> texts = new ArrayList();
        for (RMText text : aShape.getChildrenWithClass(RMText.class)) texts.add(text.getText());
        return texts;
    }

    /** A document with a page, texts, a table and a component shape is saved as XML and read back equal. */
    @Test public void saveAndLoad()
    {
        RMDocument doc = newDocument();
        byte bytes[] = doc.getBytes();
        RMDocument doc2 = new RMDocument(bytes);
        assertEquals(doc, doc2);
        assertEquals("Hello", ((JTextComponentShape)doc2.getChildWithName("NameText")).getTextComponent().getText());
        assertEquals(List.of("People", "Name: @Name@"), getTexts(doc2));
    }

    /** A report repeats the table row for each of the three rows of its dataset with the @Key@ texts filled. */
    @Test public void generateReport()
    {
        RMDocument doc = newDocument(); doc.setDataSource(newDataSource(_folder.getRoot()));
        RMDocument report = doc.generateReport();
        RMTable table = report.getChildrenWithClass(RMTable.class).get(0);
        assertEquals(3, table.getChildCount());
        assertEquals(List.of("Name: Ann", "Name: Bob", "Name: Cy"), getTexts(table));
        assertEquals(40, table.getChild(2).getY(), 0);
        assertEquals(60, table.getHeight(), 0);
        assertEquals(1, doc.getChildrenWithClass(RMTable.class).get(0).getChildCount());
    }

}
