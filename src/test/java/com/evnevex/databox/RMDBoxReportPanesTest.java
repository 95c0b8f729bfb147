package com.evnevex.databox;

import com.evnevex.datasource.RMEntity;
import com.evnevex.datasource.RMRow;
import com.evnevex.swing.RJPanel;
import com.evnevex.viewer.RMViewer;

import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JTextField;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import static org.junit.Assert.*;
import static com.evnevex.databox.RMDataBoxStartTest.find;
import static com.evnevex.databox.RMDataBoxStartTest.refresh;
import static com.evnevex.databox.RMDataBoxStartTest.edt;

/**
 * A report in the DataBox window: viewed (search, reload, link) and made into applet pages through the applet maker.
 */
public class RMDBoxReportPanesTest {

    @Rule public TemporaryFolder _folder = new TemporaryFolder();

    // The DataBox window pane
    RMDataBoxPane _pane;

    /** The "Friends" report: a title linking to Other.rpt and a table of the Friends dataset. */
    static final String REPORT = RMDataBoxTest.REPORT.replace("text='Friends'/>", "text='Friends' url='dbox:Other.rpt'/>");

    /** Returns a new DataBox on the test database. */
    RMDataBox newDataBox()  { return RMDataBoxTest.newDataBox(_folder, "db"); }

    /** Makes People (Ann, Bob, Cy), the Friends dataset, Friends.rpt and Other.rpt; opens the window on Friends.rpt. */
    RMDBoxFilePane openReport()
    {
        RMDataBox box = newDataBox(); RMDataBoxTest.addReport(box, REPORT);
        RMDBoxFile file = box.getFile("/Other.rpt", true); file.setBytes(RMDataBoxTest.bytes(RMDataBoxTest.REPORT.replace("Friends'/>", "Other'/>"))); file.save();

        _pane = new RMDataBoxPane(); _pane.addDataBox(box); _pane.getUI();
        RMDBoxFilePane filePane = _pane.getSitePane(box).getFilesPane().getFilePane(box.getFile("/Friends.rpt"));
        _pane.setSelectedEntry(filePane);
        return filePane;
    }

    /** Closes the window. */
    @After public void close() throws Throwable  { edt(() -> { if (_pane!=null) _pane.getUI().getWindow().dispose(); }); }

    /** The report's table shows the rows; search narrows them; reload shows new rows; a dbox: link opens the file. */
    @Test public void viewReport() throws Throwable
    {
        edt(() -> {
            RMDBoxViewerPane viewerPane = (RMDBoxViewerPane)openReport().getFilePane();
            RMViewer viewer = viewerPane.getViewer(); viewer.setSize(400, 300);
            assertEquals(List.of("Friends", "Name: Ann", "Name: Bob", "Name: Cy"), RMDataBoxTest.getTexts(viewer.getDocument()));

            JTextField search = (JTextField)find(viewerPane, "SearchText");
            search.setText("b"); search.postActionEvent();
            assertEquals(List.of("Friends", "Name: Bob"), RMDataBoxTest.getTexts(viewer.getDocument()));
            search.setText(""); search.postActionEvent();

            // Another DataBox on the database adds a row: the report shows it after Reload
            RMDataBox other = newDataBox(); RMEntity people = other.getEntity("People");
            RMRow row = new RMRow(people); row.put("Name", "Dee"); other.insertRow(row); other.saveRowsImmediately();
            ((AbstractButton)find(viewerPane, "Reload")).doClick();
            assertEquals(List.of("Friends", "Name: Ann", "Name: Bob", "Name: Cy", "Name: Dee"), RMDataBoxTest.getTexts(viewer.getDocument()));

            // A click on the title follows its link
            for (int id : new int[] { MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED })
                viewer.dispatchEvent(new MouseEvent(viewer, id, 0, 0, 20, 15, 1, false, MouseEvent.BUTTON1));
            assertEquals("/Other.rpt", viewerPane.getFile().getPath());
            assertEquals("Other", RMDataBoxTest.getTexts(viewer.getDocument()).get(0));
        });
    }

    /** The applet maker's panel sets the zoom; its HTML and JNLP name the encoded DataBox and the file; preview writes the page. */
    @Test public void appletFiles() throws Throwable
    {
        String tmpDir = System.getProperty("java.io.tmpdir");
        try { edt(() -> {
            RMDBoxFilePane filePane = openReport(); RMDBoxFile report = filePane.getDataBoxFile();
            RMDBoxAppletMaker maker = new RMDBoxAppletMaker((RMDBoxViewerPane)filePane.getFilePane(), report);
            RJPanel ui = maker.getUI(); refresh();
            assertEquals(RMViewer.ZoomMode.ZoomAsNeeded, ui.getComboBox("ZoomModeComboBox").getSelectedItem());
            ui.getComboBox("ZoomModeComboBox").setSelectedItem(RMViewer.ZoomMode.ZoomToFactor);
            ui.getTextField("ZoomFactorText").setText("1.5"); ui.getTextField("ZoomFactorText").postActionEvent();

            // What the files pane writes once the panel is OK'd
            String encoded = maker.getDataBoxXMLStringEncoded(), html = maker.getAppletString(), jnlp = maker.getJNLPString(null);
            assertTrue(html.contains("zoom_factor:\"150\"") && html.contains("data_source: \"" + encoded + "\"") && html.contains("file:\"/Friends.rpt\""));
            assertTrue(jnlp.contains("<argument>zoom-factor</argument>") && jnlp.contains("<argument>150</argument>"));
            assertTrue(jnlp.contains("<argument>data-source</argument>") && jnlp.contains("<argument>" + encoded + "</argument>"));
            assertTrue(jnlp.contains("<argument>file</argument>") && jnlp.contains("<argument>/Friends.rpt</argument>"));
            RMDBoxFile htmlFile = report.getDataBox().getFile("/Friends.html", true);
            htmlFile.setBytes(RMDataBoxTest.bytes(html)); htmlFile.save();

            // Preview in Browser on the page writes it to a temp file for the desktop to open
            System.setProperty("java.io.tmpdir", _folder.getRoot().getPath());
            RMDBoxFilePane htmlPane = _pane.getSitePane(report.getDataBox()).getFilesPane().getFilePane(htmlFile);
            _pane.setSelectedEntry(htmlPane);
            ((AbstractButton)htmlPane.getUI().get("PreviewBrowserButton")).doClick();
            try { assertEquals(html, Files.readString(new File(_folder.getRoot(), "Friends.html").toPath(), StandardCharsets.UTF_8)); }
            catch (Exception e) { throw new AssertionError(e); }
        }); }
        finally { System.setProperty("java.io.tmpdir", tmpDir); }
    }
}
