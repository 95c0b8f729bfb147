package com.evnevex.base;

import java.awt.Desktop;
import java.io.File;
import java.nio.file.Files;

/**
 * Static java.io.File helpers.
 */
public class RMFileUtils {

/**
 * Returns a file of the given name in the temp directory.
 */
public static File getTempFile(String aName)  { return new File(System.getProperty("java.io.tmpdir"), aName); }

/**
 * Writes the given bytes to the file.
 */
public static void writeBytes(File aFile, byte theBytes[])
{
    try { Files.write(aFile.toPath(), theBytes); }
    catch(Exception e) { throw new RMException("Can't write file " + aFile, e); }
}

/**
 * Returns the bytes of the file.
 */
public static byte[] getBytes(File aFile)
{
    try { return Files.readAllBytes(aFile.toPath()); }
    catch(Exception e) { throw new RMException("Can't read file " + aFile, e); }
}

/**
 * Opens the file with the desktop's application for it; prints a note where the desktop can't.
 */
public static void openFile(File aFile)
{
    try {
        if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.OPEN))
            Desktop.getDesktop().open(aFile);
        else System.err.println("RMFileUtils.openFile: Desktop can't open files: " + aFile);
    }
    catch(Exception e) { System.err.println("RMFileUtils.openFile: Can't open " + aFile + ": " + e); }
}

/**
 * Returns the file name without extension.
 */
public static String getFileNameSimple(File aFile)  { return RMStringUtils.getPathSimple(aFile.getName()); }

/**
 * Returns whether the file has the given extension (without dot, case ignored).
 */
public static boolean isFileType(File aFile, String anExt)
{
    return RMStringUtils.getPathExtension(aFile.getName()).equalsIgnoreCase(anExt);
}

}
