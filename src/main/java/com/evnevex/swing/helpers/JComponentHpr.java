package com.evnevex.swing.helpers;

import com.evnevex.archiver.RXArchiver;
import com.evnevex.archiver.RXElement;
import com.evnevex.base.RMClassUtils;
import com.evnevex.base.RMKey;
import com.evnevex.base.RMKeyChain;
import com.evnevex.base.RMUtils;
import com.evnevex.binder.RMBinder;
import com.evnevex.binder.RMBinding;
import com.evnevex.swing.RJPanel;
import com.evnevex.swing.Ribs;
import com.evnevex.swing.RibsArchiver;
import com.evnevex.swing.plus.RJMenuButton;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import javax.swing.AbstractButton;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JPopupMenu;
import javax.swing.JProgressBar;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JToggleButton;
import javax.swing.JTree;
import javax.swing.text.JTextComponent;
import javax.swing.tree.TreePath;

/**
 * The Ribs helper of Swing widgets (and the base of the helpers of lists, tables, text, scroll panes and trees):
 * aspects and their values, bindings, actions sent to the owner, children and the view XML of a widget.
 */
public class JComponentHpr {

    // The owners of objects that aren't components
    static Map<Object,Object>   _owners = new WeakHashMap();

    // The listener that sends the main aspect of a widget (button press, combo box choice, Return in a text field)
    static ActionListener       _actionListener = new ActionListener() { public void actionPerformed(ActionEvent e) {
        Object widget = e.getSource(); JComponentHpr helper = Ribs.getHelper(widget);
        helper.sendAspectChange(widget, helper.getAspectMapped(widget, "Value"), null); }};
    
    // The listener that sends the main aspect of a text component when focus leaves it with a changed value (once)
    static FocusListener        _focusListener = new FocusListener() {
        public void focusGained(FocusEvent e)  { JComponent c = (JComponent)e.getSource();
            c.putClientProperty("RibsFocusValue", Ribs.getHelper(c).getValue(c, "Value")); }
        public void focusLost(FocusEvent e)  { JComponent c = (JComponent)e.getSource(); JComponentHpr helper = Ribs.getHelper(c);
            if(e.isTemporary() || !helper.getSendActionOnFocusLost(c)) return;
            Object value = helper.getValue(c, "Value");
            if(RMUtils.equals(value, c.getClientProperty("RibsFocusValue"))) return;
            c.putClientProperty("RibsFocusValue", value);
            helper.sendAspectChange(c, helper.getAspectMapped(c, "Value"), null); }};

    // The listener that sends a changed value as focus loss does when the text component stops showing while it has
    // focus: a dialog closed by a quick click hides before the focus change to the clicked button arrives
    static HierarchyListener    _hideListener = e -> { Component c = e.getComponent();
        if((e.getChangeFlags() & HierarchyEvent.SHOWING_CHANGED)!=0 && !c.isShowing() && c.isFocusOwner())
            _focusListener.focusLost(new FocusEvent(c, FocusEvent.FOCUS_LOST)); };

    /**
     * Adds the listeners that send a widget's actions.
     */
    public void initInstance(Object anObj)
    {
        if(anObj instanceof JComboBox) ((JComboBox)anObj).addActionListener(getActionListener());
        else if(anObj instanceof AbstractButton && !(anObj instanceof JMenu))
            ((AbstractButton)anObj).addActionListener(getActionListener());
        else if(anObj instanceof JTabbedPane) { JTabbedPane tabbedPane = (JTabbedPane)anObj;
            tabbedPane.addChangeListener(e -> sendAspectChange(tabbedPane, "SelectedIndex", null)); }
    }

    /**
     * Returns a new instance of the given component class, initialized.
     */
    public JComponent createInstance(Class aClass)
    {
        JComponent component = (JComponent)RMClassUtils.newInstance(aClass);
        initInstance(component);
        return component;
    }

    /**
     * Returns the listener that sends the main aspect of the widget that fires it.
     */
    public ActionListener getActionListener()  { return _actionListener; }

