package com.evnevex.swing.helpers;

import com.evnevex.archiver.RXArchiver;
import com.evnevex.archiver.RXElement;
import com.evnevex.swing.RMSwingUtils;
import com.evnevex.swing.Ribs;

import java.awt.Color;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JPasswordField;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.border.Border;
import javax.swing.text.JTextComponent;

/**
 * Ribs Helper for JTextComponent(s).
 */
public class JTextComponentHpr extends JComponentHpr {

    /**
     * Override to set default action and wrapping behavior.
     */
    public void initInstance(Object anObj)
    {
        // Do normal version
        super.initInstance(anObj); JTextComponent text = (JTextComponent)anObj;
        
        // Set fireAction by default on focus lost
        setSendActionOnFocusLost(text, true);
        
        // Set SendActionOnReturn by default for text field
        if(text instanceof JTextField) setSendActionOnReturn((JTextField)text, true);
    
        // If JTextArea, set LineWrap/WrapStyleWord
        if(text instanceof JTextArea) { JTextArea textArea = (JTextArea)text;
            textArea.setLineWrap(true);
            textArea.setWrapStyleWord(true);
        }
    }
    
    /**
     * Returns whether text field sends action on return.
     */
    public boolean getSendActionOnReturn(JTextComponent aText)
    {
        if(aText.getClientProperty("RibsSendActionOnReturn")==Boolean.TRUE) return true;
        return false;
    }
    
    /**
     * Sets whether text field sends action on return.
     */
    public void setSendActionOnReturn(JTextField aText, boolean aValue)
    {
        // If value already set, just return
        if(aValue==getSendActionOnReturn(aText) && aText.getClientProperty("RibsSendActionOnReturn")!=null) return;
        
        // Set Ribs property
        aText.putClientProperty("RibsSendActionOnReturn", aValue? Boolean.TRUE : Boolean.FALSE);
        
        // Enable/disable action
        if(aValue) aText.addActionListener(getActionListener());
        else aText.removeActionListener(getActionListener());
    }

    /**
     * Returns whether text component sends action on enter key.
     */
    public boolean getSendActionOnEnter(JComponent aText)
    {
        if(aText.getClientProperty("RibsSendActionOnEnter")==Boolean.TRUE) return true;
        return false;
    }
    
    /**
     * Sets whether text field sends action on enter key event.
     */
    public void setSendActionOnEnter(JComponent aComponent, boolean aValue)
    {
        // If value already set, just return
        if(aValue==getSendActionOnEnter(aComponent)) return;
        
        // Set Ribs property
        aComponent.putClientProperty("RibsSendActionOnEnter", aValue? Boolean.TRUE : null);
        
        // Get InputMap key for enter key in given component
        InputMap imap = aComponent.getInputMap();
        KeyStroke enter = KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0);
        Object key = imap.get(enter);
        
