package com.evnevex.binder;

import com.evnevex.archiver.RXArchiver;
import com.evnevex.archiver.RXElement;
import com.evnevex.base.RMKeyChain;
import com.evnevex.base.RMKeyList;
import com.evnevex.base.RMListUtils;
import com.evnevex.base.RMMethodUtils;
import com.evnevex.base.RMSort;
import com.evnevex.base.RMStringUtils;
import com.evnevex.base.RMUtils;
import com.evnevex.datasource.RMEntity;
import com.evnevex.swing.Ribs;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * An objectbinder is an object list binding mediator between a simple model array and the objects of one or more bindings.
 */
public class RMBinder extends RMListSelectionModel {

    // The owner of this binder
    Object                _owner;

    // The name
    String                _name;

    // The binder objects
    List                  _objects       = new ArrayList();

    // The array of model objects
    List                  _modelObjects;

    // The sort
    RMSort                _sort;

    // The parent binder name
    String                _parentName;

    // The parent binder
    RMBinder              _parent;

    // The list of sub binders (not cloned)
    List<RMBinder>            _binders       = new ArrayList();

    // The list of bindings
    List<RMBinding>       _bindings      = new ArrayList();

    /**
     * Constructor.
     */
    public RMBinder()
    {
        super();
    }

    /**
     * Constructor.
     */
    public RMBinder(String aName, Object anObject)
    {
        super();
        setName(aName);
        // A List gives single selection over its elements; any other object is wrapped as the one
        // element and is always selected in full.
        setSelectionMode(anObject instanceof List? SelectionMode.Single : SelectionMode.SelectAll);
        setAllowEmptySelection(false);
        // This comes last because it fills the remapped objects right away, after the name and
        // selection settings are in place.
        setModelObjects(anObject);
    }

    /**
     * Constructor.
     */
    public RMBinder(String aName, RMListSelectionModel.SelectionMode aMode, boolean allowEmpty)
    {
        super();
        setName(aName);
        setSelectionMode(aMode);
        setAllowEmptySelection(allowEmpty);
    }

    /**
     * Returns the owner of this binder.
     */
    public Object getOwner()
    {
        return _owner;
    }

    /**
     * Sets the owner of this binder.
     */
    public void setOwner(Object anOwner)
    {
        _owner = anOwner;
    }

    /**
     * Returns the name of this binder.
     */
    public String getName()
    {
        return _name;
    }

    /**
     * Sets the name of this binder.
     */
    public void setName(String aName)
    {
        _name = aName;
    }

    /**
     * Returns the number of remapped (filtered/sorted/cleaned) objects.
     */
    public int getObjectCount()
    {
        return _objects.size();
    }

    /**
     * Returns the remapped (filtered/sorted/cleaned) object at a given index.
     */
    public Object getObject(int anIndex)
    {
        return _objects.get(anIndex);
    }

    /**
     * Returns the remapped (filtered/sorted/cleaned) objects.
     */
    public List getObjects()
    {
        return _objects;
    }

    /**
     * Returns the (remapped) index of a given object.
     */
    public int indexOf(Object anObj)
    {
        int iMax = getObjectCount();
        // Matches by identity, not equals, so an equal but distinct object gives -1.
        for (int i=0;i<iMax;i++)
            if (anObj==getObject(i)) return i;
        return -1;
    }

    /**
     * Returns the number of model objects.
     */
    protected int getModelObjectCount()
    {
        return 0;
    }

    /**
     * Returns the model object at a given index.
     */
    protected Object getModelObject(int anIndex)
    {
        return null;
    }

    /**
     * Returns the array of model objects.
     */
    protected List getModelObjects()
    {
        return _modelObjects;
    }

