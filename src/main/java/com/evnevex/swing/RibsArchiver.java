package com.evnevex.swing;

import com.evnevex.archiver.RXArchiver;
import com.evnevex.archiver.RXElement;
import com.evnevex.base.RMClassUtils;
import com.evnevex.base.RMException;
import com.evnevex.swing.helpers.JComponentHpr;
import com.evnevex.swing.plus.RJCustomView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JProgressBar;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.JTree;

/**
 * The archiver of Ribs views: maps element names to Swing classes (a "class" attribute names a custom class;
 * "jcomponent" without one is an RJCustomView placeholder) and inflates component elements through the helpers.
 */
public class RibsArchiver extends RXArchiver {

    // The Swing classes by element name
    static Map<String,Class>    _classes = new LinkedHashMap();
    static {
        Class classes[] = { RJPanel.class, JButton.class, JToggleButton.class, JCheckBox.class, JRadioButton.class,
            JLabel.class, JTextField.class, JPasswordField.class, JTextArea.class, JList.class, JTable.class,
            JTree.class, JScrollPane.class, JTabbedPane.class, JComboBox.class, JProgressBar.class,
            JSeparator.class, JMenuBar.class, JMenu.class, JMenuItem.class };
        for(Class c : classes) _classes.put(c==RJPanel.class? "jpanel" : c.getSimpleName().toLowerCase(), c);
        _classes.put("jcomponent", RJCustomView.class);
    }

    /**
     * Creates a new archiver.
     */
    public RibsArchiver()  { }

    /**
     * Returns the element name for a component class: that of the nearest class that has one, else "jcomponent".
     */
    public static String getElementName(Class aClass)
    {
        for(Class c=aClass; c!=null; c=c.getSuperclass()) {
            if(c==JPanel.class) return "jpanel";
            for(Map.Entry<String,Class> entry : _classes.entrySet()) if(entry.getValue()==c) return entry.getKey();
        }
        return "jcomponent";
    }

    /**
     * Returns the child elements that are components, in order.
     */
    public static List<RXElement> getComponentElements(RXElement anElement)
    {
        List<Integer> indexes = new ArrayList();
        for(String name : _classes.keySet())
            for(int i=anElement.indexOf(name); i>=0; i=anElement.indexOf(name, i+1)) indexes.add(i);
        Collections.sort(indexes);
        List<RXElement> elements = new ArrayList();
        for(int index : indexes) elements.add(anElement.get(index));
        return elements;
    }

    /**
     * Returns the XML element of the given object (with no owner).
     */
    public RXElement toXML(Object anObj)  { return toXML(anObj, null); }

    /**
     * Returns a new component for the element: of its class attribute, else of its name (other elements as the
     * archiver makes them).
     */
    public Object newInstance(RXElement anElement)
    {
        String className = anElement.getAttributeValue("class");
        Class c = _classes.get(anElement.getName());
        if(c!=null && className!=null)
            try { c = Class.forName(className); }
            catch(ClassNotFoundException e) { throw new RMException("Ribs class not found: " + className, e); }
        return c!=null? RMClassUtils.newInstance(c) : super.newInstance(anElement);
    }

    /**
     * Inflates a component from its element: initialized by its helper, then read from the element with its
     * children (the owner is the parent component).
     */
    protected Object fromXML(Object anObj, RXElement anElement, Object anOwner)
    {
        if(!(anObj instanceof JComponent)) return super.fromXML(anObj, anElement, anOwner);
        JComponent component = (JComponent)anObj;
        JComponentHpr helper = Ribs.getHelper(component);
        helper.initInstance(component);
        helper.fromXMLSwing(component, this, anElement, anOwner);
        helper.fromXMLSwingChildren(component, this, anElement, anOwner);
        return component;
    }
}
