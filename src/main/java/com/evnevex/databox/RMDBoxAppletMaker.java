package com.evnevex.databox;

import com.evnevex.archiver.RXElement;
import com.evnevex.base.RMCodec;
import com.evnevex.base.RMFileUtils;
import com.evnevex.base.RMPrefsUtils;
import com.evnevex.base.RMStringUtils;
import com.evnevex.binder.RMBinder;
import com.evnevex.swing.RJPanel;
import com.evnevex.swing.Ribs;
import com.evnevex.viewer.RMViewer;
import com.evnevex.viewer.RMViewerPane;

import java.io.File;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JOptionPane;

/**
 * A class that creates an applet for a given RMDBoxFile.
 */
public class RMDBoxAppletMaker {

    // The reference to the viewer
    RMViewerPane           _viewerPane;

    // The dataBoxFile being edited
    RMDBoxFile             _file;

    // The panel
    RJPanel                _ui;

    // The user name to login as
    String                 _userName;

    // The password to login with
    String                 _password;

    // Whether login is required
    boolean                _loginRequired;

    // Whether toolbars are showing
    boolean                _showToolBars;

    // The zoom mode
    RMViewer.ZoomMode      _zoomMode;
    
    // The zoom factor
    float                  _zoomFactor;

    // Whether to run in browser (rather than as a JNLP app)
    static boolean         _runInBrowser = RMPrefsUtils.prefs().getBoolean("RMDBAppletMaker.RunInBrowser", false);
    
    // Whether to show panel only on alt press
    static boolean         _showPanelOnAltPressOnly = RMPrefsUtils.prefs().getBoolean("RMDBAppletMaker.ShowPanelOnAltPressOnly", false);

    /**
     * Constructor.
     */
    public RMDBoxAppletMaker(RMViewerPane aViewerPane, RMDBoxFile aFile)
    {
        _viewerPane = aViewerPane;
        _file = aFile;
        _showToolBars = aViewerPane != null && aViewerPane.getShowToolBars();
        _zoomMode = aViewerPane != null? aViewerPane.getViewer().getZoomMode() : null;
        _zoomFactor = aViewerPane != null ? aViewerPane.getViewer().getZoomFactor() : 1;
    }
    
    /**
     * Returns the viewer pane.
     */
    public RMViewerPane getViewerPane()  { return _viewerPane; }

    /**
     * Returns the dataBox file.
     */
    public RMDBoxFile getFile()  { return _file; }

    /**
     * Returns the user name.
     */
    public String getUserName()  { return _userName; }

    /**
     * Sets the user name.
     */
    public void setUserName(String aValue)  { _userName = aValue; }

    /**
     * Returns the password.
     */
    public String getPassword()  { return _password; }

    /**
     * Sets the password.
     */
    public void setPassword(String aValue)  { _password = aValue; }

    /**
     * Returns whether user needs to login.
     */
    public boolean getLoginRequired()  { return _loginRequired; }

    /**
     * Sets whether user needs to login.
     */
    public void setLoginRequired(boolean aValue)  { _loginRequired = aValue; }

    /**
     * Returns whether to show toolbars.
     */
    public boolean getShowToolBars()  { return _showToolBars; }

    /**
     * Sets whether to show toolbars.
     */
    public void setShowToolBars(boolean aValue)  { _showToolBars = aValue; }

    /**
     * Returns zoom mode.
     */
    public RMViewer.ZoomMode getZoomMode()  { return _zoomMode; }

    /**
     * Sets zoom mode.
     */
    public void setZoomMode(RMViewer.ZoomMode aZoomMode)  { _zoomMode = aZoomMode; }
    
    /**
     * Returns zoom factor.
     */
    public float getZoomFactor()  { return _zoomFactor; }
    
    /**
     * Sets zoom factor.
     */
    public void setZoomFactor(float aValue)  { _zoomFactor = aValue; }

    /**
     * Returns whether to run in browser.
     */
    public boolean getRunInBrowser()  { return _runInBrowser; }
    
    /**
     * Sets whether to run in browser.
     */
    public void setRunInBrowser(boolean aValue)
    {
        _runInBrowser = aValue;
        RMPrefsUtils.prefsPut("RMDBAppletMaker.RunInBrowser", _runInBrowser);
    }

    /**
     * Returns whether to show panel only on alt press.
     */
    public boolean getShowPanelOnAltPressOnly()  { return _showPanelOnAltPressOnly; }
    
