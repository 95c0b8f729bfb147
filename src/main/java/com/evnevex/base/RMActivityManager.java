package com.evnevex.base;

import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

/**
 * Shared tracker of background activity that listeners observe.
 */
public class RMActivityManager {

    // The number of running activities (no part of the program starts one yet)
    int                           _running;

    // The listeners told when activity changes
    List<PropertyChangeListener>  _listeners = new ArrayList();

    // The shared manager
    static RMActivityManager      _shared = new RMActivityManager();

/**
 * Returns the shared manager.
 */
public static RMActivityManager getShared()  { return _shared; }

/**
 * Adds a listener told when activity changes.
 */
public void addListener(PropertyChangeListener aListener)  { _listeners.add(aListener); }

/**
 * Removes a listener.
 */
public void removeListener(PropertyChangeListener aListener)  { _listeners.remove(aListener); }

/**
 * Returns whether any activity is running.
 */
public boolean isRunning()  { return _running>0; }

}
