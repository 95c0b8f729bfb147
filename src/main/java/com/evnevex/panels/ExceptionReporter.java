package com.evnevex.panels;

import com.evnevex.base.RMStringUtils;
import com.evnevex.swing.RibsEventQueue;

import java.awt.Dimension;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * The default handler of exceptions thrown in the UI: prints the exception and shows its stack trace in a dialog.
 */
public class ExceptionReporter implements RibsEventQueue.RibsExceptionHandler {

    /**
     * Prints the exception and shows it in an error dialog.
     */
    public void handleException(Throwable t)
    {
        t.printStackTrace();
        JTextArea textArea = new JTextArea(RMStringUtils.getStackTraceString(t));
        textArea.setEditable(false);
        JScrollPane scrollPane = new JScrollPane(textArea);
        scrollPane.setPreferredSize(new Dimension(600, 300));
        JOptionPane.showMessageDialog(null, scrollPane, "Exception: " + t, JOptionPane.ERROR_MESSAGE);
    }
}