    /**
     * Returns whether the text component sends its action when it loses focus with a changed value.
     */
    public boolean getSendActionOnFocusLost(JComponent aComponent)
    {
        return aComponent.getClientProperty("RibsSendActionOnFocusLost")==Boolean.TRUE;
    }

    /**
     * Sets whether the text component sends its action when it loses focus with a changed value.
     */
    public void setSendActionOnFocusLost(JComponent aComponent, boolean aValue)
    {
        aComponent.putClientProperty("RibsSendActionOnFocusLost", aValue);
        if(!Arrays.asList(aComponent.getFocusListeners()).contains(_focusListener)) {
            aComponent.addFocusListener(_focusListener); aComponent.addHierarchyListener(_hideListener); }
    }

    /**
     * Sends a change of the given widget aspect: pushes the widget value into the bindings of that aspect (and runs
     * the "Action" bindings), then sends the widget to its owner's respondUI. Nothing is sent while actions are
     * disabled.
     */
    public void sendAspectChange(Object aWidget, String anAspect, EventObject anEvent)
    {
        if(Ribs.isSendActionDisabled() || !(aWidget instanceof JComponent)) return;
        JComponent widget = (JComponent)aWidget;
        for(int i=0; i<getBindingCount(widget); i++) { RMBinding binding = getBinding(widget, i);
            RMBinder binder = binding.getBinder(); if(binder==null || binding.getKey()==null) continue;
            String aspect = getAspectMapped(widget, binding.getAspect());
            if(aspect.equals("Action")) binder.setObjectValues("Action", binding.getKey(), null);
            else if(aspect.equals(anAspect) && !aspect.equals("Values"))
                binder.setObjectValues(binding.getAspect(), binding.getKey(), getValue(widget, aspect));
        }
        Object owner = getOwner(widget);
        if(owner!=null) Ribs.respondUI(owner, widget, anEvent);
    }

    /**
     * Returns the aspects of the widget.
     */
    public List<String> getAspects(Object anObj)
    {
        List<String> aspects = new ArrayList(); getAspects(anObj, aspects); return aspects;
    }

    /**
     * Adds the aspects of the widget to the list (subclasses add theirs first).
     */
    protected void getAspects(Object anObj, List<String> aList)
    {
        if(anObj instanceof JComboBox) aList.add("Values");
        if(anObj instanceof AbstractButton) aList.add("Action");
        if(!aList.contains("Value")) aList.add("Value");
    }

    /**
     * Returns the aspect the given aspect stands for (subclasses map "Value" to their main aspect).
     */
    public String getAspectMapped(Object anObj, String anAspect)  { return anAspect; }

    /**
     * Returns the value of the given aspect: "Value" (selected state of a toggle, text, selected item, ...), "Text",
     * "SelectedIndex", "SelectedValue", or a property of that name.
     */
    public Object getValue(Object anObj, String anAspect)
    {
        String aspect = getAspectMapped(anObj, anAspect);
        if(!aspect.equals(anAspect)) return getValue(anObj, aspect);
        if(aspect.equals("Value")) {
            if(anObj instanceof AbstractButton && ((AbstractButton)anObj).getModel() instanceof JToggleButton.ToggleButtonModel)
                return ((AbstractButton)anObj).isSelected();
            if(anObj instanceof AbstractButton || anObj instanceof JLabel) return getText(anObj);
            if(anObj instanceof JComboBox) return ((JComboBox)anObj).getSelectedItem();
            if(anObj instanceof JProgressBar) return ((JProgressBar)anObj).getValue();
            if(anObj instanceof JTabbedPane) return getSelectedIndex(anObj);
        }
        if(aspect.equals("Text")) return getText(anObj);
        if(aspect.equals("SelectedIndex")) return getSelectedIndex(anObj);
        if(aspect.equals("SelectedValue"))
            return anObj instanceof JList? ((JList)anObj).getSelectedValue() : getSelectedObject(anObj);
        return RMKey.getValue(anObj, aspect);
    }

