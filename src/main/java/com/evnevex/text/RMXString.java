package com.evnevex.text;

import com.evnevex.base.EvneVex;
import com.evnevex.base.RMKeyChain;

/**
 * A text string with embedded keys ("@HostName@") that are evaluated against a data object.
 */
public class RMXString {

    // The string
    String          _string;

/**
 * Creates a string.
 */
public RMXString(String aString)  { _string = aString; }

/**
 * Returns the string.
 */
public String getString()  { return _string; }

/**
 * Returns a copy with each @Key@ replaced by the value of that key chain on the data object (nothing for null).
 * "@@" gives "@"; an unmatched "@" stays as it is.
 */
public RMXString rpgClone(EvneVex anRPG, Object anObj, Object aParent)
{
    StringBuilder sb = new StringBuilder(); int index = 0;
    for(int start=_string.indexOf('@'); start>=0; start=_string.indexOf('@', index)) {
        int end = _string.indexOf('@', start+1); if(end<0) break;
        sb.append(_string, index, start);
        String key = _string.substring(start+1, end);
        Object value = key.length()==0? "@" : RMKeyChain.getValue(anObj, key);
        if(value!=null) sb.append(value);
        index = end + 1;
    }
    sb.append(_string.substring(index));
    return new RMXString(sb.toString());
}

}