    /**
     * Sets whether to show panel only on alt press.
     */
    public void setShowPanelOnAltPressOnly(boolean aValue)
    {
        _showPanelOnAltPressOnly = aValue;
        RMPrefsUtils.prefsPut("RMDBAppletMaker.ShowPanelOnAltPressOnly", _showPanelOnAltPressOnly);
    }

    /**
     * Shows the panel.
     */
    public boolean showPanel()  
    { 
        // Show option pane panel and return true if OK was pressed
        int option = JOptionPane.showOptionDialog(getViewerPane(), getUI(), "Applet Configuration Panel",
                                 JOptionPane.DEFAULT_OPTION, JOptionPane.PLAIN_MESSAGE, null,
                                 new String[] { "OK", "Cancel" }, "OK");
        if(option == JOptionPane.OK_OPTION) return true;
        return false;
    }

    /**
     * Previews the applet.
     */
    public void previewApplet()
    {
        // If running in browser, create html page and show in browser
        if(getRunInBrowser()) {
            String appletString = getAppletString();
            File tempFile = RMFileUtils.getTempFile("RMDBApplet.html");
            RMFileUtils.writeBytes(tempFile, RMStringUtils.getBytes(appletString));
            RMFileUtils.openFile(tempFile);
        }
        
        // Otherwise, create JNLP file and run as swing app
        else {
            File tempFile = RMFileUtils.getTempFile(getFile().getSimpleName() + ".jnlp");
            String jnlpString = getJNLPString(tempFile.getAbsolutePath());
            RMFileUtils.writeBytes(tempFile, RMStringUtils.getBytes(jnlpString));
            RMFileUtils.openFile(tempFile);
        }
    }

    /**
     * Returns an HTML document string to embed given dataBox in a page with an Applet.
     */
    public String getAppletString() 
    {
        StringBuffer sb = new StringBuffer();
        sb.append("<HTML>\n\n");
        sb.append("<HEAD>\n");
        sb.append("<TITLE>").append(getFile().getSimpleName()).append(" Applet</TITLE>\n");
        sb.append("</HEAD>\n\n");
        sb.append("<BODY");
        sb.append(" style=\"margin-left:0px; margin-top:0px; margin-right:0px; margin-bottom:0px;\"");
        sb.append(" bgcolor=\"#FFFFFF\" >\n\n");
        
        // Add java applet deploy script
        sb.append("<script src=\"http://java.com/js/deployJava.js\"></script>\n");
        sb.append("<script>\n");
        sb.append("var attributes = {\n");
        String codebase = System.getProperty("evnevex.codebase", "http://codebase.example/app");
        sb.append("  codebase:\"").append(codebase).append("\",\n");
        sb.append("  code:\"com.evnevex.databox.RMDBoxApplet\",\n");
        sb.append("  archive:\"EvneVex12.jar.pack.gz,mysql.jar.pack.gz\",\n");
        sb.append("  width:\"100%\", height:\"100%\"\n");
        sb.append("};\n");
        sb.append("var parameters = {\n");
        sb.append("  jnlp_href:\"RMDBoxApplet1.jnlp\",\n");
        sb.append("  draggable:\"true\",\n");
        sb.append("  toolbar:\"").append(getShowToolBars()? "true" : "false").append("\",\n");
        if(getZoomMode()!=null) {
            if(getZoomMode()!=RMViewer.ZoomMode.ZoomToFactor) 
                sb.append("  zoom_mode:\"").append(getZoomMode().name()).append("\",\n");
            else sb.append("  zoom_factor:\"").append(RMStringUtils.toString(100*getZoomFactor())).append("\",\n");
        }
        sb.append("  data_source: \"").append(getDataBoxXMLStringEncoded()).append("\",\n");
        sb.append("  file:\"").append(getFile().getPath()).append("\"\n");
        sb.append("};\n");
        sb.append("var version = \"1.6\";\n");
        sb.append("deployJava.runApplet(attributes, parameters, version);\n");
        sb.append("</script>\n\n");

        sb.append("</BODY>\n\n</HTML>\n");
        return sb.toString();
    }

