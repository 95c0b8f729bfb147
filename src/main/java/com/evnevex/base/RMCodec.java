package com.evnevex.base;

import java.util.Base64;

/**
 * Static Base64 codec.
 */
public class RMCodec {

/**
 * Returns the bytes of the given Base64 string (line breaks are ignored).
 */
public static byte[] bytesForBase64(String aString)  { return Base64.getMimeDecoder().decode(aString); }

/**
 * Returns the Base64 string of the given bytes.
 */
public static String base64String(byte theBytes[])  { return Base64.getEncoder().encodeToString(theBytes); }

}