    /**
     * Sets the array of model objects.
     */
    protected void setModelObjects(Object theModelObjects)
    {
        // An argument typed Object is wrapped as one element, even null or an array. Arrays.asList
        // is fixed-size, so adding or removing model objects on such a binder throws
        // UnsupportedOperationException.
        if (theModelObjects instanceof List)
            _modelObjects = (List)theModelObjects;
        else _modelObjects = Arrays.asList(theModelObjects);
        // Selection is not preserved here, since there is no earlier list of objects to map it
        // from.
        refreshObjectsImmediately(false);
    }

    /**
     * Loads an array with model objects.
     */
    protected void getModelObjects(List aList)
    {
        List objects = getModelObjects();
        // With no model list, this falls back to the count and index accessors. In this class
        // those give zero objects, so the list only fills when they are overridden.
        if (objects==null) {
            int iMax = getModelObjectCount();
            for (int i=0;i<iMax;i++) aList.add(getModelObject(i));
        }
        else aList.addAll(objects);
    }

    /**
     * Returns the index of a given model object.
     */
    public int getModelIndexOf(Object anObj)
    {
        // The index is into model order, which can differ from the sorted remapped order, and is
        // matched by identity.
        List list = new ArrayList(getObjectCount()); getModelObjects(list);
        return RMListUtils.indexOfId(list, anObj);
    }

    /**
     * Returns the selected remapped object.
     */
    public Object getSelectedObject()
    {
        int index = getSelectedIndex();
        return index>=0? getObject(index) : null;
    }

    /**
     * Sets the selected remapped object.
     */
    public void setSelectedObject(Object anObject)
    {
        setSelectedObjects(Arrays.asList(anObject));
    }

    /**
     * Returns the selected remapped objects.
     */
    public List getSelectedObjects()
    {
        int indexes[] = getSelectedIndexes();
        List objects = new ArrayList(indexes.length);
        for (int index : indexes) objects.add(getObject(index));
        return objects;
    }

    /**
     * Selects the given list of remapped objects.
     */
    public void setSelectedObjects(List theObjects)  { setSelectedObjects(theObjects, true); }

    /**
     * Selects the given list of remapped objects.
     */
    public void setSelectedObjects(List theObjects, boolean doReload)
    {
        // Reload first so the indexes found below refer to the current remapped objects.
        if (doReload) refreshObjectsImmediately(false);
        int indexes[] = new int[theObjects.size()], iMax = theObjects.size();
        // An object that is not among the remapped objects gives -1.
        for (int i=0;i<iMax;i++) indexes[i] = indexOf(theObjects.get(i));
        setSelectedIndexes(indexes);
    }

    /**
     * Returns the number of bindings.
     */
    public int getBindingCount()  { return _bindings.size(); }

    /**
     * Returns the binding at the given index.
     */
    public RMBinding getBinding(int anIndex)  { return _bindings.get(anIndex); }

    /**
     * Returns the bindings.
     */
    public List<RMBinding> getBindings()  { return Collections.unmodifiableList(_bindings);  }

    /**
     * Adds a binding.
     */
    public void addBinding(RMBinding aBinding)
    {
        addBinding(aBinding, getBindingCount());
    }

    /**
     * Adds a binding.
     */
    public void addBinding(RMBinding aBinding, int anIndex)
    {
        // A binding already present by identity is ignored, so it is never added or refreshed
        // twice.
        if (RMListUtils.containsId(_bindings, aBinding)) return;
        _bindings.add(anIndex, aBinding);
        aBinding.setBinder(this);
        // The binder is set before the refresh is queued, so the refresh can reach this binder.
        RMBinderManager.refreshBinding(aBinding);
    }

    /**
     * Removes a binding at a given index.
     */
    public RMBinding removeBinding(int anIndex)
    {
        RMBinding binding = _bindings.remove(anIndex);
        binding.setBinder(null);
        return binding;
    }

    /**
     * Removes a binding.
     */
    public int removeBinding(RMBinding aBinding)
    {
        int index = RMListUtils.indexOfId(_bindings, aBinding);
        if (index>=0) removeBinding(index);
        return index;
    }

