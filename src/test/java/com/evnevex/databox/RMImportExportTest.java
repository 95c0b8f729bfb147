package com.evnevex.databox;

import com.evnevex.datasource.RMRow;
import com.evnevex.swing.RJPanel;
import com.evnevex.swing.Ribs;

import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTable;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import static org.junit.Assert.*;
import static com.evnevex.databox.RMDataBoxStartTest.answer;
import static com.evnevex.databox.RMDataBoxStartTest.refresh;
import static com.evnevex.databox.RMDataBoxStartTest.edt;

/**
 * Import into the DataBox window through the Import Panel's shipped view (CSV file, clipboard, XML) and export through
 * the export pane (XML file, CSV folder).
 */
public class RMImportExportTest {

    @Rule public TemporaryFolder _folder = new TemporaryFolder();

    // The DataBox window pane
    RMDataBoxPane _pane;

    // What the Import Panels showed, and a failure while they were open
    List<String> _shown = new ArrayList();
    Throwable _failure;

    /** Returns a new DataBox on the test database of given name. */
    RMDataBox newDataBox(String aName)  { return RMDataBoxTest.newDataBox(_folder, aName); }

    /** Returns a DataBox on database "db" in the window pane (not shown). */
    RMDataBox openDataBox()
    {
        RMDataBox box = newDataBox("db");
        _pane = new RMDataBoxPane(); _pane.addDataBox(box); _pane.getUI();
        return box;
    }

    /** Closes the window. */
    @After public void close() throws Throwable  { edt(() -> { if (_pane!=null) _pane.getUI().getWindow().dispose(); }); }

    /** Answers the next Import Panel: runs the step on its view, notes the selected table and its rows, then presses OK. */
    void onImportPanel(Consumer<RJPanel> aStep)
    {
        answer(d -> {
            RJPanel ui = (RJPanel)((JOptionPane)((JDialog)d).getContentPane().getComponent(0)).getMessage();
            try { aStep.accept(ui); refresh(); _shown.add(getRows(ui)); }
            catch (Throwable t) { _failure = t; }
        }, "OK");
    }

    /** Returns the selected table of the Import Panel with its columns and rows ("People: Name,Age; Ann,31"). */
    static String getRows(RJPanel aUI)
    {
        JTable table = aUI.getTable("RowsTable");
        StringBuilder sb = new StringBuilder(String.valueOf(aUI.getList("TablesList").getSelectedValue()));
        for (int c=0; c<table.getColumnCount(); c++) sb.append(c==0? ": " : ",").append(table.getColumnModel().getColumn(c).getHeaderValue());
        for (int r=0; r<table.getRowCount(); r++)
            for (int c=0; c<table.getColumnCount(); c++) sb.append(c==0? "; " : ",").append(table.getValueAt(r, c));
        return sb.toString();
    }

    /** Returns the given column of the entity's rows in the DataBox. */
    static List<Object> getValues(RMDataBox aDataBox, String anEntity, String aKey)
    {
        List<Object> values = new ArrayList();
        for (RMRow row : aDataBox.getRows(aDataBox.getEntity(anEntity).getProperties(), null)) values.add(row.get(aKey));
        return values;
    }

    /** Import Data from a CSV file and from a tab-separated clipboard shows each table with its rows; OK creates them. */
    @Test public void importFileAndClipboard() throws Throwable
    {
        File csv = _folder.newFile("People.csv");
        Files.writeString(csv.toPath(), "Name,Age\nAnn,31\nBob,42\n");
        edt(() -> {
            RMDataBox box = openDataBox();
            Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection("Item\tColor\nPen\tBlue\n"), null);

            // File: the step after the Import Panel's file chooser
            onImportPanel(ui -> ((RMImportPane)Ribs.getHelper(ui).getOwner(ui)).setFileSource(csv));
            _pane.getUI().getButton("ImportDataMenuItem").doClick();
            onImportPanel(ui -> ui.getButton("ClipboardSourceRadioButton").doClick());
            _pane.getUI().getButton("ImportDataMenuItem").doClick();

            // The site pane lists the new entities
            refresh();
            assertEquals(2, _pane.getSitePane(box).getUI().getList("EntitiesList").getModel().getSize());
        });
        edt(() -> { });
        if (_failure!=null) throw _failure;
        assertEquals(List.of("People: Name,Age; Ann,31; Bob,42", "Untitled: Item,Color; Pen,Blue"), _shown);

        RMDataBox box = newDataBox("db");
        assertEquals(List.of("Ann", "Bob"), getValues(box, "People", "Name"));
        assertEquals(42, ((Number)getValues(box, "People", "Age").get(1)).intValue());
        assertEquals(List.of("Blue"), getValues(box, "Untitled", "Color"));
    }

    /** The DataBox exported as XML imports back (rows and files) into another DataBox; as CSV it is a folder of files. */
    @Test public void exportAndImportBack() throws Throwable
    {
        File xml = new File(_folder.getRoot(), "box.xml"), csvFolder = new File(_folder.getRoot(), "csv");
        edt(() -> {
            RMDataBox box = openDataBox(); RMDataBoxTest.addPeople(box);
            RMDBoxFile file = box.getFile("/Docs/a.txt", true); file.setBytes(RMDataBoxTest.bytes("one")); file.save();

            // The steps after the export type question and the file chooser
            RMExportPane exportPane = new RMExportPane(_pane);
            exportPane.writeXML(xml.getPath());
            exportPane.writeCSV(csvFolder.getPath());

            // The XML file dropped on another DataBox's tree: its Import Panel shows the table at once
            onImportPanel(ui -> assertTrue(ui.getButton("FileSourceRadioButton").isSelected()));
            RMDataBoxPaneUtils.showImportDataPane(newDataBox("db2"), xml);
        });
        edt(() -> { });
        if (_failure!=null) throw _failure;
        assertEquals(List.of("People: Name; Ann; Bob; Cy"), _shown);

        RMDataBox box2 = newDataBox("db2");
        assertEquals(List.of("Ann", "Bob", "Cy"), getValues(box2, "People", "Name"));
        assertEquals("one", new String(box2.getFile("/Docs/a.txt").getBytes(), StandardCharsets.UTF_8));
        assertEquals("Name\nAnn\nBob\nCy\n", Files.readString(new File(csvFolder, "People.csv").toPath()));
        assertEquals("one", Files.readString(new File(csvFolder, "Docs/a.txt").toPath()));
    }

}
