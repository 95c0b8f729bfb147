package com.evnevex.base;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.math.BigDecimal;
import java.sql.Blob;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * General static utilities: value conversion, equality, platform flags, byte and file helpers.
 */
public class RMUtils {

    // Whether running as an application
    public static boolean isApp;

    // Whether running as an applet (or the viewer app a JNLP starts)
    public static boolean isApplet;

    // Whether running on a Mac
    public static boolean isMac = System.getProperty("os.name", "").startsWith("Mac");

    // Whether running on Windows
    public static boolean isWindows = System.getProperty("os.name", "").startsWith("Windows");

    // The first number embedded in a string, sign included (as in "Orders-2" or "1.5E3")
    static Pattern _number = Pattern.compile("[-+]?(\\d+\\.?\\d*|\\.\\d+)([eE][-+]?\\d+)?");

    // The date formats tried for strings
    static String _dateFormats[] = { "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd", "MM/dd/yyyy HH:mm:ss", "MM/dd/yyyy" };

/**
 * Returns whether the two objects are equal (two nulls count as equal).
 */
public static boolean equals(Object obj1, Object obj2)  { return obj1==obj2 || obj1!=null && obj1.equals(obj2); }

/**
 * Returns the given object as a number: Numbers as is, Booleans as 1/0, Strings as their first embedded number.
 */
private static Number numberValue(Object anObj)
{
    if (anObj instanceof Number) return (Number)anObj;
    if (anObj instanceof Boolean) return ((Boolean)anObj)? 1 : 0;
    if (anObj instanceof String) {
        Matcher m = _number.matcher((String)anObj);
        return m.find()? new BigDecimal(m.group()) : null;
    }
    return null;
}

/**
 * Returns an int for the given object (0 if it has no number).
 */
public static int intValue(Object anObj)  { Number n = numberValue(anObj); return n!=null? n.intValue() : 0; }

/**
 * Returns a float for the given object (0 if it has no number).
 */
public static float floatValue(Object anObj)  { Number n = numberValue(anObj); return n!=null? n.floatValue() : 0; }

/**
 * Returns a boolean for the given object: Booleans as is, numbers not zero, strings "true" or "yes".
 */
public static boolean boolValue(Object anObj)
{
    if (anObj instanceof Boolean) return (Boolean)anObj;
    if (anObj instanceof Number) return ((Number)anObj).doubleValue()!=0;
    if (anObj instanceof String) return ((String)anObj).equalsIgnoreCase("true") || ((String)anObj).equalsIgnoreCase("yes");
    return false;
}

/**
 * Returns a Boolean for the given object (null for null).
 */
public static Boolean booleanValue(Object anObj)  { return anObj==null? null : boolValue(anObj); }

/**
 * Returns a String for the given object (null for null).
 */
public static String stringValue(Object anObj)  { return anObj==null? null : anObj.toString(); }

/**
 * Returns an Integer for the given object (null if it has no number).
 */
public static Integer getInteger(Object anObj)
{
    Number n = numberValue(anObj);
    return n==null? null : n instanceof Integer? (Integer)n : Integer.valueOf(n.intValue());
}

/**
 * Returns a Float for the given object (null if it has no number).
 */
public static Float getFloat(Object anObj)
{
    Number n = numberValue(anObj);
    return n==null? null : n instanceof Float? (Float)n : Float.valueOf(n.floatValue());
}

/**
 * Returns a Double for the given object (null if it has no number).
 */
public static Double getDouble(Object anObj)
{
    Number n = numberValue(anObj);
    return n==null? null : n instanceof Double? (Double)n : Double.valueOf(n.doubleValue());
}

/**
 * Returns a BigDecimal for the given object (null if it has no number).
 */
public static BigDecimal getBigDecimal(Object anObj)
{
    Number n = numberValue(anObj);
    return n==null? null : n instanceof BigDecimal? (BigDecimal)n : new BigDecimal(n.toString());
}

/**
 * Returns a Date for the given object: Dates as is, Numbers as milliseconds, Strings parsed (null if none fits).
 */
public static Date getDate(Object anObj)
{
    if (anObj instanceof Date) return (Date)anObj;
    if (anObj instanceof Number) return new Date(((Number)anObj).longValue());
    if (anObj instanceof String) {
        for (String format : _dateFormats)
            try { return new SimpleDateFormat(format).parse(((String)anObj).trim()); }
            catch(ParseException e) { }
    }
    return null;
}

/**
 * Returns the bytes of the given source: byte array, File, Blob, InputStream or String (null for others).
 */
public static byte[] getBytes(Object aSource)
{
    try {
        if (aSource instanceof byte[]) return (byte[])aSource;
        if (aSource instanceof File) return RMFileUtils.getBytes((File)aSource);
        if (aSource instanceof Blob) return ((Blob)aSource).getBytes(1, (int)((Blob)aSource).length());
        if (aSource instanceof InputStream) return ((InputStream)aSource).readAllBytes();
        if (aSource instanceof String) return RMStringUtils.getBytes((String)aSource);
    }
    catch(Exception e) { throw new RMException(e); }
    return null;
}

/**
 * Returns an input stream over the given bytes.
 */
public static InputStream getInputStream(byte theBytes[])  { return new ByteArrayInputStream(theBytes); }

/**
 * Returns a clone of the given object (by its public clone method), or null for null.
 */
public static <T> T clone(T anObj)
{
    if (anObj==null) return null;
    try { return (T)anObj.getClass().getMethod("clone").invoke(anObj); }
    catch(Exception e) { throw new RMException("RMUtils.clone: Can't clone " + anObj.getClass().getName(), e); }
}

/**
 * Returns a new instance of the given class.
 */
public static Object newInstance(Class aClass)  { return RMClassUtils.newInstance(aClass); }

/**
 * Writes the given bytes to the file at the given path.
 */
public static void writeBytes(byte theBytes[], String aPath)  { RMFileUtils.writeBytes(new File(aPath), theBytes); }

/**
 * Returns the temp directory path, ending with a separator.
 */
public static String getTempDir()
{
    String dir = System.getProperty("java.io.tmpdir");
    return dir.endsWith(File.separator)? dir : dir + File.separator;
}

/**
 * Returns the build date: the modification date of the jar or folder this class was loaded from.
 */
public static String getBuildInfo()
{
    try { File f = new File(RMUtils.class.getProtectionDomain().getCodeSource().getLocation().toURI());
        return new SimpleDateFormat("MMM dd, yyyy").format(new Date(f.lastModified())); }
    catch(Exception e) { return "Unknown"; }
}

/**
 * Returns the version from the jar manifest.
 */
public static String getVersion()
{
    String version = RMUtils.class.getPackage().getImplementationVersion();
    return version!=null? version : "Unknown";
}

}
