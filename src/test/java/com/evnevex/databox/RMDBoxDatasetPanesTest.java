package com.evnevex.databox;

import com.evnevex.database.DBSQLConsole;
import com.evnevex.datasource.RMEntity;
import com.evnevex.datasource.RMProperty;
import com.evnevex.datasource.RMRow;
import com.evnevex.swing.RJPanel;

import java.awt.Component;
import java.awt.Container;
import java.awt.datatransfer.Clipboard;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JList;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.TransferHandler;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import static org.junit.Assert.*;
import static com.evnevex.databox.RMDataBoxStartTest.find;
import static com.evnevex.databox.RMDataBoxStartTest.refresh;
import static com.evnevex.databox.RMDataBoxStartTest.edt;
import static com.evnevex.databox.RMDataBoxStartTest.answer;

/**
 * The Datasets screens of the DataBox window on a Java DB database in a temporary folder: the datasets in the tree,
 * a dataset pane and the SQL console.
 */
public class RMDBoxDatasetPanesTest {

    @Rule public TemporaryFolder _folder = new TemporaryFolder();

    // The DataBox window pane
    RMDataBoxPane _pane;

    /** Returns a new DataBox on the test database. */
    RMDataBox newDataBox()  { return RMDataBoxTest.newDataBox(_folder, "db"); }

    /** Opens the window on the given DataBox, with its site pane selected, and returns its site pane. */
    RMDBoxSitePane open(RMDataBox aDataBox)
    {
        _pane = new RMDataBoxPane(); _pane.addDataBox(aDataBox); _pane.getUI();
        RMDBoxSitePane sitePane = _pane.getSitePane(aDataBox);
        _pane.setSelectedEntry(sitePane);
        return sitePane;
    }

    /** Closes the window. */
    @After public void close() throws Throwable  { edt(() -> { if (_pane!=null) _pane.getUI().getWindow().dispose(); }); }

    /**
     * An entity dragged to the tree makes a dataset; it is renamed in the tree, duplicated and removed. With no
     * entity yet, New Dataset from an existing entity only says so.
     */
    @Test public void datasets() throws Throwable
    {
        edt(() -> {
            RMDataBox box = newDataBox();
            RMDBoxSitePane sitePane = open(box); RMDBoxQueryPanes queries = sitePane.getQueriesPane();
            answer(d -> { ((AbstractButton)find(d, "From Existing Entity")).doClick();
                SwingUtilities.invokeLater(() -> answer(m -> { }, "OK")); }, "OK");
            queries.respondUI(queries.getUI().get("NewDatasetMenuItem"));
            assertEquals(List.of(), names(newDataBox()));
            RMDataBoxTest.addPeople(box); box.refresh(); refresh();

            // Drag People from the site pane's entities list to the tree
            JList list = sitePane.getUI().getList("EntitiesList"); list.setSelectedValue(box.getEntity("People"), false);
            Clipboard drag = new Clipboard("drag");
            list.getTransferHandler().exportToClipboard(list, drag, TransferHandler.COPY);
            _pane._siteTree.getTransferHandler().importData(_pane._siteTree, drag.getContents(null));
            RMDBoxQueryPane queryPane = _pane.getSelectedEntry(RMDBoxQueryPane.class);
            assertEquals("People", queryPane.getQuery().getName());
            assertEquals(3, queryPane.getRecordCount());
            assertSame(sitePane.getQueriesPane().getUI().getWindowMenuBar(), _pane.getUI().getWindowMenuBar());

            // Rename in the tree, then duplicate through the menu item
            _pane._siteTree.getModel().valueForPathChanged(_pane._siteTree.getSelectionPath(), "Friends");
            ((AbstractButton)_pane.getUI().get("DuplicateEntryMenuItem")).doClick();
            assertEquals(List.of("Friends", "Friends-1"), names(newDataBox()));
            assertEquals("Friends-1", _pane.getSelectedEntry(RMDBoxQueryPane.class).getName());

            // Remove (the step after the pane's confirmation): the previous dataset is selected
            RMDBoxQueryPanes queriesPane = sitePane.getQueriesPane();
            box.deleteFile(box.getQuery("Friends-1").getQueryInfoFile()); box.refresh();
            _pane.setSelectedEntry(queriesPane.getChildPanes().get(0));
            assertEquals(List.of("Friends"), names(newDataBox()));
            assertEquals(1, _pane._siteTree.getModel().getChildCount(queriesPane));
        });
    }

