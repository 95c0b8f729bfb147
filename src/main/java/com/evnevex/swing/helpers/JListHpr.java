package com.evnevex.swing.helpers;

import com.evnevex.archiver.RXArchiver;
import com.evnevex.archiver.RXElement;
import com.evnevex.binder.RMBinder;
import com.evnevex.binder.RMBinding;
import com.evnevex.swing.Ribs;

import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

import javax.swing.AbstractListModel;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * A helper class to provide Ribs support for JList.
 */
public class JListHpr extends JComponentHpr {

/**
 * Override to add selection handling to list.
 */
public void initInstance(Object anObj)
{
    // Do version of method from super
    super.initInstance(anObj);
    
    // Cast instance to JList
    JList list = (JList) anObj;
    
    // Add a ListSelection change listener to send actions
    list.addListSelectionListener(new ListSelectionListener() {
    
        public void valueChanged(ListSelectionEvent e) {
            sendAspectChange(e.getSource(), "SelectedValue", null); } } ); 
    
        // Add a MouseAdapter to send actions on double click
    list.addMouseListener(new MouseAdapter() {
        public void mousePressed(MouseEvent anEvent) { 
            if (anEvent.getClickCount()==2) {
                sendAspectChange(anEvent.getSource(), "SelectedValue", anEvent); } } } );
}

/**
 * Sets a scroll pane to scroll a cell to view.
 */
public static void scrollCellToVisible(JList aList, int aRow)
{
    // Get row to use (given row if not negative, otherwise selected index)
    int row = aRow>=0? aRow : aList.getSelectedIndex();
    
    // Create cell bounds rect around row cell and scroll to that rect (none for no row)
    Rectangle rect = aList.getCellBounds(row, row);
    if(rect!=null) aList.scrollRectToVisible(rect);
}

/**
 * Returns the list of all the display properties.
 */
protected void getAspects(Object anObj, List <String> aList)
{
    // Add keys: Values, SelectedValue and SelectedIndex
    Collections.addAll(aList, "Values", "SelectedValue", "SelectedIndex");
    
    // Do normal version and return
    super.getAspects(anObj, aList);
}

/**
 * Override to return SelectedValue.
 */
public String getAspectMapped(Object anObj, String anAspect)
{
    // Handle SelectedValue
    if(anAspect.equals("Value")) return "SelectedValue";
    
    // Do normal version and return
    return super.getAspectMapped(anObj, anAspect);
}

/**
 * Override to handle Value/SelectedValue.
 */
public void setValue(Object anObj, String anAspect, Object aValue)
{
    // Handle SelectedValue
    if(anAspect.equals("Value") || anAspect.equals("SelectedValue")) {
        JList list = (JList)anObj;
        boolean old = Ribs.setSendActionDisabled(true);  // Don't fire action producing method
        list.setSelectedValue(aValue, true);             // Do setSelected for value and ensure visible
        if(aValue!=null && aValue.equals(list.getSelectedValue())) // If value got set, ensure it's visible
            list.ensureIndexIsVisible(list.getSelectedIndex());
        else list.clearSelection();
        Ribs.setSendActionDisabled(old); }               // Reset SendAction disabled
    
    // Do normal version
    else super.setValue(anObj, anAspect, aValue);
}

/**
 * Override to handle binding.
 */
public void setValue(Object anObj, RMBinding aBinding)
{
    // Get list
    JList list = (JList) anObj;
    
    // Handle "Values"
    if(aBinding.getAspect().equals("Values")) {
    
        boolean old = Ribs.setSendActionDisabled(true);
        ListModel dataModel = list.getModel();
        if(dataModel instanceof ValuesBindingModel && ((ValuesBindingModel)dataModel)._binding==aBinding)
            ((ValuesBindingModel)dataModel).fireContentsChanged(list, 0, dataModel.getSize());
        else list.setModel(new ValuesBindingModel(aBinding));
        if(list.getSelectionModel()!=aBinding.getBinder().getListSelectionModel())
            list.setSelectionModel(aBinding.getBinder().getListSelectionModel());
        Ribs.setSendActionDisabled(old); }
        
    // Forward other bindings to super
    else super.setValue(anObj, aBinding);
}

/**
 *  Binding method.
 */
public void bindingBinderSelectionChanged(Object anObj, RMBinding aBinding)
{
    // "Values": Do nothing, "SelectionChanged" is handled by list value changed
    if(aBinding.getAspect().equals("Values"));
    
    // Forward other bindings to super
    else super.bindingBinderSelectionChanged(anObj, aBinding);
}

/**
 * Converts swing component to XML.
 */
public RXElement toXMLSwing(JComponent aComponent, RXArchiver anArchiver, Object anOwner)
{
    // Do normal version of method
    RXElement e = super.toXMLSwing(aComponent, anArchiver, anOwner);
    e.setName("jlist");
        
    // If JList
    JList list = (JList)aComponent;
    
    // Archive selection policy
    if(list.getSelectionMode()==ListSelectionModel.SINGLE_INTERVAL_SELECTION)
        e.add("selection","single-interval");
    else if(list.getSelectionMode()==ListSelectionModel.MULTIPLE_INTERVAL_SELECTION)
        e.add("selection","multiple-interval");
    
    // If ListModel not ValuesBindingModel, archive items
    if(!(list.getModel() instanceof ValuesBindingModel)) {
        int iMax = list.getModel().getSize();
        for(int i=0;i<iMax;i++) { RXElement itemXML = new RXElement("item");
            itemXML.add("text",list.getModel().getElementAt(i).toString());
            e.add(itemXML); }}

    // Return
    return e;
}

/**
 * Converts XML to a swing component.
 */
public JComponent fromXMLSwing(JComponent aComponent, RXArchiver anArchiver, RXElement anElement, Object anOwner)
{
    // Do normal version of method
    JComponent component = super.fromXMLSwing(aComponent, anArchiver, anElement, anOwner);
        
    // Get JList
    JList list = (JList)component;
    
    // Unarchive selection policy
    String selection = anElement.getAttributeValue("selection","single");
    if(selection.equals("single"))
        list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    else if(selection.equals("single-interval"))
        list.setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);
    else list.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
    
    // Unarchive items
    Vector items = new Vector();
    for(int i=anElement.indexOf("item");i>=0; i=anElement.indexOf("item",i+1))
        items.add(anElement.get(i).getAttributeValue("text"));
    if(items.size()>0) list.setListData(items);
    
    // Return component
    return component;
}

/**
 * This class is a ListModel implementation that returns the binding key value of each binder object.
 */
public static class ValuesBindingModel extends AbstractListModel {

    // The binding
    RMBinding _binding;

/**
 * Creates a new ValuesBindingModel.
 */
public ValuesBindingModel(RMBinding aBinding)  { _binding = aBinding; }

/**
 * Make ContentsChanged public.
 */
public void fireContentsChanged(Object aSource, int index0, int index1)
{
    super.fireContentsChanged(aSource, index0, index1);
}

/**
 * Return list size.
 */
public int getSize() {
    return _binding.getBinder().getObjectCount(); }

/**
 * Return list element at given index.
 */
public Object getElementAt(int anIndex)
{
    RMBinder binder = _binding.getBinder();
    Object object = binder.getObject(anIndex);
    return binder.getObjectValue(object, _binding.getKey());
}

}

}
