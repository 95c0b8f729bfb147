package com.evnevex.base;

import com.evnevex.datasource.RMProperty;
import com.evnevex.datasource.RMRow;

/**
 * A parsed key chain ("A.B.C"): a node with its key and a link to the rest of the chain. Static methods read and
 * write the value at the end of a chain.
 */
public class RMKeyChain {

    // The key of this node
    String          _valueString;
    
    // The rest of the chain
    RMKeyChain      _next;

    /** The kinds of key chain nodes. */
    public enum Operator { Key }

/**
 * Creates a key chain node.
 */
RMKeyChain(String aKey, RMKeyChain aNext)  { _valueString = aKey; _next = aNext; }

/**
 * Returns the parsed key chain for a string like "Orders.Filter".
 */
public static RMKeyChain getKeyChain(String aString)
{
    int dot = aString.indexOf('.');
    if(dot<0) return new RMKeyChain(aString.trim(), null);
    return new RMKeyChain(aString.substring(0, dot).trim(), getKeyChain(aString.substring(dot+1)));
}

/**
 * Returns the operator of this node (always Key).
 */
public Operator getOperator()  { return Operator.Key; }

/**
 * Returns the key of this node ("Orders" for "Orders.Filter").
 */
public String getValueString()  { return _valueString; }

/**
 * Returns the rest of the chain ("Filter" for "Orders.Filter"), or null.
 */
public RMKeyChain getNext()  { return _next; }

/**
 * Returns the value of a key chain on an object (null if any link gives null).
 */
public static Object getValue(Object anObj, String aKeyChain)
{
    for(RMKeyChain kc = getKeyChain(aKeyChain); kc!=null && anObj!=null; kc = kc._next) {
        // "<Property>.Choices" on a row gives the choices of the row entity's (enum) property
        RMProperty prop = anObj instanceof RMRow && kc._next!=null && kc._next._valueString.equals("Choices") &&
            ((RMRow)anObj).getEntity()!=null? ((RMRow)anObj).getEntity().getProperty(kc._valueString) : null;
        if(prop!=null) return prop.getChoices();
        anObj = RMKey.getValue(anObj, kc._valueString);
    }
    return anObj;
}

/**
 * Sets the value for the last key of a key chain on the object the rest of the chain gives.
 */
public static void setValue(Object anObj, String aKeyChain, Object aValue)
{
    RMKeyChain kc = getKeyChain(aKeyChain);
    for(; kc._next!=null && anObj!=null; kc = kc._next)
        anObj = RMKey.getValue(anObj, kc._valueString);
    RMKey.setValue(anObj, kc._valueString, aValue);
}

/**
 * Returns the chain as a string ("A.B.C").
 */
public String toString()  { return _next==null? _valueString : _valueString + "." + _next; }

}
