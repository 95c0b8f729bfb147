package com.evnevex.binder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * A binder whose model objects are the value of a key path on the selected object of a parent binder (for example
 * "Schema.Entities" of the selected data source). It refreshes when the parent selection changes.
 */
public class RMChildBinder extends RMBinder {

    // The key path on the parent's selected object
    String          _key;

    /**
     * Creates a child binder with the given selection mode that lists the key value of the parent's selected object.
     */
    public RMChildBinder(String aName, RMListSelectionModel.SelectionMode aMode, boolean allowEmpty, RMBinder aParent,
        String aKey)
    {
        super(aName, aMode, allowEmpty);
        _key = aKey;
        setParent(aParent);
        aParent._lsm.addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent anEvent) { if(!anEvent.getValueIsAdjusting()) refresh(); }});
    }

    /**
     * Creates a child binder with single, non-empty selection.
     */
    public RMChildBinder(String aName, RMBinder aParent, String aKey)
    {
        this(aName, SelectionMode.Single, false, aParent, aKey);
    }

    /**
     * Returns the key value of the parent's selected object: a list as is, another value as its one element, none
     * as an empty list.
     */
    protected List getModelObjects()
    {
        Object object = getParent()!=null? getParent().getSelectedObject() : null;
        Object value = object!=null? getObjectValue(object, _key) : null;
        return value instanceof List? (List)value : value!=null? Arrays.asList(value) : new ArrayList();
    }
}
