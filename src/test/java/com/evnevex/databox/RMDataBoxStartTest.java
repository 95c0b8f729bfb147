package com.evnevex.databox;

import com.evnevex.base.RMPrefsUtils;
import com.evnevex.binder.RMBinderManager;
import com.evnevex.database.DBServer;
import com.evnevex.datasource.RMDataSource;
import com.evnevex.datasource.RMEntity;
import com.evnevex.datasource.RMFileDataSource;
import com.evnevex.datasource.RMProperty;
import com.evnevex.datasource.RMRow;
import com.evnevex.swing.RJPanel;
import com.evnevex.swing.Ribs;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.prefs.Preferences;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreeModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import static org.junit.Assert.*;

/**
 * The start screens: welcome panel, connection panel, site pane (data sources, entities through the table editor),
 * refresh and removal of a DataBox. Steps after a confirm dialog run the code the pane runs after it.
 */
public class RMDataBoxStartTest {

    @Rule public TemporaryFolder _folder = new TemporaryFolder();

    // The saved settings and DataBoxes before the test (restored after it)
    Map<Preferences,Map<String,String>> _savedPrefs = new HashMap();

    /** Keeps and clears the saved settings (the last connection's values among them) and DataBoxes. */
    @Before public void savePrefs() throws Exception
    {
        for (Preferences prefs : List.of(RMPrefsUtils.prefs(), dataBoxesPrefs())) {
            Map<String,String> saved = new HashMap(); _savedPrefs.put(prefs, saved);
            for (String key : prefs.keys()) saved.put(key, prefs.get(key, null));
            prefs.clear();
        }
    }

    /** Restores the saved settings and DataBoxes. */
    @After public void restorePrefs() throws Exception
    {
        for (Map.Entry<Preferences,Map<String,String>> saved : _savedPrefs.entrySet()) {
            Preferences prefs = saved.getKey(); prefs.clear();
            for (Map.Entry<String,String> entry : saved.getValue().entrySet()) prefs.put(entry.getKey(), entry.getValue());
            prefs.flush();
        }
    }

    /** Returns the preferences node of the saved DataBoxes. */
    static Preferences dataBoxesPrefs()  { return Preferences.userRoot().node("com/evnevex/databox").node("DataBoxes"); }

    /** Returns a DataBox on a Java DB database of the given folder name in the temporary folder. */
    RMDataBox newDataBox(String aName)  { return RMDataBoxTest.newDataBox(_folder, aName); }

    /** Saves a small file of the given path in the DataBox. */
    static void saveFile(RMDataBox aDataBox, String aPath)
    {
        RMDBoxFile file = aDataBox.getFile(aPath, true); file.setBytes("a".getBytes(StandardCharsets.UTF_8)); file.save();
    }

    /** Runs the code on the event thread, rethrowing its failure. */
    static void edt(Runnable aRunnable) throws Throwable
    {
        try { SwingUtilities.invokeAndWait(aRunnable); }
        catch (InvocationTargetException e) { throw e.getCause(); }
    }

    /** Runs the pending binder and binding refreshes. */
    static void refresh()  { for (int i=0; i<3; i++) RMBinderManager.refreshBindersAndBindingsImmediately(); }

    /** Resets the owner's UI and runs the pending binder and binding refreshes. */
    static void reset(Object anOwner)  { Ribs.reset(anOwner); refresh(); }

    /** Returns the items of a list. */
    static List listItems(JList aList)
    {
        List items = new ArrayList();
        for (int i=0; i<aList.getModel().getSize(); i++) items.add(aList.getModel().getElementAt(i));
        return items;
    }

    /** Returns the descendant component with the given name or button text, or null. */
    static Component find(Container aParent, String aName)
    {
        for (Component child : aParent.getComponents()) {
            if (aName.equals(child.getName()) || child instanceof AbstractButton && aName.equals(((AbstractButton)child).getText()))
                return child;
            Component found = child instanceof Container? find((Container)child, aName) : null;
            if (found!=null) return found;
        }
        return null;
    }

