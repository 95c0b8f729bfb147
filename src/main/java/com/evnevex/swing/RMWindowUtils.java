package com.evnevex.swing;

import java.awt.Window;
import java.io.File;

import javax.swing.RootPaneContainer;

/**
 * Static window helpers.
 */
public class RMWindowUtils {

    /**
     * Associates a window with its document file (through the root pane's "Window.documentFile" client property).
     */
    public static void setWindowDocumentFile(Window aWindow, File aFile)
    {
        if(aWindow instanceof RootPaneContainer)
            ((RootPaneContainer)aWindow).getRootPane().putClientProperty("Window.documentFile", aFile);
    }
    
    /**
     * Shows a window centred on the screen (packed first if it has no size yet).
     */
    public static void setWindowVisibleCentered(Window aWindow)
    {
        if(aWindow.getWidth()==0 || aWindow.getHeight()==0) aWindow.pack();
        aWindow.setLocationRelativeTo(null);
        aWindow.setVisible(true);
    }
}
