package com.evnevex.base;

import java.beans.PropertyChangeEvent;

/**
 * A PropertyChangeEvent that carries an index (-1 for an unindexed change).
 */
public class RMPropertyChangeEvent extends PropertyChangeEvent {

    // The index of the changed element
    int      _index;

/**
 * Creates an event for the given source, property, values and index.
 */
public RMPropertyChangeEvent(Object aSource, String aProperty, Object oldValue, Object newValue, int anIndex)
{
    super(aSource, aProperty, oldValue, newValue); _index = anIndex;
}

}
