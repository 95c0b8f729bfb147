package com.evnevex.databox;

import com.evnevex.archiver.RXElement;
import com.evnevex.base.RMCodec;
import com.evnevex.base.RMKeyTimer;
import com.evnevex.base.RMStringUtils;
import com.evnevex.base.RMUtils;
import com.evnevex.database.DBConnectionPanel;
import com.evnevex.database.DBDataSource;
import com.evnevex.database.DBServer;
import com.evnevex.graphics.RMInterpolator;
import com.evnevex.swing.RMWindowUtils;
import com.evnevex.swing.Ribs;
import com.evnevex.swing.RibsEventQueue;
import com.evnevex.swing.shape.RJComponent;
import com.evnevex.viewer.RMViewer;
import com.evnevex.viewer.RMViewerPane;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Rectangle;
import java.io.File;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

/**
 * The JFrame subclass to run DataBox as an application.
 */
public class RMDBoxApp extends JFrame {
    
    // The DataBox
    RMDataBox   _dataBox;
    
    // The RMViewer
    RMViewerPane  _viewerPane;
    
    // Exception handler
    ExceptionHandler  _exceptionHandler = new ExceptionHandler();
    
    // The shared instance
    static RMDBoxApp  _shared;
    
    // The app parameters
    static String  _args[];

    /**
     * Constructor.
     */
    protected RMDBoxApp()
    {
    }
    
    /**
     * Returns the shared instance.
     */
    public static RMDBoxApp getShared()
    {
        if(_shared==null) _shared = new RMDBoxApp();
        return _shared;
    }
    
    /**
     * Returns application parameter.
     */
    public String getParameter(String aName)  { return getParameter(aName, null); }
    
    /**
     * Returns application parameter.
     */
    public String getParameter(String aName, String aDefault)
    {
        for(int i=0; i<_args.length; i++) if(_args[i].equals(aName)) if(i+1<_args.length) return _args[i+1];
        return aDefault;
    }
    
    /**
     * Main method.
     */
    public static void main(String args[]) 
    {
        _args = args;
        RMUtils.isApplet = true;
        Ribs.init();
        RJComponent.setCustomRepaintManager();
        RibsEventQueue.getShared().setExceptionHandler(getShared()._exceptionHandler);
        try { SwingUtilities.invokeAndWait(new Runnable() { public void run() { getShared().main(); }}); }
        catch(Exception e) { e.printStackTrace(); getShared()._exceptionHandler.handleExceptionLater(e); }
    }
    
    /**
     * Main method.
     */
    public void main()
    {
        for(UIManager.LookAndFeelInfo laf : UIManager.getInstalledLookAndFeels())
            if("Nimbus".equals(laf.getName())) try { UIManager.setLookAndFeel(laf.getClassName()); }
                catch(Exception e) { }
        
        // Get the DataBox dataSource
        String dataSourceStringEncoded = getParameter("data-source");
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
                connectionPanel.setUseInternalFrame(isShowing()); // this frame shows later: a dialog of its own
                connectionPanel.setServerInfo(dbDataSource.getServerInfo());
                server = connectionPanel.showPanel(getContentPane());
            }
            dbDataSource.setServer(server); // the DataBox uses the server the panel connected
            
            // If couldn't get server, handle
            if(server==null || server.getConnection()==null) {
                String text = server==null? "Invalid server connection info provided" : "Server connection failed";
                add(new JLabel(text));
                setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
                RMWindowUtils.setWindowVisibleCentered(this);
                return;
            }
                    
            // Open the server connection
            server.getConnection();
        }
        
        // Create EvneVex viewer
        _viewerPane = new RMDBoxViewerPane("Jar:/com/evnevex/databox/RMDBoxWelcomePanel.ribs/Loading.rpt");
        add(_viewerPane);
    
        // Show viewer toolbar if requested
        if(RMUtils.boolValue(getParameter("toolbar", "true")))
            _viewerPane.setShowToolBars(true, false);
            
        // Set viewer zoomMode
        String zoomMode = getParameter("zoom-mode");
        if(zoomMode!=null)
            _viewerPane.getViewer().setZoomMode(RMViewer.ZoomMode.valueOf(zoomMode));
        
        // Set viewer zoom factor
        String zoomFactor = getParameter("zoom-factor");
        if(zoomFactor!=null)
            _viewerPane.getViewer().setZoomFactor(RMStringUtils.floatValue(zoomFactor)/100);
        
        // Create title label and add at top
        JLabel titleLabel = new RMDataBoxPaneUtils.PrettyLabel() { public Dimension getPreferredSize()
            { Dimension d = super.getPreferredSize(); d.height = 42; return d; }};
        titleLabel.setText("  " + RMStringUtils.getPathFileNameSimple(getParameter("file")));
        titleLabel.setForeground(Color.white);
        titleLabel.setFont(new Font("Times", Font.BOLD, 32));
        add(titleLabel, "North");
        
        // Create thread to load document
        new Thread() { public void run()  { loadDocumentZero(); }}.start();
        
        // Set title
        setTitle(RMStringUtils.getPathFileNameSimple(getParameter("file")));
        
        // Set frame to same as app document file
        if(getParameter("jnlp-path")!=null)
            RMWindowUtils.setWindowDocumentFile(this, new File(getParameter("jnlp-path")));
        
        // Make frame visible and center
        setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        RMWindowUtils.setWindowVisibleCentered(this);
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
                
                Dimension dim = getPreferredSize();
                int x = getX() - (int)Math.round((dim.getWidth()-getWidth())/2);
                int y = getY() - (int)Math.round((dim.getHeight()-getHeight())/2);
                Rectangle bnds = new Rectangle(x, y, dim.width, dim.height);
                RMKeyTimer.setValue(RMDBoxApp.this, "Bounds", bnds, 0.8f, 30, RMInterpolator.EASE_IN);
            }});
        }
        catch(Exception e) { _exceptionHandler.handleExceptionLater(e); }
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
            if(_viewerPane==null) { // failed before the viewer was made: show the text alone, in the frame if not yet shown
                add(textAreaScrollPane);
                if(!isShowing()) { setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE); setSize(640, 480);
                    RMWindowUtils.setWindowVisibleCentered(RMDBoxApp.this); }
                validate(); repaint(); return;
            }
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
