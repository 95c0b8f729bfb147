package com.evnevex.databox;

import com.evnevex.editor.RMEditor;
import com.evnevex.viewer.RMViewerPane;

import java.awt.Component;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JTextField;
import javax.swing.TransferHandler;
import javax.swing.text.JTextComponent;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import static com.evnevex.databox.RMDataBoxStartTest.answer;
import static com.evnevex.databox.RMDataBoxStartTest.edt;
import static com.evnevex.databox.RMDataBoxStartTest.find;
import static org.junit.Assert.*;

/**
 * Files in the DataBox window: new, script, rename, duplicate, drop, remove; editing, XML and scripts of a report.
 */
public class RMDBoxFilePanesTest {

    @Rule public TemporaryFolder _folder = new TemporaryFolder();

    // The DataBox window pane and its files pane
    RMDataBoxPane _pane;
    RMDBoxFilesPane _files;

    /** A document of one page with a title. */
    static final String DOC = "<document width='400' height='300'><shapes><page width='400' height='300'><shapes>" +
        "<text x='10' y='10' width='200' height='20' text='Title'/></shapes></page></shapes></document>";

    /** Returns a new DataBox on the test database. */
    RMDataBox newDataBox()  { return RMDataBoxTest.newDataBox(_folder, "db"); }

    /** Saves /Doc.rpt and opens the window on the Files entry. */
    void open()
    {
        RMDataBox box = newDataBox();
        RMDBoxFile file = box.getFile("/Doc.rpt", true); file.setBytes(RMDataBoxTest.bytes(DOC)); file.save();
        _pane = new RMDataBoxPane(); _pane.addDataBox(box); _pane.getUI();
        _files = _pane.getSitePane(box).getFilesPane(); _pane.setSelectedEntry(_files);
    }

    /** Closes the window. */
    @After public void close() throws Throwable  { edt(() -> { if (_pane!=null) _pane.getUI().getWindow().dispose(); }); }

    /** Selects the file pane of the given path. */
    RMDBoxFilePane select(String aPath)
    {
        RMDBoxFilePane filePane = _files.getFilePane(_files.getDataBox().getFile(aPath));
        _pane.setSelectedEntry(filePane);
        return filePane;
    }

    /** Presses the named item of the window's menu bar. */
    void menu(String aName)
    {
        for (int i=0; i<_pane.getSelectedEntryPaneMenuBar().getMenuCount(); i++) {
            JMenu menu = _pane.getSelectedEntryPaneMenuBar().getMenu(i);
            for (Component item : menu.getMenuComponents()) if (aName.equals(item.getName())) { ((JMenuItem)item).doClick(); return; }
        }
        fail("No menu item " + aName);
    }

    /** Returns the path of the selected file pane. */
    String selectedPath()  { return _pane.getSelectedEntry(RMDBoxFilePane.class).getPath(); }

    /** Returns the texts of the document shown by the selected file pane's viewer. */
    List<String> shownTexts()
    {
        return RMDataBoxTest.getTexts(((RMViewerPane)_pane.getSelectedEntry(RMDBoxFilePane.class).getFilePane()).getDocument());
    }

    /** Changes the title as a user does in the editor: a click on it, a double click, a new text and Return. */
    static void editTitle(RMDBoxFilePane aFilePane, String aText)
    {
        RMEditor editor = ((RMDBoxEditorPane)aFilePane.getFilePane()).getEditor(); editor.setSize(400, 300);
        for (int count=1; count<=2; count++)
            editor.dispatchEvent(new MouseEvent(editor, MouseEvent.MOUSE_PRESSED, 0, 0, 20, 15, count, false, MouseEvent.BUTTON1));
        JTextField field = (JTextField)editor.getComponent(editor.getComponentCount()-1);
        field.setText(aText); field.postActionEvent();
    }

