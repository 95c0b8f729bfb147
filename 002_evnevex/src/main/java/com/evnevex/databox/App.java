package com.evnevex.databox;

import com.evnevex.base.RMUtils;
import com.evnevex.database.DBConnectionPanel;
import com.evnevex.database.DBServer;
import com.evnevex.swing.Ribs;
import com.evnevex.swing.shape.RJComponent;

import java.io.PrintWriter;
import java.sql.DriverManager;

import javax.swing.SwingUtilities;

/**
 * Application entry point for DataBox.
 */
public class App {
	
/**
 * Runs App.
 */
public static void main (String args[])
{
    RMUtils.isApp = true;
    Ribs.init();
    RJComponent.setCustomRepaintManager();
    SwingUtilities.invokeLater(new Runnable() { public void run() { App.mainSwing(null);}});
}

/**
 * Main implementation run on the Swing thread.
 */
public static void mainSwing(String args[])
{
    try {
        DBConnectionPanel connectionPanel = new DBConnectionPanel();
        connectionPanel.setPickDatabase(true);
        connectionPanel.setCreateDatabase(true);
        DBServer server = connectionPanel.showPanel();
        if (server==null) {
            System.err.println("No server selected");
            return;
        }
        if (connectionPanel.getLogActivity())
            DriverManager.setLogWriter(new PrintWriter(System.out));
        RMDataBoxPane pane = new RMDataBoxPane(server.getSelectedDatabase());
        pane.showDataBox();
    }
    catch(Throwable e) {
        Throwable t = e;
        while(t.getCause()!=null) t = t.getCause();
        t.printStackTrace();
    }
}

}