    /**
     * Sets the value of the given aspect (see getValue; "Values" of a combo box is its list of items).
     */
    public void setValue(Object anObj, String anAspect, Object aValue)
    {
        String aspect = getAspectMapped(anObj, anAspect);
        if(!aspect.equals(anAspect)) { setValue(anObj, aspect, aValue); return; }
        if(aspect.equals("Value") && anObj instanceof AbstractButton &&
            ((AbstractButton)anObj).getModel() instanceof JToggleButton.ToggleButtonModel)
            ((AbstractButton)anObj).setSelected(RMUtils.boolValue(aValue));
        else if(aspect.equals("Value") && anObj instanceof JComboBox) ((JComboBox)anObj).setSelectedItem(aValue);
        else if(aspect.equals("Value") && anObj instanceof JProgressBar) ((JProgressBar)anObj).setValue(RMUtils.intValue(aValue));
        else if(aspect.equals("Value") && anObj instanceof JTabbedPane) setSelectedIndex(anObj, RMUtils.intValue(aValue));
        else if(aspect.equals("Value") && (anObj instanceof AbstractButton || anObj instanceof JLabel) || aspect.equals("Text"))
            setText(anObj, RMUtils.stringValue(aValue));
        else if(aspect.equals("Values") && anObj instanceof JComboBox) { JComboBox comboBox = (JComboBox)anObj;
            Object items[] = aValue instanceof List? ((List)aValue).toArray() : aValue instanceof Object[]? (Object[])aValue : new Object[0];
            Object old[] = new Object[comboBox.getItemCount()]; for(int i=0; i<old.length; i++) old[i] = comboBox.getItemAt(i);
            if(!Arrays.equals(items, old)) { Object item = comboBox.getSelectedItem();
                comboBox.setModel(new DefaultComboBoxModel(items)); comboBox.setSelectedItem(item); }
        }
        else if(aspect.equals("SelectedIndex")) setSelectedIndex(anObj, aValue==null? -1 : RMUtils.intValue(aValue));
        else if(aspect.equals("SelectedValue")) setSelectedObject(anObj, aValue);
        else RMKeyChain.setValue(anObj, aspect, aValue);
    }

    /**
     * Pushes the binding's value (its key of the binder's selected object) into the widget, without sending actions.
     */
    public void setValue(Object anObj, RMBinding aBinding)
    {
        RMBinder binder = aBinding.getBinder();
        String aspect = getAspectMapped(anObj, aBinding.getAspect());
        if(binder==null || aspect.equals("Action")) return;
        Object object = binder.getSelectedObject();
        Object value = object!=null? binder.getObjectValue(object, aBinding.getKey()) : null;
        boolean old = Ribs.setSendActionDisabled(true);
        setValue(anObj, aspect, value);
        Ribs.setSendActionDisabled(old);
    }

    /**
     * Called when the selection of the binding's binder changes: pushes the binding's value into the widget.
     */
    public void bindingBinderSelectionChanged(Object anObj, RMBinding aBinding)  { setValue(anObj, aBinding); }

    /**
     * Returns the bindings of the widget (null if none).
     */
    List<RMBinding> getBindings(JComponent aComponent)  { return (List)aComponent.getClientProperty("RibsBindings"); }

    /**
     * Returns the number of bindings of the widget.
     */
    public int getBindingCount(JComponent aComponent)
    {
        List bindings = getBindings(aComponent); return bindings!=null? bindings.size() : 0;
    }

    /**
     * Returns the binding of the widget at the given index.
     */
    public RMBinding getBinding(JComponent aComponent, int anIndex)  { return getBindings(aComponent).get(anIndex); }

    /**
     * Adds a binding to the widget (and to its binder, if it has one).
     */
    public void addBinding(JComponent aComponent, RMBinding aBinding)
    {
        if(getBindings(aComponent)==null) aComponent.putClientProperty("RibsBindings", new ArrayList());
        getBindings(aComponent).add(aBinding);
        if(aBinding.getBinder()!=null) aBinding.getBinder().addBinding(aBinding);
    }

