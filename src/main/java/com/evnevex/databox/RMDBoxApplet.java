package com.evnevex.databox;

import com.evnevex.archiver.RXElement;
import com.evnevex.base.RMCodec;
import com.evnevex.base.RMStringUtils;
import com.evnevex.base.RMUtils;
import com.evnevex.database.DBConnectionPanel;
import com.evnevex.database.DBDataSource;
import com.evnevex.database.DBServer;
import com.evnevex.swing.Ribs;
import com.evnevex.swing.RibsEventQueue;
import com.evnevex.swing.shape.RJComponent;
import com.evnevex.viewer.RMViewer;
import com.evnevex.viewer.RMViewerPane;

import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.JApplet;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.BevelBorder;

/**
 * The JApplet subclass to run DataBox in java.
 */
public class RMDBoxApplet extends JApplet {
    
    // The DataBox
    RMDataBox   _dataBox;
    
    // The RMViewer
    RMViewerPane  _viewerPane;
    
    // Exception handler
    ExceptionHandler  _exceptionHandler = new ExceptionHandler();
    
    // The shared instance
    static RMDBoxApplet  _shared;
    
    /**
     * Constructor.
     */
    public RMDBoxApplet()
    {
        if(_shared==null) _shared = this;
    }
    
    /**
     * Init implementation.
     */
    public void init()
    {
        RMUtils.isApplet = true;
        Ribs.init();
        System.setProperty("sun.awt.noerasebackground", "true");
        System.setProperty("sun.awt.erasebackgroundonresize", "false");
        RJComponent.setCustomRepaintManager();
        RibsEventQueue.getShared().setExceptionHandler(_exceptionHandler);
        try { SwingUtilities.invokeAndWait(new Runnable() { public void run() { init2(); }}); }
        catch(Exception e) { e.printStackTrace(); _exceptionHandler.handleExceptionLater(e); }
    }
    
    /**
     * Second init stage, run on the event dispatch thread.
     */
    public void init2()
    {
        for(UIManager.LookAndFeelInfo laf : UIManager.getInstalledLookAndFeels())
            if("Nimbus".equals(laf.getName())) try { UIManager.setLookAndFeel(laf.getClassName()); }
                catch(Exception e) { }
        
        // Get the DataBox dataSource
        String dataSourceStringEncoded = getParameter("data_source");
        byte dataSourceBytes[] = RMCodec.bytesForBase64(dataSourceStringEncoded);
        byte bytes[] = RMStringUtils.getBytes("DataBoxRules");
        for(int i=0;i<dataSourceBytes.length;i++) dataSourceBytes[i] ^= bytes[i%bytes.length];
        String dataSourceXMLString = RMStringUtils.getISOLatinString(dataSourceBytes);
        RXElement dataSourceXML = RXElement.getElement(RMStringUtils.getBytes(dataSourceXMLString));
        _dataBox = new RMDataBox().fromXML(null, dataSourceXML, null);
            
        // Create DBServer for DBDataSource
        if(_dataBox.getDataSource() instanceof DBDataSource) {
            
            // Get DBDataSource
            DBDataSource dbDataSource = (DBDataSource)_dataBox.getDataSource();
            
            // Try to get DBServer (if null or unreachable, prompt user for connection info until connected or cancelled)
            DBServer server = dbDataSource.getServer();
            String dbName = server!=null? server.getDatabaseName() : null; // a failed connection clears the name
            try { server.getConnection(); } catch(Exception e) { if(server!=null) server.setDatabaseName(dbName); server = null; }
            if(server==null) { // the panel itself asks again until connected
                DBConnectionPanel connectionPanel = new DBConnectionPanel();
                connectionPanel.setUseInternalFrame(true);
                connectionPanel.setServerInfo(dbDataSource.getServerInfo());
                server = connectionPanel.showPanel(getContentPane());
            }
            dbDataSource.setServer(server); // the DataBox uses the server the panel connected
            
            // If couldn't get server, handle
            if(server==null || server.getConnection()==null) {
                String text = server==null? "Invalid server connection info provided" : "Server connection failed";
                add(new JLabel(text));
                return;
            }
                    
            // Open the server connection
            server.getConnection();
        }
        
        // Create EvneVex viewer
        _viewerPane = new RMDBoxViewerPane("Jar:/com/evnevex/databox/RMDBoxWelcomePanel.ribs/Loading.rpt");
        _viewerPane.getScrollPane().setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
        add(_viewerPane);
    
        // Show viewer toolbar if requested
        if(RMUtils.boolValue(getParameter("toolbar")))
            _viewerPane.setShowToolBars(true, false);
            
        // Set viewer zoomMode
        String zoomMode = getParameter("zoom_mode");
        if(zoomMode!=null)
            _viewerPane.getViewer().setZoomMode(RMViewer.ZoomMode.valueOf(zoomMode));
        
        // Get zoom factor from parameters and set viewerPane value
        String zoomFactor = getParameter("zoom_factor");
        if(zoomFactor!=null)
            _viewerPane.getViewer().setZoomFactor(RMStringUtils.floatValue(zoomFactor)/100);
        
        // Create thread to load document
        new Thread() { public void run()  { loadDocumentZero(); }}.start();
    }

    /**
     * Load document zero from the DataBox.
     */
    public void loadDocumentZero()
    {
        try {
            String path = getParameter("file");
            RMDBoxFile file = _dataBox.getFile(path);
            file.getBytes();
            _dataBox.getQueries();
            SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                
                // Send viewer to file
                _viewerPane.getViewer().setSource(file);
                _viewerPane.getViewer().play();
            }});
        }
        catch(Exception e) { _exceptionHandler.handleExceptionLater(e); }
    }

    /**
     * Start implementation.
     */
    public void start()
    {
    }

    /**
     * Stop implementation.
     */
    public void stop()
    {
    }

    /**
     * A class to handle/report exceptions.
     */
    public class ExceptionHandler implements RibsEventQueue.RibsExceptionHandler {
    
        /** Handles an exception. */
        public void handleException(Throwable t)
        {
            String text = "DataBox Viewer Exception Console" + '\n';
            text += "Viewer Build Date: " + RMUtils.getBuildInfo() + ", Version " + RMUtils.getVersion() + ", JVM " +
                System.getProperty("java.version") + ", User " + System.getProperty("user.name") + '\n';
            text += t.toString() + '\n';
            text += "Caused by: " + RMStringUtils.getStackTraceString(t);
            
            JScrollPane textAreaScrollPane = new JScrollPane(new JTextArea(text));
            if(_viewerPane==null) { add(textAreaScrollPane); validate(); repaint(); return; } // failed before the viewer was made
            JSplitPane splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, _viewerPane, textAreaScrollPane);
            _viewerPane.setMinimumSize(new Dimension(0,0));
            _viewerPane.getViewer().stop();
            textAreaScrollPane.setMinimumSize(new Dimension(0,0));
            splitPane.setResizeWeight(.75);
            splitPane.setOneTouchExpandable(true);
            add(splitPane);
            validate();
            repaint();
        }
    
        /** Handles an exception later on the event dispatch thread. */
        public void handleExceptionLater(final Throwable t)
        {
            SwingUtilities.invokeLater(new Runnable() { public void run()
                { handleException(t); }});
        }
    }
    
}
