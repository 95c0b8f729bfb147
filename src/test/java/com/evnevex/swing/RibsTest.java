package com.evnevex.swing;

import static org.junit.Assert.*;

import com.evnevex.archiver.RXElement;
import com.evnevex.base.RMSort;
import com.evnevex.binder.RMBinder;
import com.evnevex.binder.RMBinderManager;
import com.evnevex.binder.RMChildBinder;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JTextField;
import javax.swing.JViewport;
import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * Tests Ribs views: inflating, actions to respondUI, bindings through binders, child binders.
 */
public class RibsTest {

    /** A small owner with the view TestPane.ribs/TestPane.xml. */
    public static class TestPane {
        RJPanel _ui; String _name = "Ann"; Object _responded; int _resets;
        List<Map> _groups = Arrays.asList(Map.of("Name", "A", "Items", Arrays.asList("a1", "a2")),
            Map.of("Name", "B", "Items", Arrays.asList("b1")));
        public RJPanel getUI()
        {
            if(_ui!=null) return _ui;
            _ui = Ribs.getSwing(this);
            _ui.addBinder(new RMBinder("OwnerBinder", this));
            RMBinder groupsBinder = new RMBinder("GroupsBinder", _groups);
            _ui.addBinder(groupsBinder);
            _ui.addBinder(new RMChildBinder("ItemsBinder", groupsBinder, "Items"));
            return _ui;
        }
        public String getName()  { return _name; }
        public void setName(String aName)  { _name = aName; }
        public void resetUI()  { _resets++; }
        public void respondUI(Object anObj)  { _responded = anObj; }
    }

    /** Runs the code on the event thread, rethrowing its failure. */
    static void edt(Runnable aRunnable) throws Throwable
    {
        try { SwingUtilities.invokeAndWait(aRunnable); }
        catch(InvocationTargetException e) { throw e.getCause(); }
    }

    /** Runs the pending binder and binding refreshes. */
    static void refresh()  { for(int i=0; i<3; i++) RMBinderManager.refreshBindersAndBindingsImmediately(); }

    /** Returns the items of a list. */
    static List listItems(JList aList)
    {
        List items = new ArrayList();
        for(int i=0; i<aList.getModel().getSize(); i++) items.add(aList.getModel().getElementAt(i));
        return items;
    }

    @Test
    public void viewInflatesWithNamedComponents() throws Throwable
    {
        edt(() -> {
            RJPanel ui = new TestPane().getUI();
            assertEquals(new Dimension(300, 180), ui.getPreferredSize());
            assertEquals(new Rectangle(10, 10, 150, 22), ui.getTextField("NameText").getBounds());
            assertEquals("OK", ui.getButton("OkButton").getText());
            assertTrue(ui.getList("GroupsList").getParent() instanceof JViewport);
            assertSame(ui.getWindowMenuBar().getMenu(0).getItem(0), ui.get("QuitMenuItem"));
            assertNull(ui.get("NoSuchName"));
        });
    }

    @Test
    public void actionsReachRespondUI() throws Throwable
    {
        edt(() -> {
            TestPane owner = new TestPane(); RJPanel ui = owner.getUI();
            ui.getButton("OkButton").doClick();
            assertTrue(ui.equals(owner._responded, "OkButton"));
            ((JMenuItem)ui.get("QuitMenuItem")).doClick();
            assertTrue(ui.equals(owner._responded, "QuitMenuItem"));
            assertFalse(ui.equals(owner._responded, "OkButton"));
        });
    }

    @Test
    public void textFieldShowsAndSetsBoundKey() throws Throwable
    {
        edt(() -> {
            TestPane owner = new TestPane(); RJPanel ui = owner.getUI();
            Ribs.reset(owner); refresh();
            JTextField text = ui.getTextField("NameText");
            assertEquals(1, owner._resets);
            assertEquals("Ann", text.getText());
            text.setText("Bob"); text.postActionEvent();
            assertEquals("Bob", owner.getName());
            assertSame(text, owner._responded);
            owner.setName("Cy"); Ribs.reset(owner); refresh();
            assertEquals("Cy", text.getText());
        });
    }

    @Test
    public void childBinderListFollowsParentSelection() throws Throwable
    {
        edt(() -> {
            TestPane owner = new TestPane(); RJPanel ui = owner.getUI(); refresh();
            JList groups = ui.getList("GroupsList"), items = ui.getList("ItemsList");
            assertEquals(Arrays.asList("A", "B"), listItems(groups));
            assertEquals(0, groups.getSelectedIndex());
            assertEquals(Arrays.asList("a1", "a2"), listItems(items));
            groups.setSelectedIndex(1); refresh();
            assertSame(owner._groups.get(1), ui.getBinder("GroupsBinder").getSelectedObject());
            assertEquals(Arrays.asList("b1"), listItems(items));
            assertEquals("b1", ui.getSelectedObject(items));

            // A clone sorts its own objects; the binder's stay as they were
            RMBinder groupsBinder = ui.getBinder("GroupsBinder"), clone = (RMBinder)groupsBinder.clone();
            RXElement sort = new RXElement("sort"); sort.add("key", "Name"); sort.add("order", "descending");
            clone.setSort(new RMSort().fromXML(null, sort, null)); clone.refreshObjectsImmediately(false);
            assertEquals(Arrays.asList(owner._groups.get(1), owner._groups.get(0)), clone.getObjects());
            assertEquals(owner._groups, groupsBinder.getObjects());
        });
    }
}