    /**
     * Removes the binding of the widget at the given index (and from its binder).
     */
    public RMBinding removeBinding(JComponent aComponent, int anIndex)
    {
        RMBinding binding = getBindings(aComponent).remove(anIndex);
        if(binding.getBinder()!=null) binding.getBinder().removeBinding(binding);
        return binding;
    }

    /**
     * Returns the owner of the widget: set on it or on the nearest ancestor (a popup menu's ancestor is its invoker).
     */
    public Object getOwner(Object aWidget)
    {
        if(!(aWidget instanceof Component)) return _owners.get(aWidget);
        for(Component c=(Component)aWidget; c!=null; c=c instanceof JPopupMenu? ((JPopupMenu)c).getInvoker() : c.getParent()) {
            Object owner = c instanceof JComponent? ((JComponent)c).getClientProperty("RibsOwner") : null;
            if(owner!=null) return owner;
        }
        return null;
    }

    /**
     * Sets the owner that gets the actions of the widget.
     */
    public void setOwner(Object aWidget, Object anOwner)
    {
        if(aWidget instanceof JComponent) ((JComponent)aWidget).putClientProperty("RibsOwner", anOwner);
        else _owners.put(aWidget, anOwner);
    }

    /**
     * Returns the outermost UI panel that contains the widget and has the widget's owner, or null.
     */
    public RJPanel getOwnerUI(JComponent aComponent)
    {
        Object owner = getOwner(aComponent); RJPanel ui = null;
        for(Component c=aComponent; c!=null; c=c.getParent())
            if(c instanceof RJPanel && getOwner(c)==owner) ui = (RJPanel)c;
        return ui;
    }

    /** Returns the name of the widget (or the "Name" of another object). */
    public String getName(Object anObj)
    {
        return anObj instanceof Component? ((Component)anObj).getName() : RMUtils.stringValue(RMKey.getValue(anObj, "Name"));
    }

    /** Returns the text of the widget. */
    public String getText(Object anObj)
    {
        if(anObj instanceof JTextComponent) return ((JTextComponent)anObj).getText();
        if(anObj instanceof JLabel) return ((JLabel)anObj).getText();
        if(anObj instanceof AbstractButton) return ((AbstractButton)anObj).getText();
        return RMUtils.stringValue(RMKey.getValue(anObj, "Text"));
    }

    /** Sets the text of the widget (left alone when unchanged). */
    public void setText(Object anObj, String aString)
    {
        if(RMUtils.equals(getText(anObj), aString)) return;
        if(anObj instanceof JTextComponent) ((JTextComponent)anObj).setText(aString);
        else if(anObj instanceof JLabel) ((JLabel)anObj).setText(aString);
        else if(anObj instanceof AbstractButton) ((AbstractButton)anObj).setText(aString);
        else RMKeyChain.setValue(anObj, "Text", aString);
    }

    /** Returns the selected index of a list, combo box, table (row) or tabbed pane. */
    public int getSelectedIndex(Object anObj)
    {
        if(anObj instanceof JList) return ((JList)anObj).getSelectedIndex();
        if(anObj instanceof JComboBox) return ((JComboBox)anObj).getSelectedIndex();
        if(anObj instanceof JTable) return ((JTable)anObj).getSelectedRow();
        if(anObj instanceof JTabbedPane) return ((JTabbedPane)anObj).getSelectedIndex();
        return RMUtils.intValue(RMKey.getValue(anObj, "SelectedIndex"));
    }

    /** Sets the selected index of a list, combo box, table (row) or tabbed pane (-1 clears). */
    public void setSelectedIndex(Object anObj, int anIndex)
    {
        if(anObj instanceof JList) { if(anIndex<0) ((JList)anObj).clearSelection(); else ((JList)anObj).setSelectedIndex(anIndex); }
        else if(anObj instanceof JComboBox) ((JComboBox)anObj).setSelectedIndex(anIndex);
        else if(anObj instanceof JTable) { JTable table = (JTable)anObj;
            if(anIndex<0) table.clearSelection(); else table.setRowSelectionInterval(anIndex, anIndex); }
        else if(anObj instanceof JTabbedPane) ((JTabbedPane)anObj).setSelectedIndex(anIndex);
        else RMKeyChain.setValue(anObj, "SelectedIndex", anIndex);
    }

