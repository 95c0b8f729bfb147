package com.evnevex.swing;

import com.evnevex.base.RMStringUtils;

import java.awt.Component;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;

/**
 * Static file chooser helpers.
 */
public class RMFileChooserUtils {

    /**
     * Shows an open or save chooser for files with the given extensions (like ".xml") and returns the chosen path, or
     * null if cancelled. A saved path without one of the extensions gets the first one appended.
     */
    public static String showChooser(boolean isSave, Component aParent, String aDescription, final String... theExts)
    {
        // Create chooser with a filter that shows folders and files with the extensions
        JFileChooser chooser = new JFileChooser();
        chooser.setDialogTitle(aDescription);
        chooser.setFileFilter(new FileFilter() {
            public boolean accept(File aFile)  { return aFile.isDirectory() || hasExtension(aFile.getName(), theExts); }
            public String getDescription()  { return aDescription; }});
        
        // Show chooser and return null if cancelled
        int option = isSave? chooser.showSaveDialog(aParent) : chooser.showOpenDialog(aParent);
        if(option!=JFileChooser.APPROVE_OPTION) return null;
        
        // Return path (with extension added when saving)
        String path = chooser.getSelectedFile().getPath();
        if(isSave && theExts.length>0 && !hasExtension(path, theExts)) path += theExts[0];
        return path;
    }
    
    /** Returns whether the name ends with one of the extensions, ignoring case. */
    private static boolean hasExtension(String aName, String theExts[])
    {
        for(String ext : theExts) if(RMStringUtils.endsWithIC(aName, ext)) return true;
        return false;
    }
}
