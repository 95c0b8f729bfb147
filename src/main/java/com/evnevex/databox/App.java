/*
 * Starts the DataBox application: main sets global flags and repaint handling, then hands off to
 * the Swing event thread, where mainSwing installs an exception reporter and shows the welcome
 * panel. The DataBoxes the user selects open together in one pane. If opening fails, the root
 * cause is reported and the panel is shown again; cancelling exits.
 */
package com.evnevex.databox;

import com.evnevex.base.RMException;
import com.evnevex.base.RMStringUtils;
import com.evnevex.base.RMUtils;
import com.evnevex.editor.RMAppleOnly;
import com.evnevex.panels.ExceptionReporter;
import com.evnevex.swing.Ribs;
import com.evnevex.swing.RibsEventQueue;
import com.evnevex.swing.shape.RJComponent;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * DataBox App.
 */
public class App {

    /**
     * Main method.
     */
    public static void main(String args[])
    {
        RMUtils.isApp = true;
        Ribs.init();
        RJComponent.setCustomRepaintManager();
        // UI work runs on the event dispatch thread, and the command-line args are not passed on.
        SwingUtilities.invokeLater(new Runnable() { public void run() { mainSwing(null); } });
    }
    
    /**
     * Main method.
     */
    public static void mainSwing(String args[])
    {
        // Do Mac specific initialization
        if(RMUtils.isMac)
            RMAppleOnly.macInit("DataBox");
        
        // Initialize RibsEventQueue ExceptionHandler (to print exceptions can release event queue)
        RibsEventQueue.getShared().setExceptionHandler(new ExceptionReporter());

        // Show the open dataSource panel
        showOpenDataSourcePanel();
    }

    public static void showOpenDataSourcePanel()
    {
        RMDBoxWelcomePanel dataSourcePanel = RMDBoxWelcomePanel.getShared();
        // showPanel returns false on Cancel, so the else branch ends the process.
        if(dataSourcePanel.showPanel()) try {
            RMDataBoxPane dataBoxPane = new RMDataBoxPane();
            for(RMDataBox dataBox : dataSourcePanel.getSelectedDataBoxes()) dataBoxPane.addDataBox(dataBox);
            dataBoxPane.showDataBox();
        } catch(Throwable t) {
            // Report the innermost cause rather than any exception wrapping it.
            Throwable rootCause = RMException.getRootCause(t);
            rootCause.printStackTrace();
            JOptionPane.showMessageDialog(null, RMStringUtils.wrap("Failed to open DataBox:\n" + rootCause, 80),
                "Failed to open DataBox", JOptionPane.ERROR_MESSAGE);
            // Retries by recursion, so each failed open adds a stack frame until the user succeeds
            // or cancels.
            showOpenDataSourcePanel();
        }
        else System.exit(0);
    }
}