    /**
     * Answers the next dialog as a user: on the event thread, runs the action on the dialog and presses the given
     * button; a dialog that fails is closed (as cancelled), so none stays open.
     */
    static void answer(Consumer<Container> anAction, String aButton)
    {
        new Thread(() -> {
            for (int i=0; i<200; i++) {
                for (Window window : Window.getWindows()) if (window instanceof JDialog && window.isShowing()) {
                    SwingUtilities.invokeLater(() -> {
                        try { anAction.accept(window); ((AbstractButton)find(window, aButton)).doClick(); }
                        finally { if (window.isShowing()) window.dispose(); }
                    });
                    return;
                }
                try { Thread.sleep(50); } catch (InterruptedException e) { return; }
            }
        }).start();
    }

    /** A DataBox added in the welcome panel is saved, read at the next start, and opens in a DataBox pane. */
    @Test public void welcomeAddAndOpen() throws Throwable
    {
        // The step after the connection panel: add a DataBox on the chosen database, select it, save the list
        RMDBoxWelcomePanel welcome = new RMDBoxWelcomePanel();
        RMDataBox box = newDataBox("db");
        welcome.addToList(box); welcome._list.setSelectedIndex(0); welcome.writeDataSources();
        RMDataBox read = new RMDBoxWelcomePanel()._dataBoxes.get(0);
        assertEquals(box.toXML(null, null).toString(), read.toXML(null, null).toString());

        // Open, as App does after the panel: a DataBox pane with the selected DataBoxes, its tree DataBox, Files, Datasets
        RMDataBoxPane pane = new RMDataBoxPane();
        for (RMDataBox dataBox : welcome.getSelectedDataBoxes()) pane.addDataBox(dataBox);
        edt(() -> {
            pane.showDataBox();
            TreeModel tree = pane.getUI().get("SiteTree", RMDataBoxPaneTree.class).getModel();
            RMDBoxSitePane site = (RMDBoxSitePane)tree.getChild(tree.getRoot(), 0);
            assertSame(box, site.getDataBox());
            assertSame(site, pane.getSelectedEntry());
            assertEquals("Files", ((RMDataBoxPane.Entry)tree.getChild(site, 0)).getEntryString());
            assertEquals("Datasets", ((RMDataBoxPane.Entry)tree.getChild(site, 1)).getEntryString());
            pane.getUI().getWindow().dispose();
        });
    }

    /**
     * The welcome panel adds a DataBox on the database named in the connection panel; the next panel shows it. The
     * password is not kept in the settings.
     */
    @Test public void connectionPanelServer() throws Throwable
    {
        RMDBoxWelcomePanel welcome = new RMDBoxWelcomePanel();
        String path = new File(_folder.getRoot(), "picked").getPath();
        answer(d -> { JTextField text = (JTextField)find(d, "DatabaseText"), pw = (JTextField)find(d, "PasswordText");
            text.setText(path); text.postActionEvent(); pw.setText("secret"); pw.postActionEvent(); }, "OK");
        edt(welcome::addDatabaseDataBox);
        DBServer server = welcome._dataBoxes.get(0).getDatabaseServer();
        assertTrue(server.isConnected());
        assertEquals(path, server.getDatabase(true).getName());
        assertTrue(new File(path).isDirectory());
        assertNull(RMPrefsUtils.prefs().get("LastPassword", null));

        // The next panel starts from the last connection's values
        Object shown[] = new Object[2];
        answer(d -> { shown[0] = ((JTextField)find(d, "DatabaseText")).getText();
            shown[1] = ((JList)find(d, "VendorList")).getSelectedValue(); }, "Cancel");
        edt(welcome::addDatabaseDataBox);
        assertEquals(path, shown[0]);
        assertEquals("Java DB", shown[1]);
        assertEquals(1, welcome._dataBoxes.size());
    }

