package com.evnevex.base;

import java.beans.PropertyChangeEvent;

/**
 * Static PropertyChangeEvent helpers.
 */
public class RMPropertyChangeEventUtils {

/**
 * Returns the index of the event: that of an RMPropertyChangeEvent, -1 for other events.
 */
public static int getIndex(PropertyChangeEvent anEvent)
{
    return anEvent instanceof RMPropertyChangeEvent? ((RMPropertyChangeEvent)anEvent)._index : -1;
}

}