    /**
     * Returns a JNLP document string to run given dataBox as an app.
     */
    public String getJNLPString(String aJNLPPath) 
    {
        // Get DataBox
        getFile().getDataBox();

        // Create empty JNLP XML
        String codebase = System.getProperty("evnevex.codebase", "http://codebase.example/app");
        RXElement jnlp = new RXElement("jnlp").add("codebase", codebase);

        // Create Information element and add to JNLP
        RXElement information = new RXElement("information");
        jnlp.add(information);

        // Create Title element and add to Information
        RXElement title = new RXElement("title", getFile().getSimpleName());
        information.add(title);

        // Create Vendor element and add to Information
        RXElement vendor = new RXElement("vendor", "DataBox Developer");
        information.add(vendor);

        // Create Description element and add to Information
        RXElement description = new RXElement("description", "An exciting DataBox application");
        information.add(description);

        // Create Two icons for Information and add 64, 128
        RXElement icon64 = new RXElement("icon").add("href", "DataBoxIcon64.gif").add("width", 64).add("height", 64);
        information.add(icon64);
        RXElement icon128 = new RXElement("icon").add("href", "DataBoxIcon128.gif").add("width", 128).add("height", 128);
        information.add(icon128);

        // Create offline-allowed and add to Information
        information.add(new RXElement("offline-allowed"));

        // Create Resources element and add to JNLP
        RXElement resources = new RXElement("resources");
        jnlp.add(resources);

        // Create Resources j2se element and add to Resources
        RXElement j2se = new RXElement("j2se");
        j2se.add("version", "1.6+").add("initial-heap-size", "256m").add("max-heap-size", "256m");
        resources.add(j2se);

        // Create Resources jar elements and add to Resources
        resources.add(new RXElement("jar").add("href", "EvneVex12.jar.pack.gz"));
        resources.add(new RXElement("jar").add("href", "groovy-all-1.6.3.jar.pack.gz"));

        // Create security-element and add to JNLP
        jnlp.add(new RXElement("security").add(new RXElement("all-permissions")));

        // Create application-Desc, for DataBox and add command line arguments zoom_mode and data_source arg
        RXElement applicationDesc = new RXElement("application-desc").add("main-class", "com.evnevex.databox.RMDBoxApp");
        jnlp.add(applicationDesc);

        if(getZoomMode()!=null) {
            if(getZoomMode()!=RMViewer.ZoomMode.ZoomToFactor) {
                applicationDesc.add(new RXElement("argument", "zoom-mode"));
                applicationDesc.add(new RXElement("argument", getZoomMode().name()));
            }
            else {
                applicationDesc.add(new RXElement("argument", "zoom-factor"));
                applicationDesc.add(new RXElement("argument", RMStringUtils.toString(100*getZoomFactor())));
            }
        }
        applicationDesc.add(new RXElement("argument", "data-source"));
        applicationDesc.add(new RXElement("argument", getDataBoxXMLStringEncoded()));
        applicationDesc.add(new RXElement("argument", "file"));
        applicationDesc.add(new RXElement("argument", getFile().getPath()));
        if(aJNLPPath!=null) {
            applicationDesc.add(new RXElement("argument", "jnlp-path"));
            applicationDesc.add(new RXElement("argument", aJNLPPath));
        }

        // Return JNLP
        return jnlp.toString();
    }

    /**
     * Returns the XML for a dataBox as encoded string.
     */
    public String getDataBoxXMLStringEncoded() 
    {
        // Get dataBox xml an string representation of xml
        RMDataBox dataBox = getFile().getDataBox();
        RXElement dataSourceXML = dataBox.toXML(null, null);
        if(getLoginRequired()) {
            dataSourceXML.removeAttribute("username");
            dataSourceXML.removeAttribute("password");
        }
        String dataSourceXMLString = dataSourceXML.toString();

        // Get base 64 encoded string
        byte bytes[] = RMStringUtils.getBytes(dataSourceXMLString);
        byte magicBytes[] = RMStringUtils.getBytes("DataBoxRules");
        for(int i=0; i<bytes.length; i++)
            bytes[i] = (byte)(bytes[i]^magicBytes[i%magicBytes.length]);

        // Return encoded string
        return RMCodec.base64String(bytes);
    }

    /**
     * Returns the UI.
     */
    public RJPanel getUI()
    {
        // If UI not loaded, load it
        if(_ui==null) { 
            _ui = Ribs.getSwing(this);
            _ui.addBinder(new RMBinder("PanelBinder", this));
            _ui.getComboBox("ZoomModeComboBox").setModel(new DefaultComboBoxModel(RMViewer.ZoomMode.values()));
        }
        return _ui;
    }

}
