package com.evnevex.editor;

import com.evnevex.shape.RMDocument;
import com.evnevex.shape.RMDocumentTest;

import java.awt.Component;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.nio.charset.StandardCharsets;

import javax.swing.JTextField;

import org.junit.Test;

import static org.junit.Assert.*;

/**
 * The editor stand-in editing a text in place.
 */
public class RMEditorTest {

    /** A double click on a text edits it in place; the edit is recorded as an undo and is in the saved bytes. */
    @Test public void editText()
    {
        RMEditorPane pane = new RMEditorPane(RMDocumentTest.newDocument());
        RMEditor editor = pane.getEditor(); editor.setSize(400, 300);
        assertFalse(editor.getUndoer().hasUndos());
        for (int clicks=1; clicks<=2; clicks++)
            editor.dispatchEvent(new MouseEvent(editor, MouseEvent.MOUSE_PRESSED, 0, InputEvent.BUTTON1_DOWN_MASK, 20, 15,
                clicks, false, MouseEvent.BUTTON1));
        JTextField field = null;
        for (Component c : editor.getComponents()) if (c instanceof JTextField) field = (JTextField)c;
        assertEquals("People", field.getText());
        field.setText("Customers"); field.postActionEvent();

        RMDocument doc = pane.getDocument();
        assertTrue(editor.getUndoer().hasUndos());
        String xml = new String(doc.getBytes(), StandardCharsets.UTF_8);
        assertTrue(xml.contains("text=\"Customers\"") && !xml.contains("text=\"People\""));
    }

}
