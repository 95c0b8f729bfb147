package com.evnevex.binder;

import com.evnevex.swing.Ribs;
import com.evnevex.swing.helpers.JComponentHpr;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * A binding between an aspect of a widget (such as "Values", "Value" or "Text") and a key of the objects of a binder
 * (a null key means the object itself). A binding read from a view names its binder until the binder is added.
 */
public class RMBinding {

    // The widget
    Object                  _widget;
    
    // The widget aspect
    String                  _aspect;
    
    // The binder
    RMBinder                _binder;
    
    // The name of the binder (for a binding whose binder isn't added yet)
    String                  _binderName;
    
    // The key
    String                  _key;
    
    // The listener that tells the widget's helper when the binder selection changes
    ListSelectionListener   _selectionListener = new ListSelectionListener() {
        public void valueChanged(ListSelectionEvent anEvent) {
            if(!anEvent.getValueIsAdjusting() && _binder!=null) getHelper().bindingBinderSelectionChanged(_widget, RMBinding.this); }};

    /**
     * Creates a binding of the given widget aspect to the given binder and key.
     */
    public RMBinding(Object aWidget, String anAspect, RMBinder aBinder, String aKey)
    {
        // The binder follows once it adds this binding (setBinder)
        _widget = aWidget; _aspect = anAspect; _binder = aBinder; _key = aKey;
        if(aBinder!=null) _binderName = aBinder.getName();
    }

    /** Returns the widget. */
    public Object getWidget()  { return _widget; }

    /** Returns the widget aspect. */
    public String getAspect()  { return _aspect; }

    /** Returns the key. */
    public String getKey()  { return _key; }

    /** Returns the binder. */
    public RMBinder getBinder()  { return _binder; }

    /**
     * Sets the binder (null on removal) and follows its selection.
     */
    public void setBinder(RMBinder aBinder)
    {
        if(_binder!=null) _binder._lsm.removeListSelectionListener(_selectionListener);
        _binder = aBinder;
        if(_binder!=null) { _binderName = _binder.getName(); _binder._lsm.addListSelectionListener(_selectionListener); }
    }

    /** Returns the name of the binder. */
    public String getBinderName()  { return _binderName; }

    /** Sets the name of the binder. */
    public void setBinderName(String aName)  { _binderName = aName; }

    /**
     * Returns the Ribs helper of the widget.
     */
    public JComponentHpr getHelper()  { return Ribs.getHelper(_widget); }

    /**
     * Pushes the binder value into the widget.
     */
    public void refresh()  { if(_binder!=null) getHelper().setValue(_widget, this); }
}
