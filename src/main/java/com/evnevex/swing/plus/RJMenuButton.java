package com.evnevex.swing.plus;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;

/**
 * A button that shows a popup menu of named menu items. Menu items added to it as children go into the popup.
 */
public class RJMenuButton extends JButton {

    // The popup menu
    JPopupMenu  _popupMenu = new JPopupMenu();

    /**
     * Creates a new menu button that shows its popup menu below itself when pressed.
     */
    public RJMenuButton()
    {
        addActionListener(new ActionListener() { public void actionPerformed(ActionEvent e)
            { _popupMenu.show(RJMenuButton.this, 0, getHeight()); }});
    }
    
    /**
     * Returns the popup menu.
     */
    public JPopupMenu getPopupMenu()  { return _popupMenu; }
    
    /**
     * Override to put menu items and separators into the popup menu.
     */
    protected void addImpl(Component aChild, Object theConstraints, int anIndex)
    {
        if(aChild instanceof JMenuItem || aChild instanceof JSeparator) _popupMenu.add(aChild);
        else super.addImpl(aChild, theConstraints, anIndex);
    }
}