    /** Rows in the table and fields, record moves, add/edit/remove saved in the database, a relation tab,
     * a parameter, a condition and Save. */
    @Test public void datasetPane() throws Throwable
    {
        edt(() -> {
            RMDataBox box = newDataBox(); RMEntity people = RMDataBoxTest.addPeople(box);
            RMDBoxQuery query = new RMDBoxQuery("Friends"); query.setEntity(people);
            box.addQuery(query); query.saveQueryInfoFile();
            RMDBoxSitePane sitePane = open(box);
            RMDBoxQueryPane queryPane = sitePane.getQueriesPane().getQueryPane(box.getQuery("Friends"));
            _pane.setSelectedEntry(queryPane); refresh();
            RJPanel ui = queryPane.getUI();

            // The table and the Attributes tab show the rows; the record text counts them from the start
            assertEquals("1 of 3", ui.getTextField("RecordText").getText());
            assertEquals("Bob", ui.getTable("Table").getValueAt(1, 0));
            JTextField name = field(ui, 0);
            assertEquals("Ann", name.getText());
            click(ui, "RecordForwardAllButton"); click(ui, "RecordBackButton");
            assertEquals("2 of 3", ui.getTextField("RecordText").getText());
            assertEquals("Bob", name.getText());
            ui.getTextField("RecordText").setText("1"); ui.getTextField("RecordText").postActionEvent(); refresh();
            assertEquals("Ann", name.getText());

            // Remove the record (the step after the confirmation), edit the next one, add a record and fill it
            query.getRowBinder().removeObject(); refresh();
            name.setText("Bobby"); name.postActionEvent();
            click(ui, "AddRecordButton");
            name.setText("Dee"); name.postActionEvent();
            box.saveRowsImmediately();
            assertEquals(List.of("Bobby", "Cy", "Dee"), values(newDataBox().getRows(people.getProperties(), null)));

            // A to-many relation, kept by an edit in the table editor, gets a tab
            RMEntity pets = new RMEntity("Pets"); pets.addProperty(new RMProperty("Name", RMProperty.Type.String));
            box.createEntity(pets);
            RMProperty relation = new RMProperty("Pets", RMProperty.Type.Relation); relation.setRelation("Pets", true);
            RMEntity owners = new RMEntity("Owners"); owners.addProperty(new RMProperty("Name", RMProperty.Type.String));
            owners.addProperty(relation); owners = box.createEntity(owners);
            answer(d -> {}, "OK"); RMDataBoxPaneUtils.showEntityEditor(box, owners); owners = box.getEntity("Owners");
            RMDBoxQuery ownersQuery = new RMDBoxQuery("Owners"); ownersQuery.setEntity(owners); box.addQuery(ownersQuery);
            JTabbedPane tabs = sitePane.getQueriesPane().getQueryPane(ownersQuery).getUI().getTabbedPane("TabPane");
            assertEquals("Pets", tabs.getTitleAt(1));

            // Add a parameter, set a condition (the rows narrow) and save the .qry
            click(ui, "AddParameterButton");
            RMQueryBuilderPane builder = (RMQueryBuilderPane)ui.get("QueryBuilderPane");
            ((JTextField)find(builder, "ValueText")).setText("Cy"); ((AbstractButton)find(builder, "ApplyButton")).doClick();
            refresh();
            assertEquals(1, queryPane.getRecordCount());
            click(ui, "SaveButton");
            RMDBoxQuery saved = newDataBox().getQuery("Friends");
            assertEquals("Untitled", saved.getParameters().get(0).getName());
            assertEquals(List.of("Cy"), values(saved.getRows()));
        });
    }

    /** A SELECT typed in the Datasets pane's console prints its rows; a bad statement prints the error. */
    @Test public void console() throws Throwable
    {
        edt(() -> {
            RMDataBox box = newDataBox(); RMDataBoxTest.addPeople(box);
            RMDBoxQueryPanes queriesPane = open(box).getQueriesPane();
            _pane.setSelectedEntry(queriesPane);
            DBSQLConsole console = (DBSQLConsole)queriesPane.getUI().get("ConsoleText");
            console.setText(console.getText() + "SELECT \"Name\" FROM \"People\" WHERE \"Name\"<>'Bob'"); console.processEnterAction();
            assertTrue(console.getText(), console.getText().endsWith("\nName\t\n\nAnn\t\nCy\t\n\nsql> "));
            console.setText(console.getText() + "SELECT * FROM Nowhere"); console.processEnterAction();
            assertTrue(console.getText(), console.getText().endsWith("SELECT * FROM Nowhere\n" +
                "java.sql.SQLSyntaxErrorException: Table/View 'NOWHERE' does not exist.\nsql> "));
        });
    }

    /** Returns the dataset names a DataBox holds. */
    static List<String> names(RMDataBox aDataBox)
    {
        List<String> names = new ArrayList();
        for (RMDBoxQuery query : aDataBox.getQueries()) names.add(query.getName());
        names.sort(null);
        return names;
    }

    /** Returns the Name values of rows. */
    static List<Object> values(List<RMRow> theRows)
    {
        List<Object> values = new ArrayList();
        for (RMRow row : theRows) values.add(row.get("Name"));
        return values;
    }

    /** Returns the text field at given index in the Attributes tab. */
    static JTextField field(RJPanel aUI, int anIndex)
    {
        Container tab = (Container)aUI.getTabbedPane("TabPane").getComponentAt(0);
        List<JTextField> fields = new ArrayList();
        for (Component c : tab.getComponents()) if (c instanceof JTextField) fields.add((JTextField)c);
        return fields.get(anIndex);
    }

    /** Clicks the named button and runs the refreshes that follow. */
    static void click(RJPanel aUI, String aName)  { aUI.getButton(aName).doClick(); refresh(); }



}
