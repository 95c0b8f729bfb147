package com.evnevex.swing.helpers;

import com.evnevex.archiver.RXArchiver;
import com.evnevex.archiver.RXElement;
import com.evnevex.swing.Ribs;

import javax.swing.JComponent;
import javax.swing.JScrollPane;

/**
 * A helper class to provide Ribs support for JScrollPane.
 */
public class JScrollPaneHpr extends JComponentHpr {

/**
 * Override to return 1 if scroll pane has view.
 */
public int getComponentCount(JComponent aComponent)
{
    JScrollPane scrollPane = (JScrollPane)aComponent;
    return scrollPane.getViewport().getView()==null? 0 : 1;
}

/**
 * Override to return viewport view.
 */
public JComponent getComponent(JComponent aComponent, int anIndex)
{
    JScrollPane scrollPane = (JScrollPane)aComponent;
    return (JComponent)scrollPane.getViewport().getView();
}

/**
 * Override to add child as viewport view.
 */
public void add(JComponent aComponent, JComponent aChild)
{
    JScrollPane scrollPane = (JScrollPane)aComponent;
    scrollPane.setViewportView(aChild);
}

/**
 * Override to remove child from viewport view.
 */
public void removeAll(JComponent aComponent)
{
    JScrollPane scrollPane = (JScrollPane)aComponent;
    scrollPane.setViewportView(null);
}

/**
 * Converts this scroll pane to XML.
 */
public RXElement toXMLSwing(JComponent aComponent, RXArchiver anArchiver, Object anOwner)
{
    // Do normal version of method
    RXElement e = super.toXMLSwing(aComponent, anArchiver, anOwner);
    e.setName("jscrollpane");

    // Archive horizontal scrolling policy
    JScrollPane scrollPane = (JScrollPane) aComponent;
    int hpolicy = scrollPane.getHorizontalScrollBarPolicy();
    if (hpolicy == JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS)
        e.add("horizontal", "always");
    else if (hpolicy == JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED)
        e.add("horizontal", "asneeded");

    // Archive vertical scrolling policy
    int vpolicy = scrollPane.getVerticalScrollBarPolicy();
    if (vpolicy == JScrollPane.VERTICAL_SCROLLBAR_ALWAYS)
        e.add("vertical", "always");
    else if (vpolicy == JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED)
        e.add("vertical", "asneeded");

    // Return
    return e;
}

/**
 * Override to archive the content view as a subelement.
 */
public void toXMLSwingChildren(JComponent aComponent, RXArchiver anArchiver, RXElement anElement, Object anOwner)
{
    // If view is present, archive it without bounds and add it
    JScrollPane scrollPane = (JScrollPane)aComponent;
    if(scrollPane.getViewport().getView()!=null) {
        JComponent viewportView = (JComponent)scrollPane.getViewport().getView();
        RXElement viewportXML = Ribs.getHelper(viewportView).toXMLSwing(viewportView, anArchiver, scrollPane);
        viewportXML.remove("x");
        viewportXML.remove("y");
        viewportXML.remove("width");
        viewportXML.remove("height");
        viewportXML.remove("asize");
        anElement.add(viewportXML); }
}

/**
 * Override to unarchive horizontal and vertical scrolling policies.
 */
public JComponent fromXMLSwing(JComponent aComponent, RXArchiver anArchiver, RXElement anElement, Object anOwner)
{
    // Do normal version of method
    JComponent component = super.fromXMLSwing(aComponent, anArchiver, anElement, anOwner);
    
    // Unarchive horizontal scrolling policy
    JScrollPane scrollPane = (JScrollPane) component;
    String horizontal = anElement.getAttributeValue("horizontal", "never");
    if (horizontal.equals("always"))
        scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
    else if (horizontal.equals("asneeded"))
        scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
    else scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
    
    // Unarchive vertical scrolling policy
    String vertical = anElement.getAttributeValue("vertical", "never");
    if (vertical.equals("always"))
        scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
    else if (vertical.equals("asneeded"))
        scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
    else scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_NEVER);
    return component;
}

/**
 * Override to instantiate/add viewport view.
 */
public void fromXMLSwingChildren(JComponent aComponent, RXArchiver anArchiver, RXElement anElement, Object anOwner)
{
    JScrollPane scrollPane = (JScrollPane) aComponent;
    JComponent view = (JComponent) anArchiver.fromXMLChild(anElement, null, JComponent.class, scrollPane); 
    if (view != null)
    {
        if (view.getWidth() == 0 && view.getHeight() == 0)  // If view is 0-sized, resize to match scrollpane
            view.setSize(scrollPane.getViewport().getWidth(), scrollPane.getViewport().getHeight());
        scrollPane.setViewportView(view);
    }
    scrollPane.getViewport().setFont(scrollPane.getFont());
}

}
