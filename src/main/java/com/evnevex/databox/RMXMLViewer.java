package com.evnevex.databox;

import com.evnevex.base.RMStringUtils;
import com.evnevex.swing.RJPanel;
import com.evnevex.swing.Ribs;

import java.awt.BorderLayout;
import java.awt.Font;

import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.ScrollPaneConstants;

/**
 * A simple XML viewer.
 *
 */
public class RMXMLViewer extends RJPanel {

    // The DataBox file
    RMDBoxFile _file;

    // A text area to show XML
    JTextArea _textArea = new JTextArea();

    // A scrollpane
    JScrollPane _scrollPane = new JScrollPane(_textArea);

    /**
     * Constructor.
     */
    public RMXMLViewer(RMDBoxFile aFile)
    {
        // Set file
        _file = aFile;

        // Set layout and add scrollpane
        setLayout(new BorderLayout()); add(_scrollPane);

        // Configure text area font
        _textArea.setFont(new Font("Arial", Font.PLAIN, 11));

        // Configure scrollpane to always show vertical scrollbar
        _scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);

        // Do reset
        Ribs.reset(this);
    }
    
    /**
     * Returns the DataBox file.
     */
    public RMDBoxFile getDataBoxFile() { return _file; }

    /**
     * Update UI panel from file: Sets the file XML in the text area.
     */
    public void resetUI()
    {
        // If file not set, just return
        if(getDataBoxFile()==null) return;

        // Get file xml string and set in text area
        byte bytes[] = getDataBoxFile().getDocument().getBytes();
        String xml = bytes!=null? RMStringUtils.getISOLatinString(bytes) : null;
        _textArea.setText(xml);
    }
}
