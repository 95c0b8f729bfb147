package com.evnevex.swing.plus;

import com.evnevex.base.RMActivityManager;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.SwingConstants;

/**
 * A shared window that shows whether background activity is running.
 */
public class RMActivityPanel extends JFrame {

    // The label showing the activity state
    JLabel  _label = new JLabel("", SwingConstants.CENTER);

    // The shared panel
    static RMActivityPanel  _shared;

    /**
     * Creates the activity panel, following the shared activity manager.
     */
    protected RMActivityPanel()
    {
        super("Activity");
        add(_label);
        setSize(300, 100);
        resetLabel();
        RMActivityManager.getShared().addListener(new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent e)  { resetLabel(); }});
    }
    
    /**
     * Returns the shared activity panel.
     */
    public static RMActivityPanel getShared()
    {
        if(_shared==null) _shared = new RMActivityPanel();
        return _shared;
    }
    
    /** Updates the label from the activity manager. */
    private void resetLabel()
    {
        _label.setText(RMActivityManager.getShared().isRunning()? "Activity running" : "No activity");
    }
}
