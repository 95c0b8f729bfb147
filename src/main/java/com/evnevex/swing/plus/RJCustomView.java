package com.evnevex.swing.plus;

import javax.swing.JComponent;

/**
 * A placeholder view that stands for a user component class, named by its class name.
 */
public class RJCustomView extends JComponent {

    // The class name of the user component
    String  _className;

    /**
     * Returns the class name of the user component.
     */
    public String getClassName()  { return _className; }
    
    /**
     * Sets the class name of the user component.
     */
    public void setClassName(String aValue)  { _className = aValue; }
}