    /**
     * Returns the selected object: of the binder of a bound list or table, else the selected list value, combo box
     * item or tree node.
     */
    public Object getSelectedObject(Object anObj)
    {
        RMBinder binder = getValuesBinder(anObj);
        if(binder!=null) return binder.getSelectedObject();
        if(anObj instanceof JList) return ((JList)anObj).getSelectedValue();
        if(anObj instanceof JComboBox) return ((JComboBox)anObj).getSelectedItem();
        if(anObj instanceof JTree) { TreePath path = ((JTree)anObj).getSelectionPath();
            return path!=null? path.getLastPathComponent() : null; }
        return RMKey.getValue(anObj, "SelectedObject");
    }

    /**
     * Sets the selected object (in the binder of a bound list or table, else in the list or combo box).
     */
    public void setSelectedObject(Object anObj, Object aValue)
    {
        RMBinder binder = getValuesBinder(anObj);
        if(binder!=null) binder.setSelectedObject(aValue);
        else if(anObj instanceof JList) ((JList)anObj).setSelectedValue(aValue, true);
        else if(anObj instanceof JComboBox) ((JComboBox)anObj).setSelectedItem(aValue);
        else if(!(anObj instanceof JComponent)) RMKeyChain.setValue(anObj, "SelectedObject", aValue);
    }

    /**
     * Returns the binder of the widget's "Values" binding, or null.
     */
    RMBinder getValuesBinder(Object anObj)
    {
        if(!(anObj instanceof JList || anObj instanceof JTable)) return null;
        JComponent widget = (JComponent)anObj;
        for(int i=0; i<getBindingCount(widget); i++)
            if(getBinding(widget, i).getAspect().equals("Values")) return getBinding(widget, i).getBinder();
        return null;
    }

    /** Returns the parent of the component (null if not attached). */
    public Object getParent(JComponent aComponent)  { return aComponent.getParent(); }

    /** Sets the foreground color (null for the default). */
    public void setForeground(JComponent aComponent, Color aColor)  { aComponent.setForeground(aColor); }

    /** Sets whether the component is opaque. */
    public void setOpaque(JComponent aComponent, Boolean aValue)  { aComponent.setOpaque(aValue); }

    /**
     * Returns the number of child widgets (menu items of a menu or menu button).
     */
    public int getComponentCount(JComponent aComponent)
    {
        if(aComponent instanceof JMenu) return ((JMenu)aComponent).getMenuComponentCount();
        if(aComponent instanceof RJMenuButton) return ((RJMenuButton)aComponent).getPopupMenu().getComponentCount();
        return aComponent.getComponentCount();
    }

    /**
     * Returns the child widget at the given index (null if it isn't a JComponent).
     */
    public JComponent getComponent(JComponent aComponent, int anIndex)
    {
        Component child = aComponent instanceof JMenu? ((JMenu)aComponent).getMenuComponent(anIndex) :
            aComponent instanceof RJMenuButton? ((RJMenuButton)aComponent).getPopupMenu().getComponent(anIndex) :
            aComponent.getComponent(anIndex);
        return child instanceof JComponent? (JComponent)child : null;
    }

    /**
     * Adds a child widget (a menu bar added to a UI panel becomes its window menu bar).
     */
    public void add(JComponent aComponent, JComponent aChild)
    {
        if(aChild instanceof JMenuBar && aComponent instanceof RJPanel) ((RJPanel)aComponent).setWindowMenuBar((JMenuBar)aChild);
        else aComponent.add(aChild);
    }