    /**
     * Removes bindings.
     */
    public void removeBindings()
    {
        // Removing from the end avoids shifting the elements that are left.
        while (getBindingCount()>0)
            removeBinding(getBindingCount()-1);
    }

    /**
     * Returns whether binding list contains given binding.
     */
    public boolean containsBinding(RMBinding aBinding)
    {
        for (int i=0,iMax=getBindingCount(); i<iMax; i++) if (getBinding(i)==aBinding) return true;
        return false;
    }

    /**
     * Returns the name of the parent of this binder.
     */
    public String getParentName()
    {
        return _parentName;
    }

    /**
     * Sets the name of the parent of this binder.
     */
    public void setParentName(String aName)
    {
        if (RMUtils.equals(aName, _parentName)) return;
        _parentName = aName;
    }

    /**
     * Returns the parent of this binder.
     */
    public RMBinder getParent()
    {
        return _parent;
    }

    /**
     * Sets the parent of this binder.
     */
    protected void setParent(RMBinder aBinder)
    {
        _parent = aBinder;
        // A null parent leaves the old parent name in place, and equals and refresh ordering still
        // use it.
        if (aBinder!=null) setParentName(aBinder.getName());
    }

    /**
     * Returns the number of binders.
     */
    public int getBinderCount()
    {
        return _binders.size();
    }

    /**
     * Returns the binder at the given index.
     */
    public RMBinder getBinder(int anIndex)
    {
        return _binders.get(anIndex);
    }

    /**
     * Returns the binder at the given name.
     */
    public RMBinder getBinder(String aName)
    {
        // Depth-first search: this binder is checked first, then each sub-binder tree in order. A
        // null name never matches.
        if (getName()!=null && getName().equals(aName)) return this;
        for (int i=0,iMax=getBinderCount();i<iMax;i++) {
            RMBinder binder = getBinder(i).getBinder(aName); if (binder!=null) return binder;
        }
        return null;
    }

    /**
     * Adds a binder.
     */
    public void addBinder(RMBinder aBinder)
    {
        addBinder(aBinder, getBinderCount());
    }

    /**
     * Adds a binder to given index.
     */
    public void addBinder(RMBinder aBinder, int anIndex)
    {
        // A sub-binder already present by identity is ignored.
        if (RMListUtils.containsId(_binders, aBinder)) return;
        _binders.add(anIndex, aBinder);
        aBinder.setParent(this);
    }

    /**
     * Removes a binder at a given index.
     */
    public RMBinder removeBinder(int anIndex)
    {
        RMBinder binder = _binders.remove(anIndex);
        binder.setParent(null);
        return binder;
    }

    /**
     * Removes a binder.
     */
    public int removeBinder(RMBinder aBinder)
    {
        int index = RMListUtils.indexOfId(_binders, aBinder);
        if (index>=0) removeBinder(index);
        return index;
    }

    /**
     * Removes binders.
     */
    public void removeBinders()
    {
        while (getBinderCount()>0)
            removeBinder(getBinderCount()-1);
    }

    /**
     * Returns the sort for this binder.
     */
    public RMSort getSort()
    {
        return _sort;
    }

    /**
     * Sets the sort for this binder.
     */
    public void setSort(RMSort aSort)
    {
        _sort = aSort;
    }

    /**
     * Returns the entity for this binder.
     */
    public RMEntity getEntity()  { return null; }

    /**
     * Refresh method.
     */
    public void refresh()
    {
        // While the selection is adjusting, remapped objects are not reloaded. Bindings and
        // sub-binders are still refreshed.
        if (!getValueIsAdjusting()) refreshObjects();
        refreshBindings();
        for (int i=0, iMax=getBinderCount(); i<iMax; i++) getBinder(i).refresh();
    }

    /**
     * Sends refresh message to remapped object generation for this binder.
     */
    public void refreshObjects()
    {
        // Only queues the binder; the reload runs later on the event thread.
        RMBinderManager.refreshBinder(this);
    }

