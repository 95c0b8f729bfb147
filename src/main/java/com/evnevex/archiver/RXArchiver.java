package com.evnevex.archiver;

import com.evnevex.base.RMException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;

/**
 * Writes objects to XML elements and reads them back, through the objects' own toXML(archiver, owner) and
 * fromXML(archiver, element, owner) methods. Objects for elements are created by element name.
 */
public class RXArchiver {

    // The classes created for elements, by element name
    static Map<String,String>   _classNames = Map.of("sort", "com.evnevex.base.RMSort");

/**
 * Reads archived XML bytes into the given object.
 */
public void readObject(byte bytes[], Object anObj)  { fromXML(anObj, RXElement.getElement(bytes), null); }

/**
 * Returns the XML element of the given object.
 */
public RXElement writeObject(Object anObj)  { return toXML(anObj, null); }

/**
 * Returns the XML element the object's toXML(archiver, owner) method gives.
 */
public RXElement toXML(Object anObj, Object anOwner)
{
    return (RXElement)invoke(anObj, "toXML", new Class[] { RXArchiver.class, Object.class }, this, anOwner);
}

/**
 * Returns a new object for the element, read from it.
 */
public Object fromXML(RXElement anElement, Object anOwner)
{
    Object obj = newInstance(anElement);
    if(obj==null) throw new RMException("No class for element " + anElement.getName());
    return fromXML(obj, anElement, anOwner);
}

/**
 * Returns the object of the first child element (of the given name, or any if null) that gives an instance of the
 * given class, read from that element; null if none.
 */
public Object fromXMLChild(RXElement anElement, String aName, Class aClass, Object anOwner)
{
    for(RXElement child : anElement._elements) {
        if(aName!=null && !aName.equals(child.getName())) continue;
        Object obj = newInstance(child);
        if(aClass.isInstance(obj)) return fromXML(obj, child, anOwner);
    }
    return null;
}

/**
 * Returns a new object of the class named for the element's name, or null if the name is unknown.
 */
public Object newInstance(RXElement anElement)
{
    String className = _classNames.get(anElement.getName()); if(className==null) return null;
    try { return Class.forName(className).getDeclaredConstructor().newInstance(); }
    catch(ReflectiveOperationException e) { throw new RMException(e); }
}

/**
 * Reads the element into the given object with its fromXML(archiver, element, owner) method and returns the result.
 */
protected Object fromXML(Object anObj, RXElement anElement, Object anOwner)
{
    Class types[] = { RXArchiver.class, RXElement.class, Object.class };
    Object obj = invoke(anObj, "fromXML", types, this, anElement, anOwner);
    return obj!=null? obj : anObj;
}

/**
 * Invokes the public method of the given name and parameter types on the object.
 */
private static Object invoke(Object anObj, String aName, Class theTypes[], Object ... theArgs)
{
    try {
        Method method = anObj.getClass().getMethod(aName, theTypes);
        return method.invoke(anObj, theArgs);
    }
    catch(InvocationTargetException e) {
        if(e.getCause() instanceof RuntimeException) throw (RuntimeException)e.getCause();
        throw new RMException(e.getCause());
    }
    catch(ReflectiveOperationException e) { throw new RMException(anObj.getClass().getName() + "." + aName, e); }
}

}
