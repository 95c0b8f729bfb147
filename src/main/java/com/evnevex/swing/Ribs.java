package com.evnevex.swing;

import com.evnevex.archiver.RXElement;
import com.evnevex.base.RMException;
import com.evnevex.swing.helpers.JComponentHpr;
import com.evnevex.swing.helpers.JListHpr;
import com.evnevex.swing.helpers.JScrollPaneHpr;
import com.evnevex.swing.helpers.JTableHpr;
import com.evnevex.swing.helpers.JTextComponentHpr;
import com.evnevex.swing.helpers.JTreeHpr;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.EventQueue;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.EventObject;
import java.util.IdentityHashMap;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.text.JTextComponent;

/**
 * Entry point of the Ribs UI framework: builds an owner's UI panel from its view, gives the helper of a widget,
 * sends widget actions to the owner's respondUI(Object) and resets the UI with its resetUI().
 * <p>
 * A view is the resource {@code <Owner>.ribs/<Owner>.xml} beside the owner's class. Its root element is a
 * {@code jpanel}; each element is a component named by its lower-case Swing class ({@code jbutton}, {@code jlist},
 * {@code jtable}, {@code jtextfield}, {@code jscrollpane}, {@code jmenubar}/{@code jmenu}/{@code jmenuitem}, ...) or
 * by a {@code class} attribute with the full name of a custom class. Attributes: {@code name}, {@code x}, {@code y},
 * {@code width}, {@code height} (absolute bounds), {@code asize} (autosizing such as "-~-,--~"), {@code text}, plus
 * those each helper reads. Child elements are the child components; a {@code jmenubar} child of the root becomes the
 * window menu bar. A binding is a child element {@code <binding aspect="Value" binder="PanelBinder" key="Name"/>};
 * it is connected when the owner adds the binder of that name with RJPanel.addBinder().
 */
public class Ribs {

    // The UI panels of owners, by owner
    static Map<Object,RJPanel>      _uis = new IdentityHashMap();

    // Whether actions are not sent
    static boolean                  _sendActionDisabled;
    
    // Whether a Ribs document is loading (in an editor)
    static boolean                  _loadingRibsDocument;
    
    // The event of the aspect change being sent, and its widget
    static EventObject              _event;
    static Object                   _eventWidget;
    