    /**
     * Sends refresh messages to all bindings for this binder.
     */
    public void refreshBindings()
    {
        for (RMBinding binding : getBindings())
            RMBinderManager.refreshBinding(binding);
    }

    /**
     * Refresh immediately.
     */
    public void refreshObjectsImmediately(boolean preserveSelection)
    {
        // Selection must be read before the list is cleared, because selected indexes are mapped
        // through the remapped objects.
        List selectedObjects = preserveSelection? getSelectedObjects() : null;
        // The list is refilled in place, so a list returned earlier by getObjects sees the new
        // contents.
        _objects.clear(); getModelObjects(_objects);
        // Only the remapped copy is sorted; model order is unchanged.
        if (getSort()!=null) RMSort.sort(_objects, getSort());
        if (preserveSelection) {
            // Actions are suppressed while reselecting. The earlier flag is then restored, so a
            // caller that already disabled them keeps them disabled.
            boolean oldValue = Ribs.setSendActionDisabled(true);
            // False stops this from reloading the list it has just rebuilt.
            setSelectedObjects(selectedObjects, false);
            Ribs.setSendActionDisabled(oldValue);
        }
    }

    /**
     * Returns the value for a key from an object, or the object itself if the key is empty.
     */
    public Object getObjectValue(Object anObj, String aKey)
    {
        // A null or empty key stands for the object itself.
        if (aKey==null || aKey.length()==0) return anObj;
        return RMKeyChain.getValue(anObj, aKey);
    }

    /**
     * Sets the value for a key into the selected objects if the key is relative to the objects, otherwise set on this binder.
     */
    public void setObjectValues(String anAspect, String aKey, Object aValue)
    {
        // If key isn't binder relative "Binder:[Name]", set value in selected objects
        if (aKey==null || !RMStringUtils.startsWithIC(aKey, "Binder:")) {

            // Iterate over selected objects and perform setValue:forKey:
            for (Object object : getSelectedObjects()) {
                // anAspect must not be null. "Action" is matched case-sensitively here.
                if (anAspect.equals("Action")) performObjectAction(object, aKey);
                else setObjectValue(object, aKey, aValue);
            }
        }

        // Remove key prefix and forward to binder setValue:forKey:
        else {
            // "Binder:" is 7 characters. With a key of "Binder:Add" the action is "Add". The
            // prefix test ignores case.
            if (anAspect.equals("Action")) performAction(aKey.substring(7));
            else RMKeyChain.setValue(this, aKey.substring(7), aValue);
        }
    }

    /**
     * Sets the value for a key into an object.
     */
    public void setObjectValue(Object anObj, String aKey, Object aValue)
    {
        // Each call refreshes, so setting a value on several selected objects refreshes once per
        // object.
        RMKeyChain.setValue(anObj, aKey, aValue);
        refresh();
    }

    /**
     * Performs an action in this binder.
     */
    public void performAction(String anAction)
    {
        // "Add" and "Remove" ignore case. Any other name is invoked as a method on this binder.
        if (anAction.equalsIgnoreCase("Add"))
            addObject();
        else if (anAction.equalsIgnoreCase("Remove"))
            removeObject();
        else
            RMMethodUtils.invoke(this, anAction);
    }

    /**
     * Performs an action in the objects backing this binder.
     */
    public void performObjectAction(Object anObj, String anAction)
    {
        // The action runs as a key-chain get, and its result is discarded.
        RMKeyChain.getValue(anObj, anAction);
        refresh();
    }

    /**
     * Adds an object to objects using createObject.
     */
    public void addObject()
    {
        Object object = createObject(); if (object==null) return;
        // Inserts after the selected model object. With no selection and 5 remapped objects, index
        // 4 gives insertion at 5.
        int index = getModelIndexOf(getSelectedObject()); if (index<0) index = getObjectCount()-1;
        addModelObject(object, index+1);
        // This reloads before selecting, so the new object is found among the remapped objects.
        setSelectedObject(object);
        refreshBindings();
    }

