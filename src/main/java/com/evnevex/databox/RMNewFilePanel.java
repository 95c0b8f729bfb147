package com.evnevex.databox;

import com.evnevex.shape.RMDocument;
import com.evnevex.swing.RJPanel;
import com.evnevex.swing.RMIconUtils;
import com.evnevex.swing.RMShapeIcon;
import com.evnevex.swing.Ribs;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;

import javax.swing.AbstractListModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.Icon;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

/**
 * A class to manage Swing UI for selecting a new empty document.
 */
public class RMNewFilePanel {
    
    // Document names
    String           _documentNames[] = { "Standard Form", "Gradient Form", "Standard Report" };
    
    // Documents
    RMDocument       _documents[] = new RMDocument[_documentNames.length];
    
    // Document icons
    Icon             _icons[] = new Icon[_documentNames.length];
    
    // The UI panel
    RJPanel          _ui;
    
    // The list of templates
    JList            _templateList;
    
/** 
 * Constructor.
 */
public RMNewFilePanel()
{
    // Create documents
    _documents = new RMDocument[_documentNames.length];
    // The document and icon arrays are index-aligned with _documentNames, and each template is
    // loaded from "<name>.rpt" beside this class.
    for(int i=0;i<_documentNames.length;i++) {
        _documents[i] = new RMDocument(getClass().getResourceAsStream("RMNewFilePanel.ribs/" + _documentNames[i] + ".rpt"));
        _icons[i] = new RMShapeIcon(_documents[i], 160, 120);
        // The 160x120 preview is wrapped in a 170x130 light-gray border, which leaves a 5-pixel
        // margin on each side.
        _icons[i] = new RMIconUtils.BorderIcon(Color.LIGHT_GRAY, _icons[i], 170, 130);
    }
}

/**
 * Runs the template panel.
 */
public RMDocument runPanel(Component aComponent)
{
    // Show dialog panel
    int option = JOptionPane.showOptionDialog(aComponent, getUI(), "Add New Document Panel",
        JOptionPane.DEFAULT_OPTION, JOptionPane.PLAIN_MESSAGE, null, new String[]{"OK", "Cancel"}, "OK");
    // A return of -1 means the dialog was closed and 1 means Cancel.
    if(option==JOptionPane.CLOSED_OPTION || option==1) return null; // Or return null if cancelled
    
    // Get selected document (the first, the default choice, if the user deselected it), set name and return
    RMDocument document = _documents[Math.max(_templateList.getSelectedIndex(), 0)].cloneDeep();
    document.setFilename(_ui.getStringValue("NameText"));
    return document;
}

/**
 * Returns the UI panel.
 */
public RJPanel getUI()
{
    //If already set, just return
    if(_ui!=null) return _ui;
    
    // Create panel from RIBS file
    _ui = Ribs.getSwing(this);
    // The preferred size is fixed to the size the panel was loaded with.
    _ui.setPreferredSize(_ui.getSize());
    
    // Set some initial UI values
    _ui.setValue("NameText", "Untitled");
    
    // Configure TemplateList
    _templateList = _ui.getList("TemplateList");
    _templateList.setModel(new AbstractListModel() {
            public int getSize() { return _documentNames.length; }
            // List elements are plain indices, and the renderer uses its index to look up the name
            // and icon.
            public Object getElementAt(int i)  { return i; }
        });
    _templateList.setCellRenderer(new DefaultListCellRenderer() {
         public Component getListCellRendererComponent(JList aList, Object aValue, int anIndex,
                boolean isSelected, boolean cellHasFocus) {
            super.getListCellRendererComponent(aList, aValue, anIndex, isSelected, cellHasFocus);
            
            setIcon(_icons[anIndex]);
            setText(_documentNames[anIndex]);
            setHorizontalAlignment(SwingConstants.CENTER);
            setVerticalAlignment(SwingConstants.CENTER);
            
            setHorizontalTextPosition(SwingConstants.CENTER);
            setVerticalTextPosition(SwingConstants.BOTTOM);
            
            setSize(getPreferredSize());
            return this;
        }
    });
    // The first template starts selected, so runPanel() has a valid index for the default choice.
    _templateList.setSelectedIndex(0);
    
    // Add hierarchy listener to the UI to select the text in NameText field when shown
    _ui.addHierarchyListener(new HierarchyListener() {
        // Selection is deferred until the hierarchy change has been handled, and it runs again on
        // every later hierarchy change.
        public void hierarchyChanged(HierarchyEvent e) { SwingUtilities.invokeLater(new Runnable() { public void run() {
            _ui.getTextField("NameText").selectAll(); _ui.getTextField("NameText").requestFocus(); } }); }
    });
    
    // Return
    return _ui;
}
    
}
