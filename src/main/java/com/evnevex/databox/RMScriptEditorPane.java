package com.evnevex.databox;

import com.evnevex.swing.RJPanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Font;
import java.nio.charset.StandardCharsets;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * A text editor pane for a DataBox file that is not a report (scripts, HTML, JNLP...), with a Save action that writes
 * the text back to the file and shows the script error, if any.
 */
public class RMScriptEditorPane extends RJPanel {

    // The file being edited
    RMDBoxFile          _file;

    // The text area, the script error area and its scroll pane
    JTextArea           _textArea = new JTextArea(), _errorArea = new JTextArea(4, 40);
    JScrollPane         _errorPane = new JScrollPane(_errorArea);

    /**
     * Creates a script editor pane for given file (shown by given file pane, which it needs nothing from).
     */
    public RMScriptEditorPane(RMDBoxFile aFile, RMDBoxFilePane aFilePane)
    {
        super(new BorderLayout());
        _file = aFile;

        // Text area with file text
        byte bytes[] = aFile.getBytes();
        _textArea.setText(bytes!=null? new String(bytes, StandardCharsets.UTF_8) : "");
        _textArea.setFont(new Font(Font.MONOSPACED, Font.PLAIN, 12)); _textArea.setTabSize(4);
        _textArea.setCaretPosition(0); _textArea.setName("ScriptText");
        add(new JScrollPane(_textArea), BorderLayout.CENTER);

        // Save button
        JButton saveButton = new JButton("Save"); saveButton.setName("SaveButton");
        saveButton.addActionListener(e -> save());
        JPanel toolBar = new JPanel(new FlowLayout(FlowLayout.LEFT)); toolBar.add(saveButton);
        add(toolBar, BorderLayout.NORTH);

        // Script error area
        _errorArea.setEditable(false); _errorArea.setForeground(Color.red);
        add(_errorPane, BorderLayout.SOUTH);
        showScriptError();
    }

    /**
     * Writes the text to the file and saves it; a script is parsed again to show its error.
     */
    void save()
    {
        _file.setBytes(_textArea.getText().getBytes(StandardCharsets.UTF_8));
        _file.save();
        if(_file.getScriptFile()==_file) _file.getScriptClass();
        showScriptError();
    }

    /**
     * Shows the file's script error, or hides the error area when there is none.
     */
    void showScriptError()
    {
        String error = _file.getScriptError();
        _errorArea.setText(error!=null? error : "");
        _errorPane.setVisible(error!=null);
        revalidate();
    }

}
