// Plain stand-in for the report engine (not this program's own code): only what DataBox calls, done simply.
package com.evnevex.editor;

/**
 * Mac-only start-up settings.
 */
public class RMAppleOnly {

    /**
     * Puts menus in the screen menu bar and names the application.
     */
    public static void macInit(String anAppName)
    {
        System.setProperty("apple.laf.useScreenMenuBar", "true");
        System.setProperty("apple.awt.application.name", anAppName);
    }

}
