package com.evnevex.base;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;

/**
 * Static String and path helpers. Paths use "/" as separator.
 */
public class RMStringUtils {

/**
 * Returns the string with every occurrence of find replaced by the replacement (null counts as "").
 */
public static String replace(String aString, String find, String aReplacement)
{
    return aString==null? null : aString.replace(find, aReplacement!=null? aReplacement : "");
}

/**
 * Returns the ISO Latin bytes of the string (one byte per char, the inverse of getISOLatinString).
 */
public static byte[] getBytes(String aString)  { return aString==null? null : aString.getBytes(StandardCharsets.ISO_8859_1); }

/**
 * Returns a string of the given bytes decoded as ISO Latin (one char per byte).
 */
public static String getISOLatinString(byte theBytes[])
{
    return theBytes==null? null : new String(theBytes, StandardCharsets.ISO_8859_1);
}

/**
 * Returns the string with every occurrence of the substring removed.
 */
public static String delete(String aString, String aSub)  { return aString==null? null : aString.replace(aSub, ""); }

/**
 * Returns whether the string starts with the prefix, ignoring case.
 */
public static boolean startsWithIC(String aString, String aPrefix)
{
    return aString!=null && aString.regionMatches(true, 0, aPrefix, 0, aPrefix.length());
}

/**
 * Returns whether the string ends with the suffix, ignoring case.
 */
public static boolean endsWithIC(String aString, String aSuffix)
{
    return aString!=null && aString.length()>=aSuffix.length() &&
        aString.regionMatches(true, aString.length() - aSuffix.length(), aSuffix, 0, aSuffix.length());
}

/**
 * Returns the string, or null if it is empty.
 */
public static String min(String aString)  { return aString==null || aString.length()==0? null : aString; }

/**
 * Returns the string, or an empty string if it is null.
 */
public static String max(String aString)  { return aString==null? "" : aString; }

/**
 * Returns the stack trace of the given throwable as a string.
 */
public static String getStackTraceString(Throwable aThrowable)
{
    StringWriter sw = new StringWriter();
    aThrowable.printStackTrace(new PrintWriter(sw, true));
    return sw.toString();
}

/**
 * Returns the last component of the path, without extension ("/a/Orders.qry" gives "Orders").
 */
public static String getPathFileNameSimple(String aPath)  { return getPathSimple(getPathFileName(aPath)); }

/**
 * Returns the last component of the path ("/Orders/a.png" gives "a.png").
 */
public static String getPathFileName(String aPath)  { return aPath.substring(aPath.lastIndexOf('/') + 1); }

/**
 * Returns the path without the extension of its last component ("/a/b.rpt" gives "/a/b").
 */
public static String getPathSimple(String aPath)
{
    int dot = getExtensionDot(aPath);
    return dot<0? aPath : aPath.substring(0, dot);
}

/**
 * Returns the extension of the path without the dot, or "" if there is none.
 */
public static String getPathExtension(String aPath)
{
    int dot = getExtensionDot(aPath);
    return dot<0? "" : aPath.substring(dot + 1);
}

/**
 * Returns the index of the dot that starts the last component's extension, or -1.
 */
private static int getExtensionDot(String aPath)
{
    int dot = aPath.lastIndexOf('.');
    return dot>aPath.lastIndexOf('/')? dot : -1;
}

/**
 * Returns the path with the given extension in place of its own ("a.rpt" and ".groovy" give "a.groovy").
 */
public static String getPathSister(String aPath, String anExt)
{
    return getPathSimple(aPath) + (anExt.startsWith(".")? anExt : "." + anExt);
}

/**
 * Returns the child path joined to the parent path with a single "/".
 */
public static String getPathChild(String aParent, String aChild)
{
    String parent = aParent.endsWith("/")? aParent.substring(0, aParent.length() - 1) : aParent;
    String child = aChild.startsWith("/")? aChild.substring(1) : aChild;
    return parent + "/" + child;
}

/**
 * Returns the extension of the file name without the dot, or null if there is none.
 */
public static String getFileExtension(String aName)
{
    int dot = aName!=null? getExtensionDot(aName) : -1;
    return dot<0? null : aName.substring(dot + 1);
}

/**
 * Returns the last component of the given path or link.
 */
public static String getFileName(String aPath)  { return getPathFileName(aPath); }

/**
 * Returns the string as an SQL single quoted literal (inner quotes doubled).
 */
public static String getStringSingleQuoted(String aString)  { return "'" + aString.replace("'", "''") + "'"; }

/**
 * Returns a float for the given string (its first number, 0 if none).
 */
public static float floatValue(String aString)  { return RMUtils.floatValue(aString); }

/**
 * Returns the float as a string, without a trailing ".0" (150f gives "150").
 */
public static String toString(float aValue)
{
    String s = Float.toString(aValue);
    return s.endsWith(".0")? s.substring(0, s.length() - 2) : s;
}

/**
 * Returns the string with lines longer than the given width broken at spaces.
 */
public static String wrap(String aString, int aWidth)
{
    StringBuilder sb = new StringBuilder();
    for (String line : aString.split("\n", -1)) {
        if (sb.length()>0) sb.append('\n');
        while (line.length()>aWidth) {
            int end = line.lastIndexOf(' ', aWidth); if (end<=0) end = aWidth;
            sb.append(line, 0, end).append('\n');
            line = line.substring(end).stripLeading();
        }
        sb.append(line);
    }
    return sb.toString();
}

}
