package com.evnevex.swing.shape;

import javax.swing.JComponent;

/**
 * This RMShape subclass represents a Swing JTextArea.
 */
public class JTextAreaShape extends JTextComponentShape {
    
    /**
     * Creates a new JTextAreaShape with default JTextArea.
     */
    public JTextAreaShape()  { }
    
    /**
     * Creates a new JTextAreaShape with given JTextArea.
     */
    public JTextAreaShape(JComponent aTextArea)  { super(aTextArea); }
}