        // Add/remove action for enter key
        if(aValue)
            aComponent.getActionMap().put(key, new AbstractAction("EnterAction") {
                public void actionPerformed(ActionEvent e)  {
                    JComponent c = (JComponent)e.getSource();
                    Ribs.getHelper(c).sendAspectChange(c, "Text", null);
                }});
        else aComponent.getActionMap().remove(key);
    }
    
    /**
     * Returns whether text component sends action on drop.
     */
    public boolean getSendActionOnDropString(JTextComponent aText)
    {
        if(aText.getClientProperty("RibsSendActionOnDropString")==Boolean.TRUE) return true;
        return false;
    }
    
    /**
     * Sets whether text component sends action on drop.
     */
    public void setSendActionOnDropString(JTextComponent aText, boolean aValue)
    {
        // If value already set, just return
        if(aValue==getSendActionOnDropString(aText)) return;
        
        // Set Ribs property
        aText.putClientProperty("RibsSendActionOnDropString", aValue? Boolean.TRUE : null);
        
        // If setting SendActionOnDropString (else put back Swing's own drop target)
        if(aValue) new DropListener(aText);
        else { aText.setDropTarget(null); aText.setTransferHandler(aText.getTransferHandler()); }
    }
    
    /**
     * Accept Text aspect for JTextComponent.
     */
    protected void getAspects(Object anObj, List <String> aList)
    {
        aList.add("Text");
        super.getAspects(anObj, aList);
    }

    /**
     * Override to map aspect Value to Text.
     */
    public String getAspectMapped(Object anObj, String anAspect)
    {
        if(anAspect.equals("Value")) return "Text";
        return super.getAspectMapped(anObj, anAspect);
    }
    
    /**
     * Override to archive text component properties.
     */
    public RXElement toXMLSwing(JComponent aComponent, RXArchiver anArchiver, Object anOwner)
    {        
        // Do normal version
        RXElement e = super.toXMLSwing(aComponent, anArchiver, anOwner);
        
        // Add text field node name
        if(aComponent instanceof JPasswordField)
            e.setName("jpasswordfield");
        else if(aComponent instanceof JTextField)
            e.setName("jtextfield");
        else e.setName("jtextarea");
        
        JTextComponent text = (JTextComponent)aComponent;
        
        // Archive Text (if not empty)
        if(text.getText()!=null && text.getText().length()>0) e.add("text", text.getText());
        
        // Archive Editable
        if(!text.isEditable()) e.add("editable", false);
        
        // Archive HorizontalAlignment, ActionOnReturn
        if(text instanceof JTextField) { JTextField tf = (JTextField)text;
            if(tf.getHorizontalAlignment()!=JTextField.LEFT) e.add("align", RMSwingUtils.getHorizontalAlignmentString(tf));
            if(!getSendActionOnReturn(text))  e.add("return", false);
        }
        
        // Archive FireActionOnFocusLost
        if(!getSendActionOnFocusLost(text)) e.add("focus", false);
        
        // Archive SendActionOnDropString
        if(getSendActionOnDropString(text)) e.add("dnd", true);
        
        // Return XML
        return e;
    }

    /**
     * Reads a text component from an XML archival.
     */
    public JComponent fromXMLSwing(JComponent aComponent, RXArchiver anArchiver, RXElement anElement, Object anOwner)
    {
        // Do normal version
        JComponent component = super.fromXMLSwing(aComponent, anArchiver, anElement, anOwner);
        JTextComponent text = (JTextComponent)component;
        
        // Unarchive Text
        text.setText(anElement.getAttributeValue("text", anElement.getAttributeValue("value", anElement.getValue())));
        
        // Unarchive Editable
        if(anElement.getAttribute("editable")!=null)
            text.setEditable(anElement.getAttributeBoolValue("editable", true));
        
        // Unarchive HorizontalAlignment, ActionOnReturn
        if(text instanceof JTextField) { JTextField tf = (JTextField)text;
            RMSwingUtils.setHorizontalAlignmentString(tf, anElement.getAttributeValue("align", "left"));
            setSendActionOnReturn(tf, anElement.getAttributeBoolValue("return", true));
        }
        
        // Unarchive FireActionOnFocusLost (default true)
        setSendActionOnFocusLost(text, anElement.getAttributeBoolValue("focus", true));
        
        // Unarchive SendActionOnDropString (default false)
        setSendActionOnDropString(text, anElement.getAttributeBoolValue("dnd", false));
        
        // Return component
        return component;  
    }
    
    /**
     * A class to receive drop events.
     */
    private static class DropListener implements DropTargetListener {
        
        // The text component
        JTextComponent _text;
        
        // The previous border of the text component
        Border _border;
        
        /** Creates a new DropListener for the given text component. */
        public DropListener(JTextComponent aText)
        {
            _text = aText;
            new DropTarget(aText, DnDConstants.ACTION_COPY_OR_MOVE, this);
        }

        /** 
         * Do nothing 
         */
        public void dragOver(DropTargetDragEvent e) { }

        /**
         * Does nothing.
         */
        public void dropActionChanged(DropTargetDragEvent e) { }

        /**
         * Store previous border and show drop border.
         */
        public void dragEnter(DropTargetDragEvent e)
        {
            // Accept drag over
            e.acceptDrag(DnDConstants.ACTION_COPY_OR_MOVE);
            
            // Let drop component show an indicator that it will receive a drop if we are over it.
            _border = _text.getBorder();
            Border border = BorderFactory.createLineBorder(Color.blue, 2);
            _text.setBorder(border);
        }

        /**
         * Restores the border that was in place at the start of the drag.
         */
        public void dragExit(DropTargetEvent e)  { _text.setBorder(_border);  }

        /**
         * Handle drop.
         */
        public void drop(DropTargetDropEvent e)
        {
            try {
                
                // Make sure the drop data is a string
                if(e.isDataFlavorSupported(DataFlavor.stringFlavor)) {
                
                    // Allow the drop
                    e.acceptDrop(DnDConstants.ACTION_COPY_OR_MOVE);
                    
                    // Do the actual drop
                    Transferable tr = e.getTransferable();
                    String dropString = (String)tr.getTransferData(DataFlavor.stringFlavor);
                    if(dropString!=null) {
                        
                        // Replace text
                        if(e.getDropAction() == DnDConstants.ACTION_MOVE)
                            _text.setText(dropString);
                        
                        // Otherwise, append text
                        else
                            _text.setText(_text.getText() + dropString);
                            
                        // Fire action
                        Ribs.getHelper(_text).sendAspectChange(_text, "Text", null);
                    }
                    e.dropComplete(true);
                } 
                
                // Otherwise reject drop
                else e.rejectDrop();
            }
                
            // Catch exceptions
            catch(Exception ex) { ex.printStackTrace(); e.dropComplete(false);  }
            
            // Restore original border
            _text.setBorder(_border);
        }
    };

}
