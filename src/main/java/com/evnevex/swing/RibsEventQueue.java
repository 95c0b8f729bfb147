package com.evnevex.swing;

import java.awt.AWTEvent;
import java.awt.EventQueue;
import java.awt.Toolkit;

/**
 * The application event queue: dispatches events and hands exceptions thrown by them to an exception handler (so
 * the queue keeps running).
 */
public class RibsEventQueue extends EventQueue {

    // The exception handler
    RibsExceptionHandler    _exceptionHandler;

    // The shared queue
    static RibsEventQueue   _shared;

    /**
     * Returns the shared queue, installing it as the system event queue the first time.
     */
    public static synchronized RibsEventQueue getShared()
    {
        if(_shared==null) Toolkit.getDefaultToolkit().getSystemEventQueue().push(_shared = new RibsEventQueue());
        return _shared;
    }

    /**
     * Sets the exception handler.
     */
    public void setExceptionHandler(RibsExceptionHandler aHandler)  { _exceptionHandler = aHandler; }

    /**
     * Dispatches the event, handing an exception to the handler (or printing it if there is none).
     */
    protected void dispatchEvent(AWTEvent anEvent)
    {
        try { super.dispatchEvent(anEvent); }
        catch(Throwable t) {
            if(_exceptionHandler!=null) _exceptionHandler.handleException(t);
            else t.printStackTrace();
        }
    }

    /**
     * A handler of exceptions thrown while dispatching events.
     */
    public interface RibsExceptionHandler {
        
        /** Handles the exception. */
        void handleException(Throwable t);
    }
}
