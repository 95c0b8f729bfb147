package com.evnevex.database;

import com.evnevex.base.RMArrayUtils;
import com.evnevex.base.RMPropertyChangeEvent;
import com.evnevex.base.RMPropertyChangeEventUtils;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.EventListener;
import java.util.HashMap;
import java.util.List;

/**
 * This class mimics a row in a database table. It is implemented as a map of column names to values, by setting a
 * table, you can get/set values by column name directly.
 */
public class DBRow extends HashMap<String, Object> {

    // The Table
    DBTable               _table;

    // A list of changes
    List<PropertyChangeEvent> _changes = new ArrayList();

    // Listener list
    EventListener[]       _listeners;

    // Whether to fire property change
    boolean               _firePropertyChangeEnabled = true;

/**
 * Creates a row without a table.
 */
public DBRow()  { }

/**
 * Creates a row for the given table.
 */
public DBRow(DBTable aTable)  { setTable(aTable); }

/**
 * Returns the table for this row, or null if one was not specified.
 */
public DBTable getTable()  { return _table; }

/**
 * Sets the table for this row.
 */
public void setTable(DBTable aTable)  { _table = aTable; }

/**
 * Add convenience implementation for Map.put(String, Object) to do a validate and generate property changed events.
 */
@Override
public Object put(String aKey, Object aValue)
{
    // The row must have a table, or getTable() returns null and this call throws.
    DBColumn column = getTable().getColumn(aKey);
    // The value is converted by its column before storing, so both the map and the event hold the
    // converted value.
    Object value = column.convertValue(aValue);
    Object oldValue = super.put(aKey, value);
    firePropertyChange(aKey, oldValue, value, -1);
    return oldValue;
}

/**
 * Returns a copy of this row with changed values reverted to their original values.
 */
public DBRow getOriginalRow()
{
    // Create newRow and add rows values
    DBRow newRow = new DBRow(getTable());
    // HashMap.putAll does not go through the overridden put, so copying fires no events into the
    // new row.
    newRow.putAll(this);

    // Iterate over changes and add them to new row
    for (PropertyChangeEvent e : _changes) {
        // Restoring old values goes through put, so each one is converted again and recorded in
        // the new row's changes.
        newRow.put(e.getPropertyName(), e.getOldValue());
    }
    return newRow;
}

/**
 * Returns the original value for a given key.
 */
public Object getOldValue(String aKey)
{
    // Repeated unindexed changes to a key are merged into one record, so this yields the value
    // before the first change. With no record, the current value is returned.
    for (PropertyChangeEvent e : _changes) {
        if (e.getPropertyName().equals(aKey))
            return e.getOldValue();
    }
    return super.get(aKey);
}

/**
 * Resets/clears any change archive.
 */
public void clearChanges()  { _changes.clear(); }

/**
 * Returns the number of listeners of a given class.
 */
public int getListenerCount(Class aClass)
{
    return _listeners==null? 0 : RMArrayUtils.getCount(_listeners, aClass);
}

/**
 * Returns the individual listener of a given class at the given index.
 */
public <T extends EventListener> T getListener(Class<T> aClass, int anIndex)
{
    return (T)RMArrayUtils.get(_listeners, aClass, anIndex);
}

/**
 * Returns all the listeners of given class.
 */
public <T extends EventListener> T[] getListeners(Class<T> aClass)
{
    return (T[])RMArrayUtils.get(_listeners, aClass);
}

/**
 * Adds a listener.
 */
public void addListener(EventListener aListener)
{
    // A null array means no listeners. The first add creates a one-element array.
    _listeners = _listeners==null? new EventListener[]{aListener} : RMArrayUtils.addId(_listeners, aListener);
}

/**
 * Removes the given listener from the list.
 */
public void removeListener(EventListener aListener)
{
    _listeners = RMArrayUtils.removeId(_listeners, aListener);
}

/**
 * Fires a property change.
 */
public void firePropertyChange(String aProperty, Object oldValue, Object newValue, int anIndex)
{
    // While disabled, changes are neither recorded nor reported, so getOldValue and getOriginalRow
    // cannot see them.
    if (!isFirePropertyChangeEnabled()) return;
    PropertyChangeEvent event = new RMPropertyChangeEvent(this, aProperty, oldValue, newValue, anIndex);
    firePropertyChange(event);
}

/**
 * Fires a PropertyChange.
 */
public void firePropertyChange(PropertyChangeEvent anEvent)
{
    // If change record for property in _changes, update old value to original and remove
    PropertyChangeEvent event = anEvent;
    for (PropertyChangeEvent e : _changes) {
        // A repeated unindexed change to the same property keeps the first old value. For example,
        // 1→2 then 2→3 is recorded as 1→3.
        if (event.getPropertyName().equals(e.getPropertyName()) && RMPropertyChangeEventUtils.getIndex(event) < 0) {
            event = new RMPropertyChangeEvent(e.getSource(), e.getPropertyName(), e.getOldValue(), event.getNewValue(),
                -1);
            // The break stops iteration right after removal, so the list is not iterated again
            // after being modified.
            _changes.remove(e); break;
        }
    }
    
    // Add event to record
    _changes.add(event);

    // Get listeners and notify each listener of PropertyChange event
    int listenerCount = getListenerCount(PropertyChangeListener.class);
    for (int i=0; i<listenerCount; i++)
        getListener(PropertyChangeListener.class, i).propertyChange(event);
}

/**
 * Returns whether property change is turned on or off.
 */
public boolean isFirePropertyChangeEnabled()  { return _firePropertyChangeEnabled; }

/**
 * Sets whether property change is turned on or off, returning the previous setting.
 */
public boolean setFirePropertyChangeEnabled(boolean aValue)
{
    boolean old = _firePropertyChangeEnabled; _firePropertyChangeEnabled = aValue; return old;
}

}
