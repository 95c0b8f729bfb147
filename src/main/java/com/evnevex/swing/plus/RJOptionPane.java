package com.evnevex.swing.plus;

import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

/**
 * A simple form dialog: labelled radio buttons, text fields and combo boxes, answered as a map of label to value.
 */
public class RJOptionPane {

    // The dialog title
    String  _title;
    
    // The input components, by key (in the order added)
    Map<String,JComponent>  _inputs = new LinkedHashMap<String,JComponent>();

    /**
     * Creates a new option pane with the given title.
     */
    public RJOptionPane(String aTitle)  { _title = aTitle; }
    
    /**
     * Adds a row of radio buttons for the given options, with the given one selected.
     */
    public void addRadioButtons(String aKey, String theOptions[], String aSelected)
    {
        JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT, 5, 0));
        ButtonGroup group = new ButtonGroup();
        for(String option : theOptions) {
            JRadioButton button = new JRadioButton(option, option.equals(aSelected));
            group.add(button); panel.add(button); }
        _inputs.put(aKey, panel);
    }
    
    /**
     * Adds a text field with the given default text.
     */
    public void addTextField(String aKey, String aDefault)  { _inputs.put(aKey, new JTextField(aDefault, 20)); }
    
    /**
     * Adds a combo box of the given items, with the given one selected.
     */
    public void addComboBox(String aKey, String theItems[], String aSelected)
    {
        JComboBox<String> comboBox = new JComboBox<String>(theItems);
        comboBox.setSelectedItem(aSelected);
        _inputs.put(aKey, comboBox);
    }
    
    /**
     * Shows the dialog and returns the answers by key, or null if cancelled.
     */
    public Map<String,String> showOptionPane(Component aParent)
    {
        // Build form panel: one row of label and input per key
        JPanel panel = new JPanel(new GridBagLayout());
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.insets = new Insets(4, 4, 4, 4); gbc.anchor = GridBagConstraints.WEST; gbc.gridy = 0;
        for(Map.Entry<String,JComponent> entry : _inputs.entrySet()) {
            gbc.gridx = 0; panel.add(new JLabel(entry.getKey() + ":"), gbc);
            gbc.gridx = 1; panel.add(entry.getValue(), gbc); gbc.gridy++; }
        
        // Show dialog and return null if cancelled
        int option = JOptionPane.showConfirmDialog(aParent, panel, _title, JOptionPane.OK_CANCEL_OPTION,
            JOptionPane.PLAIN_MESSAGE);
        if(option!=JOptionPane.OK_OPTION) return null;
        
        // Collect answers
        Map<String,String> answers = new LinkedHashMap<String,String>();
        for(Map.Entry<String,JComponent> entry : _inputs.entrySet())
            answers.put(entry.getKey(), getValue(entry.getValue()));
        return answers;
    }
    
    /** Returns the answer of an input component. */
    private String getValue(JComponent anInput)
    {
        if(anInput instanceof JTextField) return ((JTextField)anInput).getText();
        if(anInput instanceof JComboBox) return (String)((JComboBox)anInput).getSelectedItem();
        for(Component child : anInput.getComponents())
            if(((AbstractButton)child).isSelected()) return ((AbstractButton)child).getText();
        return null;
    }
}