    // The helpers
    static JComponentHpr            _componentHpr = new JComponentHpr(), _listHpr = new JListHpr(),
        _tableHpr = new JTableHpr(), _textHpr = new JTextComponentHpr(), _scrollPaneHpr = new JScrollPaneHpr(),
        _treeHpr = new JTreeHpr();

/**
 * Initializes Ribs: installs the shared event queue.
 */
public static void init()  { RibsEventQueue.getShared(); }

/**
 * Returns the helper for the given widget (the base helper for any other object).
 */
public static JComponentHpr getHelper(Object anObj)  { return getHelper(anObj!=null? anObj.getClass() : null); }

/**
 * Returns the helper for the given class.
 */
private static JComponentHpr getHelper(Class aClass)
{
    if(aClass==null) return _componentHpr;
    if(JTable.class.isAssignableFrom(aClass)) return _tableHpr;
    if(JList.class.isAssignableFrom(aClass)) return _listHpr;
    if(JTextComponent.class.isAssignableFrom(aClass)) return _textHpr;
    if(JScrollPane.class.isAssignableFrom(aClass)) return _scrollPaneHpr;
    if(JTree.class.isAssignableFrom(aClass)) return _treeHpr;
    return _componentHpr;
}

/**
 * Returns a new instance of the given component class, initialized by its helper.
 */
public static <T> T createInstance(Class<T> aClass)  { return (T)getHelper(aClass).createInstance(aClass); }

/**
 * Returns the UI panel for the given owner, built from its view {@code <Owner>.ribs/<Owner>.xml} beside the
 * owner's class (or a superclass).
 */
public static RJPanel getSwing(Object anOwner)
{
    // Find view resource
    URL url = null;
    for(Class c=anOwner.getClass(); c!=null && url==null; c=c.getSuperclass())
        url = c.getResource(c.getSimpleName() + ".ribs/" + c.getSimpleName() + ".xml");
    if(url==null) throw new RMException("No Ribs view for " + anOwner.getClass().getName());
    
    // Read and inflate it
    RXElement xml;
    try(InputStream stream = url.openStream()) { xml = RXElement.getElement(stream.readAllBytes()); }
    catch(java.io.IOException e) { throw new RMException(e); }
    RJPanel panel = (RJPanel)new RibsArchiver().fromXML(xml, null);
    
    // Set owner of panel and its widgets (menus included) and return panel
    for(Object widget : panel.getAllComponents())
        getHelper(widget).setOwner(widget, anOwner);
    _uis.put(anOwner, panel);
    return panel;
}

/**
 * Resets the owner's UI: calls its resetUI() (without sending actions) and refreshes the UI binders. Does nothing for
 * an owner whose UI isn't loaded yet (unless the owner is a component itself).
 */
public static void reset(Object anOwner)
{
    RJPanel ui = _uis.get(anOwner);
    if(ui==null && anOwner instanceof RJPanel) ui = (RJPanel)anOwner;
    if(ui==null && !(anOwner instanceof Component)) return;
    boolean old = setSendActionDisabled(true);
    try { invoke(anOwner, "resetUI"); }
    finally { setSendActionDisabled(old); }
    if(ui!=null) ui.refreshBinders();
}

/**
 * Sends a widget action to the owner's respondUI(Object), with the given event as the current one, and then
 * refreshes the owner's UI binders.
 */
public static void respondUI(Object anOwner, Object aWidget, EventObject anEvent)
{
    EventObject oldEvent = _event; Object oldWidget = _eventWidget;
    _event = anEvent; _eventWidget = aWidget;
    try { invoke(anOwner, "respondUI", aWidget); }
    finally { _event = oldEvent; _eventWidget = oldWidget; }
    RJPanel ui = _uis.get(anOwner);
    if(ui!=null) ui.refreshBinders();
}

/**
 * Calls the owner's public method of the given name (with one Object argument if given), if it has one.
 */
private static void invoke(Object anOwner, String aName, Object ... theArgs)
{
    Method method;
    try { method = anOwner.getClass().getMethod(aName, theArgs.length>0? new Class[] { Object.class } : new Class[0]); }
    catch(NoSuchMethodException e) { return; }
    try { method.setAccessible(true); method.invoke(anOwner, theArgs); }
    catch(InvocationTargetException e) {
        if(e.getCause() instanceof RuntimeException) throw (RuntimeException)e.getCause();
        if(e.getCause() instanceof Error) throw (Error)e.getCause();
        throw new RMException(e.getCause());
    }
    catch(IllegalAccessException e) { throw new RMException(e); }
}

/**
 * Returns whether actions are not sent.
 */
public static boolean isSendActionDisabled()  { return _sendActionDisabled; }

/**
 * Sets whether actions are not sent, and returns the previous value.
 */
public static boolean setSendActionDisabled(boolean aValue)
{
    boolean old = _sendActionDisabled; _sendActionDisabled = aValue; return old;
}

/** Returns whether a Ribs document is loading. */
public static boolean isLoadingRibsDocument()  { return _loadingRibsDocument; }

/** Sets whether a Ribs document is loading, and returns the previous value. */
public static boolean setLoadingRibsDocument(boolean aValue)
{
    boolean old = _loadingRibsDocument; _loadingRibsDocument = aValue; return old;
}

/** Returns whether a Ribs document is being tested (never: that is an editor's job, and there is none here). */
public static boolean isTestingRibsDocument()  { return false; }

/** Returns whether an editor is loading (never: there is no editor here). */
public static boolean isEditorLoading()  { return false; }

/**
 * Returns the image of the given name beside the given class, or null.
 */
public static Icon getIcon(String aName, Class aClass)
{
    URL url = aClass.getResource(aName);
    return url!=null? new ImageIcon(url) : null;
}

/**
 * Returns the mouse event of the current aspect change: the one sent, else the current AWT mouse event, else an
 * event of no clicks.
 */
public static MouseEvent getAspectChangeEvent()
{
    if(_event instanceof MouseEvent) return (MouseEvent)_event;
    AWTEvent event = EventQueue.getCurrentEvent();
    if(event instanceof MouseEvent) return (MouseEvent)event;
    Component source = _eventWidget instanceof Component? (Component)_eventWidget : new JPanel();
    return new MouseEvent(source, MouseEvent.MOUSE_CLICKED, 0, 0, 0, 0, 0, false);
}

/**
 * Returns the click count of the current UI event (2 for a double click).
 */
public static int getClickCount()  { return getAspectChangeEvent().getClickCount(); }

/**
 * Returns whether the Alt key is down in the current UI event.
 */
public static boolean isAltDown()
{
    Object event = _event instanceof InputEvent? _event : EventQueue.getCurrentEvent();
    return event instanceof InputEvent && ((InputEvent)event).isAltDown();
}
}
