package com.evnevex.swing.shape;

import com.evnevex.swing.RJPanel;

import javax.swing.JComponent;

/**
 * A shape wrapping an RJPanel: only the panel's background and border are painted, its contents are shapes.
 */
public class RJPanelShape extends JComponentShape {

    /**
     * Creates a shape with a new RJPanel.
     */
    public RJPanelShape()  { this(new RJPanel()); }

    /**
     * Creates a shape for the given panel.
     */
    public RJPanelShape(JComponent aPanel)  { super(aPanel); }

}
