package com.evnevex.binder;

import com.evnevex.base.RMListUtils;
import com.evnevex.base.RMUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.swing.SwingUtilities;

/**
 * A class to manage binder notifications (refresh).
 */
public class RMBinderManager {

    // List of binders that have been requested to refresh, but haven't been refreshed yet
    static List<RMBinder>          _refreshBinders    = new ArrayList();

    // List of bindings that have been requested to refresh, but haven't been refreshed yet
    static List<RMBinding>         _refreshBindings   = new ArrayList();

    // Refresh runnable
    static Runnable                _refreshRunnable;

    // The BinderComparator
    static Comparator              _binderComparator  = new BinderComparator();

    // The BindingComparator
    static Comparator              _bindingComparator = new BindingComparator();

/**
 * Refresh the binder asynchronously.
 */
public static void refreshBinder(RMBinder aBinder)
{
    // Scheduling happens before queuing, but the pass runs later, so the binder is always in the
    // queue by then. Adding is unique by identity, so repeated requests collapse into one.
    refreshBindersAndBindings(); RMListUtils.addUniqueId(_refreshBinders, aBinder);
}

/**
 * Refresh the binding asynchronously.
 */
public static void refreshBinding(RMBinding aBinding)
{
    refreshBindersAndBindings(); RMListUtils.addUniqueId(_refreshBindings, aBinding);
}

/**
 * Schedules a refresh of pending binders and bindings on the event thread.
 */
protected static void refreshBindersAndBindings()
{
    // Schedule refresh to happen later if not already scheduled
    if (_refreshRunnable==null) {
        // The field is cleared before refreshing, so requests made during the pass schedule a new
        // one.
        _refreshRunnable = new Runnable() { public void run() { _refreshRunnable = null; refreshBindersAndBindingsImmediately(); }};
        SwingUtilities.invokeLater(_refreshRunnable);
    }
}

/**
 * Refreshes pending binders and bindings now.
 */
public static void refreshBindersAndBindingsImmediately()
{
    // Copy binders and bindings
    List<RMBinder> binders = new ArrayList(_refreshBinders);
    // The queue is copied and cleared first. Requests made while refreshing go to the next pass
    // instead of changing the list being iterated.
    _refreshBinders.clear();
    // Puts a binder ahead of its direct child by name. Other pairs compare equal, and the stable
    // sort keeps their request order.
    Collections.sort(binders, _binderComparator);

    List<RMBinding> bindings = new ArrayList(_refreshBindings); // Copy bindings
    _refreshBindings.clear();
    Collections.sort(bindings, _bindingComparator);

    // Refresh binders
    for (RMBinder binder : binders) binder.refreshObjectsImmediately(true);

    // Refresh bindings
    for (RMBinding binding : bindings) binding.refresh();
}

/**
 * Binder comparator.
 */
public static class BinderComparator implements Comparator {
    public int compare(Object anObj1, Object anObj2)
    {
        RMBinder binder1 = (RMBinder)anObj1, binder2 = (RMBinder)anObj2;
        // Binder1 is the named parent of binder2, so it goes first.
        if (RMUtils.equals(binder1.getName(), binder2.getParentName())) return -1;
        if (RMUtils.equals(binder1.getParentName(), binder2.getName())) return 1;
        return 0;
    }
    public boolean equals(Object anObj)    { return anObj==this; }
}

/**
 * Binding comparator.
 */
public static class BindingComparator implements Comparator {
    public int compare(Object anObj1, Object anObj2)
    {
        RMBinding binding1 = (RMBinding)anObj1, binding2 = (RMBinding)anObj2;
        
        // Do identity hascode compare if widgets are different
        if (binding1.getWidget()!=binding2.getWidget())
            return System.identityHashCode(binding2.getWidget()) - System.identityHashCode(binding1.getWidget());

        // Get widget aspects list and mapped aspect indexes from backwards and forwards bindings
        List<String> aspects = binding2.getHelper().getAspects(binding2.getWidget());
        // Both bindings share one widget here, so binding2's helper serves for both aspects. An
        // aspect not in the list gives -1.
        int index1 = aspects.indexOf(binding2.getHelper().getAspectMapped(binding2.getWidget(), binding1.getAspect()));
        int index2 = aspects.indexOf(binding2.getHelper().getAspectMapped(binding2.getWidget(), binding2.getAspect()));
        return index1 - index2;
    }
    public boolean equals(Object anObj)  { return anObj==this; }
}

}
