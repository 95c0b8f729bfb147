package com.evnevex.databox;

import com.evnevex.base.RMUtils;
import com.evnevex.database.DBDataSource;
import com.evnevex.database.DBServerInfo;
import com.evnevex.shape.RMDocument;
import com.evnevex.shape.RMText;
import com.evnevex.swing.RibsEventQueue;
import com.evnevex.viewer.RMViewer;

import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.Window;
import java.io.File;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import javax.swing.JLabel;
import javax.swing.LookAndFeel;
import javax.swing.UIManager;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import static org.junit.Assert.*;
import static com.evnevex.databox.RMDataBoxStartTest.edt;

/**
 * The other starts: the viewer app from a JNLP's arguments, the two applets given their parameters, and the table
 * documents edited, saved and viewed.
 */
@SuppressWarnings("removal")
public class RMDBoxStartsTest {

    @Rule public TemporaryFolder _folder = new TemporaryFolder();

    // The look and feel before the test (the starts set their own)
    LookAndFeel _laf = UIManager.getLookAndFeel();

    /** The report's texts with the People rows. */
    static final List<String> ROWS = List.of("Friends", "Name: Ann", "Name: Bob", "Name: Cy");

    /** Returns the path of the test database. */
    String dbPath()  { return new File(_folder.getRoot(), "db").getPath(); }

    /** Returns a new DataBox on the test database. */
    RMDataBox newDataBox()  { return RMDataBoxTest.newDataBox(_folder, "db"); }

    /** Makes People (Ann, Bob, Cy), the Friends dataset and /Friends.rpt; returns the file. */
    RMDBoxFile newReport()  { return RMDataBoxTest.addReport(newDataBox(), RMDataBoxTest.REPORT); }

    /** Stores a document of the People table's rows for table People under the given name (in a new DataBox). */
    void saveTableDocument(String aName, String aTitle)
    {
        RMDataBoxTableResource resource = newDataBox().getTable("People").getResource(aName);
        String xml = RMDataBoxTest.REPORT.replace("'Friends'", "'People'").replace("text='People'", "text='" + aTitle + "'");
        resource.getResource().setBytes(RMDocument.getDoc(RMDataBoxTest.bytes(xml)).getBytes()); resource.getResource().save();
    }

    /** Closes the windows and undoes the starts' global settings. */
    @After public void close() throws Throwable
    {
        edt(() -> { for (Window window : Window.getWindows()) window.dispose(); });
        RibsEventQueue.getShared().setExceptionHandler(null); RMUtils.isApplet = false; UIManager.setLookAndFeel(_laf);
    }

    /**
     * RMDBoxApp's main decodes the DataBox that the applet maker encoded and shows the file with its rows. A
     * DataBox whose database can't be reached asks for a connection; cancelled, the window says so.
     */
    @Test(timeout=60000) public void appFromJNLPArguments() throws Throwable
    {
        RMDBoxFile file = newReport();
        String encoded = new RMDBoxAppletMaker(null, file).getDataBoxXMLStringEncoded();
        RMDBoxApp.main(new String[] { "data-source", encoded, "file", "/Friends.rpt", "toolbar", "false" });
        RMViewer viewer = RMDBoxApp.getShared()._viewerPane.getViewer();
        waitFor(() -> viewer.getSource() instanceof RMDBoxFile);
        edt(() -> {
            assertEquals("/Friends.rpt", ((RMDBoxFile)viewer.getSource()).getPath());
            assertEquals(ROWS, RMDataBoxTest.getTexts(viewer.getDocument()));
            assertEquals("Friends", RMDBoxApp.getShared().getTitle());
            assertTrue(RMDBoxApp.getShared().isShowing());
            RMDBoxApp.getShared().dispose(); RMDBoxApp._shared = null;
        });

        RMDataBox unreachable = new RMDataBox();
        unreachable.addDataSource(new DBDataSource(new DBServerInfo("MySQL", "127.0.0.1", "nobody", "wrong", "none")));
        encoded = new RMDBoxAppletMaker(null, (RMDBoxFile)unreachable.createFile("/Friends.rpt")).getDataBoxXMLStringEncoded();
        RMDataBoxStartTest.answer(d -> { }, "Cancel");
        RMDBoxApp.main(new String[] { "data-source", encoded, "file", "/Friends.rpt" });
        edt(() -> {
            assertTrue(RMDBoxApp.getShared().isShowing());
            assertEquals("Invalid server connection info provided", ((JLabel)RMDBoxApp.getShared().getContentPane().getComponent(0)).getText());
        });
    }