    /**
     * Removes all child widgets.
     */
    public void removeAll(JComponent aComponent)  { aComponent.removeAll(); }

    /**
     * Returns the view element of the widget: its element name (with the class of a custom class), name, bounds,
     * autosizing, text and bindings.
     */
    public RXElement toXMLSwing(JComponent aComponent, RXArchiver anArchiver, Object anOwner)
    {
        RXElement e = new RXElement(RibsArchiver.getElementName(aComponent.getClass()));
        Class c = aComponent.getClass();
        if(c!=RJPanel.class && !c.getName().startsWith("javax.swing.")) e.add("class", c.getName());
        e.add("name", aComponent.getName());
        e.add("x", aComponent.getX()); e.add("y", aComponent.getY());
        e.add("width", aComponent.getWidth()); e.add("height", aComponent.getHeight());
        e.add("asize", (String)aComponent.getClientProperty("Autosizing"));
        if((aComponent instanceof AbstractButton || aComponent instanceof JLabel) && getText(aComponent)!=null &&
            getText(aComponent).length()>0) e.add("text", getText(aComponent));
        for(int i=0; i<getBindingCount(aComponent); i++) { RMBinding binding = getBinding(aComponent, i);
            e.add(new RXElement("binding").add("aspect", binding.getAspect()).add("binder", binding.getBinderName())
                .add("key", binding.getKey())); }
        return e;
    }

    /**
     * Adds the view elements of the child widgets to the element.
     */
    public void toXMLSwingChildren(JComponent aComponent, RXArchiver anArchiver, RXElement anElement, Object anOwner)
    {
        for(int i=0, iMax=getComponentCount(aComponent); i<iMax; i++) { JComponent child = getComponent(aComponent, i);
            if(child==null) continue;
            JComponentHpr helper = Ribs.getHelper(child);
            RXElement childXML = helper.toXMLSwing(child, anArchiver, aComponent);
            helper.toXMLSwingChildren(child, anArchiver, childXML, aComponent);
            anElement.add(childXML);
        }
    }

    /**
     * Reads the widget from its view element: name, bounds, autosizing, text and bindings (a UI panel's autosizing
     * layout starts from its size).
     */
    public JComponent fromXMLSwing(JComponent aComponent, RXArchiver anArchiver, RXElement anElement, Object anOwner)
    {
        if(anElement.hasAttribute("name")) aComponent.setName(anElement.getAttributeValue("name"));
        if(anElement.hasAttribute("width") || anElement.hasAttribute("height"))
            aComponent.setBounds(anElement.getAttributeIntValue("x"), anElement.getAttributeIntValue("y"),
                anElement.getAttributeIntValue("width"), anElement.getAttributeIntValue("height"));
        if(anElement.hasAttribute("asize")) aComponent.putClientProperty("Autosizing", anElement.getAttributeValue("asize"));
        if(anElement.hasAttribute("text") && (aComponent instanceof AbstractButton || aComponent instanceof JLabel))
            setText(aComponent, anElement.getAttributeValue("text"));
        for(int i=anElement.indexOf("binding"); i>=0; i=anElement.indexOf("binding", i+1)) { RXElement bxml = anElement.get(i);
            RMBinding binding = new RMBinding(aComponent, bxml.getAttributeValue("aspect"), null, bxml.getAttributeValue("key"));
            binding.setBinderName(bxml.getAttributeValue("binder"));
            addBinding(aComponent, binding);
        }
        if(aComponent instanceof RJPanel && aComponent.getLayout() instanceof RJPanel.LayoutRB)
            ((RJPanel)aComponent).getLayoutRB().setEnabled(true);
        return aComponent;
    }

    /**
     * Reads the child widgets from the component elements of the view element and adds them.
     */
    public void fromXMLSwingChildren(JComponent aComponent, RXArchiver anArchiver, RXElement anElement, Object anOwner)
    {
        for(RXElement childXML : RibsArchiver.getComponentElements(anElement))
            add(aComponent, (JComponent)anArchiver.fromXML(childXML, aComponent));
    }
}
