/*
 * Shows a DataBox table resource in a browser applet, and builds a local page that starts it. The
 * browser calls init, which runs init2 on the Swing event thread; init2 reads the page parameters,
 * connects to the database, finds the named table and resource and adds an RMDBViewerPane that
 * plays it. previewApplet writes an HTML page whose PARAM names match the ones init2 reads, saves
 * it to the temp folder and opens it with the desktop's default handler. The static _shared field
 * keeps the first instance created.
 */
package com.evnevex.databox;

import com.evnevex.base.RMException;
import com.evnevex.base.RMStringUtils;
import com.evnevex.base.RMUtils;
import com.evnevex.database.DBServer;
import com.evnevex.database.DBServerInfo;
import com.evnevex.shape.RMDocument;
import com.evnevex.viewer.RMViewer;
import com.evnevex.viewer.RMViewerPane;

import javax.swing.BorderFactory;
import javax.swing.JApplet;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.BevelBorder;

/**
 * This class implements an applet viewer for a DataBox table resource.
 */
public class RMDBApplet extends JApplet {
    
    // The shared applet instance
    static RMDBApplet _shared;

/**
 * Constructor.
 */
public RMDBApplet()
{
    // Only the first instance is stored; later instances leave _shared unchanged.
    if (_shared==null) _shared = this;
}

/**
 * Performs call to init2 in Java UI thread.
 */
public void init()
{
    // invokeAndWait blocks until init2 has finished. An exception thrown there comes back to this
    // catch, which shows the root cause's text as a label instead of the viewer.
    try { SwingUtilities.invokeAndWait(new Runnable() { public void run() { init2(); } } ); }
    catch(Exception e) { e.printStackTrace(); add(new JLabel(RMException.getRootCause(e).toString())); validate(); }
}
    
/**
 * Java initialize implementation called from Java UI thread.
 */
public void init2()
{
    // Set app to applet
    RMUtils.isApplet = true;

    // Get installed LAF infos
    for (UIManager.LookAndFeelInfo laf : UIManager.getInstalledLookAndFeels())
        if ("Nimbus".equals(laf.getName()))
            try { UIManager.setLookAndFeel(laf.getClassName()); } catch(Exception e) { }
    
    // Get parameters
    String vendor = getParameter("vendor");
    // getParameter returns null for any parameter the page leaves out.
    String hostname = getParameter("hostname");
    String database = getParameter("database");
    String tablename = getParameter("tablename");
    String document = getParameter("document");
    String username = getParameter("username");
    String password = getParameter("password");
    
    // Get DataBox and resource
    DBServer server = new DBServerInfo(vendor, hostname, username, password, database).createServer();
    server.getConnection();
    RMDataBox dataBox = new RMDataBox(server.getDatabase(true));
    // getTable returns null for an unknown name, so the next line then throws a
    // NullPointerException, which reaches the error label in init.
    RMDataBoxTable dataBoxTable = dataBox.getTable(tablename);
    RMDataBoxTableResource resource = dataBoxTable.getResource(document);

    // Create/set RMDBViewerPane
    RMViewerPane viewerPane = new RMDBViewerPane(resource);
    viewerPane.getScrollPane().setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
    add(viewerPane);

    // Configure
    if(RMUtils.boolValue(getParameter("toolbar"))) viewerPane.setShowToolBars(true, false);
    // valueOf needs the exact enum constant name, as previewApplet writes with name(); any other
    // text throws an IllegalArgumentException.
    String zoom = getParameter("zoom"); if(zoom!=null) viewerPane.getViewer().setZoomMode(RMViewer.ZoomMode.valueOf(zoom));
    viewerPane.getViewer().play();
}

/**
 * The empty start and stop overrides mean the applet does nothing extra when the page is shown or
 * hidden.
 */
public void start() { }
public void stop() { }

// Client stuff
public static void previewApplet(RMDataBoxTableResource aResource, boolean showTools, RMViewer.ZoomMode aZoomMode)
{
    StringBuffer sb = new StringBuffer();
    RMDataBox databox = aResource.getDataBox();
    RMDataBoxTable datatable = aResource.getTable();
    DBServer server = databox.getDatabaseServer();
    RMDocument doc = aResource.getDocument();
    
    sb.append("<HTML>\n\n");
    sb.append("<BODY");
    sb.append(" style=\"margin-left:0px; margin-top:0px; margin-right:0px; margin-bottom:0px;\"");
    sb.append(" bgcolor=\"#FFFFFF\" >\n\n");

    // Enclosing table
    sb.append("<!-- Eclosing table -->\n");
    // The full-size table lets the applet row stretch to the window height.
    sb.append("<table width=\"100%\" height=\"100%\" cellpadding=\"0\" cellspacing=\"0\" >\n\n");

    // Header
    sb.append("<!-- Header -->\n");
    sb.append("<tr><td>\n");
    sb.append("</td><tr>\n\n");

    // Applet
    sb.append("<!-- Applet -->\n");
    // This row takes all the height the empty header and footer rows leave.
    sb.append("<tr height=\"100%\" ><td>\n");
    sb.append("<APPLET ");
    sb.append("codebase=\"http://applets.example/rm11/test\" ");
    sb.append("code=\"com.evnevex.databox.RMDBApplet\" ");
    sb.append("archive=\"EvneVex11.jar.pack.gz,mysql.jar.pack.gz\" ");
    sb.append("width=\"100%\" height=\"100%\" >\n");
    sb.append("<PARAM name=\"jnlp_href\" value=\"RMApplet11t.jnlp\" />\n");
    sb.append("<PARAM name=\"draggable\" value=\"true\" />\n");
    // The toolbar parameter is always written, as true or false, for init2 to read with boolValue.
    sb.append("<PARAM name=\"toolbar\" value=\"" + (showTools? "true" : "false") + "\" />\n");
    // When aZoomMode is null no zoom parameter is written, so init2 leaves the viewer's zoom mode
    // as the pane set it (ZoomAsNeeded).
    if(aZoomMode!=null) sb.append("<PARAM name=\"zoom\" value=\"" + aZoomMode.name() + "\" />\n");
    
    // Each template holds a "?" placeholder that is replaced by its value below.
    String vendorParam = "<PARAM name=\"vendor\" value=\"?\" />\n";
    String hostnameParam = "<PARAM name=\"hostname\" value=\"?\" />\n";
    String databaseParam = "<PARAM name=\"database\" value=\"?\" />\n";
    String tablenameParam = "<PARAM name=\"tablename\" value=\"?\" />\n";
    String documentParam = "<PARAM name=\"document\" value=\"?\" />\n";
    String usernameParam = "<PARAM name=\"username\" value=\"?\" />\n";
    vendorParam = RMStringUtils.replace(vendorParam, "?", server.getVendorName());
    hostnameParam = RMStringUtils.replace(hostnameParam, "?", server.getHostName());
    databaseParam = RMStringUtils.replace(databaseParam, "?", server.getDatabaseName());
    tablenameParam = RMStringUtils.replace(tablenameParam, "?", datatable.getName());
    documentParam = RMStringUtils.replace(documentParam, "?", doc.getFilename());
    usernameParam = RMStringUtils.replace(usernameParam, "?", server.getUserName());
    sb.append(vendorParam); sb.append(hostnameParam); sb.append(databaseParam);
    sb.append(tablenameParam); sb.append(documentParam);
    sb.append(usernameParam); // no password: the page is a plain file in the temp folder
    
    // Browsers show this text when they cannot run the applet.
    sb.append("Applet Not Working!\n");
    sb.append("</APPLET>\n");
    sb.append("</td></tr>\n\n");

    // Footer
    sb.append("<!-- Footer -->\n");
    sb.append("<tr><td></td><tr>\n\n");

    // Finish BODY
    sb.append("</BODY></HTML>\n");
    
    // Write bytes to temporary file, "RMDBApplet.html" and open it in browser
    RMUtils.writeBytes(RMStringUtils.getBytes(sb.toString()), RMUtils.getTempDir() + "RMDBApplet.html");
    // The opener is picked from the platform flags (explorer on Windows, open on Mac, otherwise
    // xdg-open) and gets the same path the page was written to.
    String command[] = { RMUtils.isWindows? "explorer" : RMUtils.isMac? "open" : "xdg-open", RMUtils.getTempDir() + "RMDBApplet.html" };
    // Failing to start the browser is only printed; the page stays in the temp folder.
    try { Runtime.getRuntime().exec(command); }
    catch(Exception e)  { e.printStackTrace(); }
}

}
