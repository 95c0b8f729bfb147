package com.evnevex.swing.shape;

import com.evnevex.swing.plus.RJCustomView;

import javax.swing.JComponent;

/**
 * This RMShape subclass represents an RJCustomView.
 */
public class RJCustomViewShape extends JComponentShape {
    
    /**
     * Creates a new RJCustomViewShape.
     */
    public RJCustomViewShape()  { }
    
    /**
     * Creates a new RJCustomViewShape with given JCustomView.
     */
    public RJCustomViewShape(JComponent aCustomView)
    {
        // getCustomView() casts the component to RJCustomView, so a component of any other type
        // fails there with ClassCastException.
        super(aCustomView);
    }
    
    /**
     * Returns the custom view component.
     */
    public RJCustomView getCustomView()  { return (RJCustomView)getComponent(); } 

    /**
     * Returns the class name of the custom view.
     */
    public String getClassName()  { return getCustomView().getClassName(); }
    
    /**
     * Sets the class name of the custom view.
     */
    public void setClassName(String aValue)  { getCustomView().setClassName(aValue); }
}