    /**
     * Removes the currently selected object from objects.
     */
    public void removeObject()
    {
        // The lowest selected index is taken before removal, since the selection then refers to
        // stale objects.
        int index = getMinSelectionIndex();
        for (Object object : getSelectedObjects())
            removeModelObject(object);
        refreshObjectsImmediately(false);
        // Clamps to the new last index. With 3 objects, removing index 2 selects index 1; removing
        // all gives -1.
        index = Math.min(index, getObjectCount()-1);
        setSelectedIndex(index);
        refresh();
    }

    /**
     * Creates an object to be added.
     */
    public Object createObject()
    {
        // An RMKeyList creates its own elements; otherwise a subclass must supply
        // createModelObject.
        if (getModelObjects() instanceof RMKeyList) return ((RMKeyList)getModelObjects()).create();
        return createModelObject();
    }

    /**
     * Inserts the given object at given index in model objects.
     */
    protected void addModelObject(Object anObj, int anIndex)
    {
        getModelObjects().add(anIndex, anObj);
    }

    /**
     * Removes the given object from model objects.
     */
    protected void removeModelObject(Object anObj)
    {
        // List.remove(Object) uses equals and removes only the first match.
        getModelObjects().remove(anObj);
    }

    /**
     * Creates a new model object (for model object lists that aren't an RMKeyList).
     */
    protected Object createModelObject()
    {
        throw new UnsupportedOperationException("Create Model Object not implemented for this binder");
    }

    /**
     * Override to make sure we're equal by name and parent name.
     */
    public boolean equals(Object anObj)
    {
        if (anObj==this) return true;
        // Selection model state must also match, not just the names.
        if (!super.equals(anObj)) return false;
        if (!(anObj instanceof RMBinder)) return false;
        RMBinder other = (RMBinder)anObj;
        if (!RMUtils.equals(other._name, _name)) return false;
        if (!RMUtils.equals(other._parentName, _parentName)) return false;
        return true;
    }

    /**
     * Override to cleanup.
     */
    public Object clone()
    {
        RMBinder clone = (RMBinder)super.clone();
        // A clone starts detached, with no parent, sub-binders or bindings, and with its own copy of
        // the remapped objects. The parent name is kept.
        clone._parent = null;
        clone._objects = new ArrayList(_objects);
        clone._binders = new ArrayList();
        clone._bindings = new ArrayList();
        return clone;
    }

    /**
     * Returns the xml representation of this binder.
     */
    public RXElement toXML(RXArchiver anArchiver, Object anOwner)
    {
        RXElement e = new RXElement("binder");
        e.add("name", getName());
        if (getSort() != null) e.add(getSort().toXML(anArchiver, null));
        // Written only when false; on reading, a missing attribute leaves the current setting
        // alone.
        if (!getAllowEmptySelection()) e.add("allow-empty-selection", false);
        if (getParentName()!=null && getParentName().length()>0)
            e.add("parent-name", getParentName());
        return e;
    }

    /**
     * Override to unarchive name.
     */
    public Object fromXML(RXArchiver anArchiver, RXElement anElement, Object anOwner)
    {
        setName(anElement.getAttributeValue("name"));
        RXElement sortXML = anElement.get("sort");
        // The archiver gets this binder as owner of the sort.
        if (sortXML != null) setSort((RMSort)anArchiver.fromXML(sortXML, this));
        if (anElement.hasAttribute("allow-empty-selection"))
            setAllowEmptySelection(anElement.getAttributeBoolValue("allow-empty-selection"));
        if (anElement.hasAttribute("parent-name"))
            setParentName(anElement.getAttributeValue("parent-name"));
        return this;
    }

    /** Returns the string representation of this binder. */
    public String toString() { return getName() + " Binder"; }
}
