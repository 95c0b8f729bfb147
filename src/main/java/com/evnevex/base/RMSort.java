package com.evnevex.base;

import com.evnevex.archiver.RXArchiver;
import com.evnevex.archiver.RXElement;

import java.util.List;

/**
 * A sort of lists by the value of a key chain, ascending or descending; archived as element "sort".
 */
public class RMSort {

    // The key chain whose values are compared
    String       _key;

    // Whether the order is descending
    boolean      _descending;

/**
 * Creates an empty sort (filled by fromXML).
 */
public RMSort()  { }

/**
 * Creates an ascending sort by the given key chain.
 */
private RMSort(String aKey)  { _key = aKey; }

/**
 * Sorts the list in place by the given sort.
 */
public static void sort(List aList, RMSort aSort)  { aList.sort(aSort::compare); }

/**
 * Sorts the list in place by the values of the given key chain (ascending).
 */
public static void sort(List aList, String aKey)  { sort(aList, new RMSort(aKey)); }

/**
 * Compares two objects by their key chain values (nulls first, reversed when descending).
 */
private int compare(Object obj1, Object obj2)
{
    Object v1 = RMKeyChain.getValue(obj1, _key), v2 = RMKeyChain.getValue(obj2, _key);
    int result;
    if (v1==null || v2==null) result = v1==v2? 0 : v1==null? -1 : 1;
    else if (v1 instanceof Number && v2 instanceof Number)
        result = Double.compare(((Number)v1).doubleValue(), ((Number)v2).doubleValue());
    else if (v1 instanceof Comparable && v1.getClass()==v2.getClass()) result = ((Comparable)v1).compareTo(v2);
    else result = v1.toString().compareTo(v2.toString());
    return _descending? -result : result;
}

/**
 * Returns the XML element "sort" with the key and order.
 */
public RXElement toXML(RXArchiver anArchiver, Object anOwner)
{
    RXElement e = new RXElement("sort");
    e.add("key", _key);
    if (_descending) e.add("order", "descending");
    return e;
}

/**
 * Reads the key and order from the given element.
 */
public RMSort fromXML(RXArchiver anArchiver, RXElement anElement, Object anOwner)
{
    _key = anElement.getAttributeValue("key");
    _descending = "descending".equals(anElement.getAttributeValue("order"));
    return this;
}

}