    /** The site pane adds and removes a data source, and refuses to remove the root. */
    @Test public void siteDataSources() throws Throwable
    {
        RMDataBox box = newDataBox("db");
        RMDBoxSitePane site = new RMDataBoxPane().getSitePane(box);
        RMDataSource folder = new RMFileDataSource("folder", _folder.newFolder("folder").getPath());
        edt(() -> {
            RJPanel ui = site.getUI();

            // The step after the data source panel
            box.addDataSource(folder); box.refresh(); ui.getBinder("DataSourcesBinder").setSelectedObject(folder);
            reset(site);
            String root = box.getDataSource(0).getName();
            assertEquals(List.of(root, "folder"), listItems(ui.getList("DataSourcesList")));

            // Removing the root is refused before any confirm
            ui.getBinder("DataSourcesBinder").setSelectedObject(box.getDataSource(0));
            site.respondUI(ui.get("RemoveDataSourceMenuItem"));
            assertEquals(List.of(root, "folder"), listItems(ui.getList("DataSourcesList")));

            // The step after the confirm for the folder
            box.removeDataSource(folder); box.refresh(); reset(site);
            assertEquals(List.of(root), listItems(ui.getList("DataSourcesList")));
        });
    }

    /** An entity with a Number property is added, edited with a row and removed through the table editor. */
    @Test public void siteEntities() throws Throwable
    {
        RMDataBox box = newDataBox("db");
        RMDBoxSitePane site = new RMDataBoxPane().getSitePane(box);
        edt(() -> {
            RJPanel ui = site.getUI();
            ui.getBinder("DataSourcesBinder").setSelectedObject(box.getDataSource(0));

            // Add: name People, properties Name and Age (Number)
            answer(d -> { ((JTextField)find(d, "NameText")).setText("People");
                ((AbstractButton)find(d, "AddPropertyButton")).doClick();
                JTable props = (JTable)find(d, "PropertiesTable");
                props.setValueAt("Age", 1, 0); props.setValueAt(RMProperty.Type.Number, 1, 1); }, "OK");
            site.respondUI(ui.get("AddEntityButton"));
            RMEntity people = box.getEntity("People");
            assertSame(people, ui.getBinder("EntitiesBinder").getSelectedObject());
            assertEquals(RMProperty.NumberType.Double, newDataBox("db").getEntity("People").getProperty("Age").getNumberType());

            // Edit: a row Ann, 30
            answer(d -> { ((AbstractButton)find(d, "AddRowButton")).doClick();
                JTable rows = (JTable)find(d, "RowsTable"); rows.setValueAt("Ann", 0, 0); rows.setValueAt("30", 0, 1); }, "OK");
            site.respondUI(ui.get("EditEntityMenuItem"));
            RMEntity edited = box.getEntity("People");
            List<RMRow> rows = newDataBox("db").getRows(edited.getProperties(), null);
            assertEquals(1, rows.size());
            assertEquals(List.of("Ann", 30.0), List.of(rows.get(0).get("Name"), rows.get(0).get("Age")));

            // Remove: the step after the confirm
            box.deleteEntity(edited); box.refresh();
            assertNull(newDataBox("db").getEntity("People"));
        });
    }

    /**
     * Refresh shows files saved and tables made by another start; removing the DataBox drops its database and its
     * saved entry.
     */
    @Test public void refreshAndRemoveDataBox() throws Throwable
    {
        RMDataBox box = newDataBox("db");
        RMDBoxWelcomePanel welcome = new RMDBoxWelcomePanel();
        welcome.addToList(box); welcome.writeDataSources();
        RMDataBoxPane pane = new RMDataBoxPane(); pane.addDataBox(box);
        RMDBoxFilesPane files = pane.getSitePane(box).getFilesPane();
        edt(() -> {
            pane.getUI();
            saveFile(box, "/a.txt");
            assertEquals(1, files.getEntryChildCount());
            assertNull(box.getEntity("Pets"));
            RMDataBox other = newDataBox("db"); saveFile(other, "/b.txt");
            other.getDatabaseServer().executeUpdate("CREATE TABLE \"Pets\" (\"Name\" VARCHAR(20))");
            pane.respondUI(pane.getUI().get("RefreshDataBoxMenuItem"));
            assertEquals(2, files.getEntryChildCount());
            assertNotNull(box.getEntity("Pets"));

            // The step after the confirm of Remove (once the shown site pane has read the schema)
            reset(pane.getSitePane(box));
            box.delete(); pane.removeDataBox(box);
            welcome.removeDataBox(box); welcome.writeDataSources();
            assertEquals(0, pane.getDataBoxCount());
            pane.getUI().getWindow().dispose();
        });
        assertFalse(new File(_folder.getRoot(), "db").exists());
        assertEquals(0, new RMDBoxWelcomePanel()._dataBoxes.size());
    }
}
