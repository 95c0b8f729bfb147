package com.evnevex.base;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

/**
 * Base class with property change listeners and cloning.
 */
public class RMObject implements Cloneable {

    // The property change listeners
    List<PropertyChangeListener>  _listeners = new ArrayList();

/**
 * Adds a property change listener.
 */
public void addPropertyChangeListener(PropertyChangeListener aListener)  { _listeners.add(aListener); }

/**
 * Removes a property change listener.
 */
public void removePropertyChangeListener(PropertyChangeListener aListener)  { _listeners.remove(aListener); }

/**
 * Sends an RMPropertyChangeEvent of the given property, values and index (-1 for none) to the listeners.
 */
public void firePropertyChange(String aProperty, Object oldValue, Object newValue, int anIndex)
{
    if (_listeners.isEmpty()) return;
    PropertyChangeEvent event = new RMPropertyChangeEvent(this, aProperty, oldValue, newValue, anIndex);
    for (PropertyChangeListener listener : new ArrayList<>(_listeners))
        listener.propertyChange(event);
}

/**
 * Returns whether the given object is this one. For a subclass that defines its own equals (and calls this first to
 * check the class), returns whether it is of the same class, so that the subclass compares its fields.
 */
public boolean equals(Object anObj)
{
    if (anObj==this) return true;
    if (anObj==null || anObj.getClass()!=getClass()) return false;
    try { return getClass().getMethod("equals", Object.class).getDeclaringClass()!=RMObject.class; }
    catch(NoSuchMethodException e) { return false; }
}

/**
 * Returns a copy of this object (with no listeners).
 */
public Object clone()
{
    try { RMObject clone = (RMObject)super.clone(); clone._listeners = new ArrayList(); return clone; }
    catch(CloneNotSupportedException e) { throw new RMException(e); }
}

}