    /** New File from each template opens in Edit mode; New Script; rename, drop, duplicate and remove in the tree. */
    @Test(timeout=60000) public void files() throws Throwable
    {
        File dropped = _folder.newFile("notes.txt"), plain = _folder.newFile("v2notes"); Files.writeString(dropped.toPath(), "notes");
        edt(() -> {
            open(); RMDataBoxPaneTree tree = _pane._siteTree;
            tree.getTransferHandler().exportToClipboard(tree, new Clipboard("copy"), TransferHandler.COPY); // Files: nothing to copy

            // Rename in the tree (the extension is kept), as the tree's cell editor does
            select("/Doc.rpt"); tree.getModel().valueForPathChanged(tree.getSelectionPath(), "Renamed");
            assertEquals("/Renamed.rpt", selectedPath());
            assertNull(newDataBox().getFile("/Doc.rpt"));

            // A file dropped on the tree is saved in the selected file's directory and selected; a name taken gets a number
            tree.getTransferHandler().importData(tree, new Transferable() {
                public DataFlavor[] getTransferDataFlavors()  { return new DataFlavor[] { DataFlavor.javaFileListFlavor }; }
                public boolean isDataFlavorSupported(DataFlavor aFlavor)  { return aFlavor.equals(DataFlavor.javaFileListFlavor); }
                public Object getTransferData(DataFlavor aFlavor)  { return List.of(plain, plain, plain, dropped); }
            });
            assertNotNull(newDataBox().getFile("/v2notes-2"));
            assertEquals("/notes.txt", selectedPath());
            assertEquals("notes", new String(newDataBox().getFile("/notes.txt").getBytes()));

            // Duplicate, then Remove (answering Yes) from the tree's Actions menu
            select("/Renamed.rpt"); _pane.respondUI(_pane.getUI().get("DuplicateEntryMenuItem"));
            assertEquals("/Renamed-1.rpt", selectedPath());
            answer(d -> { }, "Yes"); _pane.respondUI(_pane.getUI().get("RemoveEntryMenuItem"));
            assertNull(newDataBox().getFile("/Renamed-1.rpt"));
            assertEquals(DOC, new String(newDataBox().getFile("/Renamed.rpt").getBytes()));

            // New File from each template (the first from the Files pane's button, then from the tree's Actions menu)
            _pane.setSelectedEntry(_files);
            for (int i=0; i<3; i++) { int index = i;
                answer(d -> { ((JList)find(d, "TemplateList")).setSelectedIndex(index);
                    ((JTextField)find(d, "NameText")).setText("New" + index); }, "OK");
                if (i==0) _files.respondUI(_files.getUI().get("NewFileButton")); else _pane.respondUI(_pane.getUI().get("NewFileMenuItem"));
                RMDBoxFilePane filePane = _pane.getSelectedEntry(RMDBoxFilePane.class);
                assertEquals("/New" + i + ".rpt", filePane.getPath());
                assertEquals(RMDBoxFilePane.FilePaneMode.Edit, filePane.getFilePaneMode());
                assertEquals(RMDataBoxTest.getTexts(new RMNewFilePanel()._documents[i]),
                    RMDataBoxTest.getTexts(((RMDBoxEditorPane)filePane.getFilePane()).getDocument()));
            }

            // New Script from the report's File menu: its .groovy sister opens in the script editor
            menu("NewScriptMenuItem");
            assertEquals("/New2.groovy", selectedPath());
            assertTrue(_pane.getSelectedEntry(RMDBoxFilePane.class).getFilePane() instanceof RMScriptEditorPane);
        });
    }

    /** An edit in the editor is written when switching to View; a saved edit shows in the reopened file; Save As. */
    @Test public void editReport() throws Throwable
    {
        edt(() -> {
            open(); RMDBoxFilePane filePane = select("/Doc.rpt");
            menu("EditFileMenuItem");
            editTitle(filePane, "Changed");
            filePane.respondUI(filePane.getUI().get("ViewButton"));
            assertEquals(List.of("Changed"), shownTexts());
            assertTrue(new String(filePane.getDataBoxFile().getBytes()).contains("Changed"));

            filePane.respondUI(filePane.getUI().get("EditButton"));
            editTitle(filePane, "Saved"); menu("SaveMenuItem");
            assertEquals(List.of("Saved"), RMDataBoxTest.getTexts(newDataBox().getFile("/Doc.rpt").getDocument()));

            // Save As... in the Edit menu writes the file of the entered path; the saved file stays as it was
            editTitle(filePane, "Copied");
            answer(d -> ((JTextField)find(d, "OptionPane.textField")).setText("/Copy.rpt"), "OK");
            menu("SaveAsMenuItem");
            assertEquals(List.of("Saved"), RMDataBoxTest.getTexts(newDataBox().getFile("/Doc.rpt").getDocument()));
            assertEquals(List.of("Copied"), RMDataBoxTest.getTexts(newDataBox().getFile("/Copy.rpt").getDocument()));
        });
    }

    /** The XML button shows the document's XML. */
    @Test public void xml() throws Throwable
    {
        edt(() -> {
            open(); RMDBoxFilePane filePane = select("/Doc.rpt");
            filePane.respondUI(filePane.getUI().get("XMLButton"));
            assertTrue(filePane.getUI().getButton("XMLButton").isSelected() && !filePane.getUI().getButton("ViewButton").isSelected());
            String xml = ((RMXMLViewer)filePane.getFilePane())._textArea.getText();
            assertTrue(xml, xml.startsWith("<?xml") && xml.contains("text=\"Title\""));
        });
    }

    /** A .groovy file opens in the script editor; each saved DocOwner script gives its .rpt sister's UI. */
    @Test public void script() throws Throwable
    {
        edt(() -> {
            open(); select("/Doc.rpt"); menu("NewScriptMenuItem");
            for (String title : new String[] { "Scripted", "Scripted again" }) {
                RMDBoxFilePane scriptPane = select("/Doc.groovy");
                scriptPane.respondUI(scriptPane.getUI().get("EditButton"));
                scriptPane.respondUI(scriptPane.getUI().get("ViewButton"));
                RMScriptEditorPane editor = (RMScriptEditorPane)scriptPane.getFilePane();
                ((JTextComponent)find(editor, "ScriptText")).setText("class Doc extends DocOwner { RMDocument createUI() {" +
                    " RMDocument doc = super.createUI(); doc.getPage(0).getChild(0).setText('" + title + "'); doc } }");
                ((AbstractButton)find(editor, "SaveButton")).doClick();
                assertNull(scriptPane.getDataBoxFile().getScriptError());

                RMDBoxFilePane reportPane = select("/Doc.rpt");
                ((AbstractButton)find(reportPane.getFilePane(), "Reload")).doClick();
                assertEquals(List.of(title), shownTexts());
            }
        });
    }

}