    /** RMDBoxApplet's init, given data_source and file, shows the file with its rows. */
    @Test public void boxAppletInit() throws Throwable
    {
        RMDBoxFile file = newReport();
        RMDBoxApplet applet = new RMDBoxApplet();
        applet.setStub(stub("data_source", new RMDBoxAppletMaker(null, file).getDataBoxXMLStringEncoded(), "file", "/Friends.rpt"));
        applet.init(); applet.start();
        RMViewer viewer = applet._viewerPane.getViewer();
        waitFor(() -> viewer.getSource() instanceof RMDBoxFile);
        edt(() -> assertEquals(ROWS, RMDataBoxTest.getTexts(viewer.getDocument())));
    }

    /**
     * RMDBApplet's init shows the table's document with its rows; previewApplet's page holds the parameters but
     * the password.
     */
    @Test public void dbAppletInitAndPreview() throws Throwable
    {
        RMDataBoxTest.addPeople(newDataBox()); saveTableDocument("List.rpt", "People list");
        RMDBApplet applet = new RMDBApplet();
        applet.setStub(stub("vendor", "Java DB", "database", dbPath(), "tablename", "People", "document", "List.rpt"));
        applet.init();
        RMDBViewerPane pane = (RMDBViewerPane)applet.getContentPane().getComponent(0);
        edt(() -> assertEquals(List.of("People list", "Name: Ann", "Name: Bob", "Name: Cy"), RMDataBoxTest.getTexts(pane.getDocument())));

        String tmpDir = System.getProperty("java.io.tmpdir");
        System.setProperty("java.io.tmpdir", _folder.getRoot().getPath());
        pane.getDataBox().getDatabaseServer().setPassword("secret");
        try { RMDBApplet.previewApplet(pane.getTableResource(), true, RMViewer.ZoomMode.ZoomToFactor); }
        finally { System.setProperty("java.io.tmpdir", tmpDir); }
        String html = Files.readString(new File(_folder.getRoot(), "RMDBApplet.html").toPath(), StandardCharsets.ISO_8859_1);
        for (String param : new String[] { "vendor\" value=\"Java DB", "database\" value=\"" + dbPath(), "tablename\" value=\"People",
            "document\" value=\"List.rpt", "toolbar\" value=\"true", "zoom\" value=\"ZoomToFactor" })
            assertTrue(param, html.contains("<PARAM name=\"" + param + "\" />"));
        assertFalse(html.contains("secret"));
    }

    /** A table document edited and saved (and saved as a copy) by RMDBEditorPane is viewed by RMDBViewerPane with
     * the table's rows; a dbox: link switches to another document of the table. */
    @Test public void tableDocumentEditAndView() throws Throwable
    {
        RMDataBoxTest.addPeople(newDataBox()); saveTableDocument("List.rpt", "People"); saveTableDocument("Other.rpt", "Other");
        edt(() -> {
            RMDBEditorPane editor = new RMDBEditorPane(newDataBox().getTable("People").getResource("List.rpt"));
            editor.getDocument().getChildrenWithClass(RMText.class).get(0).setText("People list");
            editor.saveAs("List.rpt");
            editor.getDocument().getChildrenWithClass(RMText.class).get(0).setText("People copy");
            editor.saveAs("Copy.rpt");
            assertEquals("People copy", RMDataBoxTest.getTexts(new RMDBViewerPane(newDataBox().getTable("People")
                .getResource("Copy.rpt")).getDocument()).get(0));

            RMDBViewerPane viewer = new RMDBViewerPane(newDataBox().getTable("People").getResource("List.rpt"));
            assertEquals(List.of("People list", "Name: Ann", "Name: Bob", "Name: Cy"), RMDataBoxTest.getTexts(viewer.getDocument()));
            viewer.getViewer().performActionURLClick("dbox:People/Other.rpt");
            assertEquals("Other.rpt", viewer.getDocument().getFilename());
            assertEquals(List.of("Other", "Name: Ann", "Name: Bob", "Name: Cy"), RMDataBoxTest.getTexts(viewer.getDocument()));
        });
    }

    /** Returns an applet stub serving the given names and values as parameters. */
    static AppletStub stub(String ... theNamesAndValues)
    {
        Map<String,String> params = new HashMap();
        for (int i=0; i<theNamesAndValues.length; i+=2) params.put(theNamesAndValues[i], theNamesAndValues[i+1]);
        return new AppletStub() {
            public boolean isActive()  { return true; }
            public URL getDocumentBase()  { return null; }
            public URL getCodeBase()  { return null; }
            public String getParameter(String aName)  { return params.get(aName); }
            public AppletContext getAppletContext()  { return null; }
            public void appletResize(int aWidth, int aHeight)  { }
        };
    }

    /** Waits (up to 20 seconds) for the test to hold, then for the event thread to finish what it was given. */
    static void waitFor(BooleanSupplier aTest) throws Throwable
    {
        for (int i=0; i<200 && !aTest.getAsBoolean(); i++) Thread.sleep(100);
        edt(() -> { });
    }
}
