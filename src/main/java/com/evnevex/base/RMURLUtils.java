package com.evnevex.base;

import java.awt.Desktop;
import java.net.URI;

/**
 * Static URL helpers.
 */
public class RMURLUtils {

/**
 * Opens the URL in the desktop's browser; prints a note where the desktop can't.
 */
public static void openURL(String aURL)
{
    try {
        if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE))
            Desktop.getDesktop().browse(new URI(aURL));
        else System.err.println("RMURLUtils.openURL: Desktop can't browse: " + aURL);
    }
    catch(Exception e) { System.err.println("RMURLUtils.openURL: Can't open " + aURL + ": " + e); }
}

}
