package com.evnevex.databox;

import com.evnevex.base.RMActivityManager;
import com.evnevex.base.RMClassUtils;
import com.evnevex.base.RMListUtils;
import com.evnevex.base.RMObject;
import com.evnevex.base.RMStringUtils;
import com.evnevex.binder.RMBinder;
import com.evnevex.swing.RJPanel;
import com.evnevex.swing.Ribs;
import com.evnevex.swing.helpers.JTreeHpr;
import com.evnevex.swing.plus.RMActivityPanel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreePath;

/**
 * This class provides a hierarchical pane to select and edit the entries of databoxes.
 */
public class RMDataBoxPane extends RMObject implements PropertyChangeListener {
    
    // The databoxes
    List <RMDataBox>          _dataBoxes = new ArrayList();
    
    // The selected entry
    Entry                     _selectedEntry;
    
    // The UI
    RJPanel                   _ui;
    
    // The SiteTree
    RMDataBoxPaneTree         _siteTree;
    
    // The client pane
    RJPanel                   _entryPaneFrame;
    
    // A map of site panes for databoxes
    Map <RMDataBox,RMDBoxSitePane>  _sitePanes = new HashMap();

    /**
     * Returns the number of databoxes in this databox pane.
     */
    public int getDataBoxCount()
    {
        return getDataBoxes().size();
    }
    
    /**
     * Returns the databox at given index.
     */
    public RMDataBox getDataBox(int anIndex)
    {
        return getDataBoxes().get(anIndex);
    }
    
    /**
     * Returns the list of databoxes in this databox pane.
     */
    public List <RMDataBox> getDataBoxes()  { return _dataBoxes; }
    
    /**
     * Adds a databox to this databox pane.
     */
    public void addDataBox(RMDataBox aDataBox)
    {
        addDataBox(aDataBox, getDataBoxCount());
    }
    
    /**
     * Adds a databox to this databox pane.
     */
    public void addDataBox(RMDataBox aDataBox, int anIndex)
    {
        // An invalid index throws here, before the listener is added.
        getDataBoxes().add(anIndex, aDataBox);
        // Registering here delivers the databox's "Refresh" events to propertyChange.
        // removeDataBox unregisters it.
        aDataBox.addPropertyChangeListener(this);
    }
    
    /**
     * Removes a databox from this databox pane.
     */
    public RMDataBox removeDataBox(int anIndex)
    {
        // An invalid index throws before the listener is removed.
        RMDataBox dataBox = getDataBoxes().remove(anIndex);
        dataBox.removePropertyChangeListener(this);
        return dataBox;
    }
    
    /**
     * Removes a databox from this databox pane.
     */
    public int removeDataBox(RMDataBox aDataBox)
    {
        int index = RMListUtils.indexOfId(getDataBoxes(), aDataBox);
        // An absent databox returns -1 and changes nothing.
        if(index>=0) removeDataBox(index);
        return index;
    }
    
    /**
     * Called to show this databox.
     */
    public void showDataBox()
    {
        // The first call to getUI builds the panel and tree and selects the first databox's site
        // pane. setSelectedEntry needs these, so the UI must exist before any selection.
        getUI().setWindowVisible(true);
        if(getDataBoxCount()>0 && getUI()!=null) setSelectedEntry(getSitePane(getDataBox(0)));
        Ribs.reset(this);
    }

    /** 
     * Returns the selected child.
     */
    public Entry getSelectedEntry()  { return _selectedEntry; }

    /** 
     * Sets the selected child.
     */
    public void setSelectedEntry(Entry anEntry)
    {
        // If entry already set, just return
        if(anEntry==getSelectedEntry()) return;
        
        // If entry not passed, pick selected entry
        if(anEntry==null)
            anEntry = getSelectedEntry();
        
        // Set/fire
        Entry oldValue = _selectedEntry; _selectedEntry = anEntry;
        // The property change is fired before the new pane, menu bar and tree selection are
        // installed.
        firePropertyChange("SelectedEntry", oldValue, anEntry, -1);
        
        // Tell old entry it was removed, install entryPane/menubar, tell new entry it was installed and reload tree
        if(oldValue!=null) oldValue.entryPaneRemoved(this);
        setSelectedEntryPane(anEntry.getEntryPane());
        setSelectedEntryPaneMenuBar(anEntry.getEntryPaneMenuBar());
        // Called only after the entry's pane and menu bar are in place.
        anEntry.entryPaneInstalled(this);
        JTreeHpr.reloadTree(_siteTree);
        
        // Select entry in tree
        Object entries[] = getEntryPath(anEntry).toArray();
        if(entries.length>0)
            _siteTree.setSelectionPath(new TreePath(entries));
        
        // If entry is SitePane, expand files and queries nodes
        if(anEntry instanceof RMDBoxSitePane) { RMDBoxSitePane sitePane = (RMDBoxSitePane)anEntry;
            _siteTree.expandPath(new TreePath(getEntryPath(sitePane.getFilesPane()).toArray()));
            _siteTree.expandPath(new TreePath(getEntryPath(sitePane.getQueriesPane()).toArray()));
        }
    }
    
    /** 
     * Returns the selected child.
     */
    public <T> T getSelectedEntry(Class <T> aClass)  { return RMClassUtils.getInstance(getSelectedEntry(), aClass); }

    /**
     * Returns the selected databox.
     */
    public RMDataBox getSelectedDataBox()
    {
        // Get selected entry path
        List entryPath = getEntryPath(getSelectedEntry());
        
        // Get selected site pane (fall back to first databox)
        RMDBoxSitePane sitePane = entryPath.size()>1? (RMDBoxSitePane)entryPath.get(1) : null;
        // Index 1 is the topmost Entry, which is cast to a site pane. With no selection the path
        // has size 1, so the first databox is returned, or null when there are none.
        return sitePane!=null? sitePane.getDataBox() : getDataBoxCount()>0? getDataBox(0) : null;
    }
    
    /**
     * Returns the site pane for a databox.
     */
    public RMDBoxSitePane getSitePane(RMDataBox aDataBox)
    {
        // One site pane per databox is created lazily and cached in the map.
        RMDBoxSitePane sitePane = _sitePanes.get(aDataBox);
        if(sitePane==null)
            _sitePanes.put(aDataBox, sitePane = new RMDBoxSitePane(this, aDataBox));
        return sitePane;
    }
    
    /**
     * Returns the selected site pane.
     */
    public RMDBoxSitePane getSelectedSitePane()  { return getSitePane(getSelectedDataBox()); }
    
    /**
     * Returns the client panel.
     */
    public JComponent getSelectedEntryPane()
    {
        // The frame holds at most one child, because setSelectedEntryPane removes all children
        // before adding.
        return _entryPaneFrame.getComponentCount()>0? (JComponent)_entryPaneFrame.getComponent(0) : null;
    }
    
    /**
     * Sets the client panel.
     */
    public void setSelectedEntryPane(JComponent aComponent)
    {
        // Identity check, so reinstalling the same pane skips removal and relayout.
        if(aComponent==getSelectedEntryPane()) return;
        
        _entryPaneFrame.removeAll();
        if(aComponent!=null) _entryPaneFrame.add(aComponent);
        // Swing needs revalidate and repaint after the child list changes, or the old pane stays
        // on screen.
        _entryPaneFrame.revalidate();
        _entryPaneFrame.repaint();
    }

    /**
     * Returns the menu bar.
     */
    public JMenuBar getSelectedEntryPaneMenuBar()  { return getUI().getWindowMenuBar(); }

    /**
     * Sets the menu bar.
     */
    public void setSelectedEntryPaneMenuBar(JMenuBar aMenuBar)
    {
        // Null is replaced by an empty menu bar so the previous entry's menus are cleared.
        getUI().setWindowMenuBar(aMenuBar!=null? aMenuBar : new JMenuBar());
    }
    
    /**
     * Returns the path of given entry.
     */
    public List getEntryPath(Object anEntry)
    {
        // Create list and add entry and its parents
        List path = new ArrayList();
        // Walks up the parents until one is not an Entry. The pane itself is then appended and the
        // list reversed. For an entry E with parent P the path is [this, P, E], and for null it is
        // [this], matching the tree that starts at this pane.
        while(true) {
            if(!(anEntry instanceof Entry)) break;
            path.add(anEntry);
            anEntry = ((Entry)anEntry).getEntryParent();
        }
        
        // Add this pane to list (last one) flip list and return
        path.add(this);
        Collections.reverse(path);
        return path;
    }
    
    /**
     * PropertyChange event implementation.
     */
    public void propertyChange(PropertyChangeEvent anEvent)
    {
        // Only "Refresh" events from databoxes are handled. The files and queries panes are
        // refreshed before reselecting so that the tree reload shows their new contents.
        if(anEvent.getSource() instanceof RMDataBox && anEvent.getPropertyName().equals("Refresh")) {
            RMDataBox dataBox = (RMDataBox) anEvent.getSource();
            RMDBoxSitePane sitePane = getSitePane(dataBox);
            sitePane.getFilesPane().refresh();
            sitePane.getQueriesPane().refresh();
            // The site pane's entity lists too (an import adds entities from this pane's menu)
            Ribs.reset(sitePane);
            // Passing null when the site pane is already selected gets past the early return in
            // setSelectedEntry and reinstalls the current entry's pane, menu bar and tree.
            // Otherwise it switches the selection to this databox's site pane.
            setSelectedEntry(sitePane==getSelectedEntry()? null : sitePane);
        }
    }

    /**
     * Returns the UI panel for this databox pane.
     */
    public RJPanel getUI()
    {
        // If already cached, just return
        if(_ui!=null) return _ui;
        
        // Create UI panel
        _ui = Ribs.getSwing(this);
        
        // Get ClientPane
        _entryPaneFrame = _ui.getPanel("EntryPaneFrame");
        // BorderLayout lets the single entry pane fill the frame.
        _entryPaneFrame.setLayout(new BorderLayout());
        
        // Get SiteTree
        _siteTree = _ui.get("SiteTree", RMDataBoxPaneTree.class);
        _siteTree.setDataBoxPane(this);

        // Get ActivityProgressBar
        final JProgressBar progressBar = _ui.getProgressBar("ActivityProgressBar");
        progressBar.addMouseListener(new MouseAdapter() { public void mouseReleased(MouseEvent e)
            { RMActivityPanel.getShared().setVisible(!RMActivityPanel.getShared().isVisible()); }});
        // The bar stays indeterminate while the shared activity manager reports running work.
        final PropertyChangeListener activityListener = new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
                progressBar.setIndeterminate(RMActivityManager.getShared().isRunning()); }};
        RMActivityManager.getShared().addListener(activityListener);

        // Configure UI
        _ui.setPreferredSize(new Dimension(958, 684));
        
        // Add binder
        _ui.addBinder(new RMBinder("DataBoxPaneBinder", this));
        
        // Set default selected entry to site pane of first databox
        setSelectedEntry(getDataBoxCount()>0 ? getSitePane(getDataBox(0)) : null);

        // Add a window listener
        _ui.getWindow().addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e)
            {
                // The closed window's bar stops following the shared activity manager
                RMActivityManager.getShared().removeListener(activityListener);
                
                // Deferred so the open-data-source panel is shown after the window-closing event
                // has been handled.
                SwingUtilities.invokeLater(new Runnable() { public void run()
                    { App.showOpenDataSourcePanel(); }});
            }});
        
        // Return UI
        return _ui;
    }

    /**
     * Reset UI.
     */
    public void resetUI()  { }

    /**
     * Respond to UI changes in UI panel.
     */
    public void respondUI(Object anObj)
    {
        // Handle SiteTree & make EditChild editor visible
        if(_ui.equals(anObj,"SiteTree")) {
            setSelectedEntry((Entry)_ui.getSelectedObject(anObj));
            // A double click re-routes to the EditEntryMenuItem handler below, because the later
            // checks test the reassigned anObj.
            if(Ribs.getClickCount()>1) anObj = _ui.get("EditEntryMenuItem");
        }

        // Handle NewFileMenuItem: Create a new data file
        if(_ui.equals(anObj, "NewFileMenuItem"))
            getSelectedSitePane().getFilesPane().respondUI(anObj);

        // Handle NewDatasetMenuItem: Create a new query
        if(_ui.equals(anObj, "NewDatasetMenuItem"))
            getSelectedSitePane().getQueriesPane().respondUI(anObj);

        // Handle NewScriptMenuItem: Create a new script
        if(_ui.equals(anObj, "NewScriptMenuItem")) {
            
            // Get name for new script - start with "/Untitled.groovy", but try to make it specific to selected entry
            String name = "/Untitled";
            // For a query on entity "Orders", the suggested name becomes "/Orders.groovy".
            if(getSelectedEntry() instanceof RMDBoxFilePane)
                name = RMStringUtils.getPathSimple(((RMDBoxFilePane) getSelectedEntry()).getPath());
            else if(getSelectedEntry() instanceof RMDBoxQueryPane)
                name = '/' + ((RMDBoxQueryPane) getSelectedEntry()).getQuery().getEntity().getName();
            name += ".groovy";
            
            // Prompt user for name (just return if user cancels, prompt again if name already exists)
            do { name = JOptionPane.showInputDialog(getUI(), "Enter Script Name", name);
                if(name==null) return;
                if(!RMStringUtils.endsWithIC(name, ".groovy"))
                    name += ".groovy";
            } while(getSelectedDataBox().getFile(name)!=null);
            
            // Create file for name
            RMDBoxFile newFile = getSelectedDataBox().getFile(name, true);
            // The second argument creates the file, whose pane is then selected.
            setSelectedEntry(getSelectedSitePane().getFilesPane().getFilePane(newFile));
        }
        
        // Handle NewHTMLMenuItem, NewJNLPMenuItem
        if(_ui.equals(anObj, "NewHTMLMenuItem") || _ui.equals(anObj, "NewJNLPMenuItem"))
            getSelectedSitePane().getFilesPane().respondUI(anObj);

        // Handle RemoveEntryMenuItem
        if(_ui.equals(anObj, "RemoveEntryMenuItem"))
            getSelectedEntry().removeEntry(this);

        // Handle EditEntryMenuItem
        if(_ui.equals(anObj, "EditEntryMenuItem"))
            if(getSelectedEntry() instanceof RMDBoxQueryPane)
                getSelectedSitePane().getQueriesPane().respondUI(anObj);

        // Handle DuplicateEntryMenuItem
        if(_ui.equals(anObj, "DuplicateEntryMenuItem") && (getSelectedEntry() instanceof RMDBoxQueryPane ||
             getSelectedEntry() instanceof RMDBoxFilePane)) {
            // This hack duplicates the selected query or file pane by copying and pasting the selected node
            _siteTree.getTransferHandler().exportToClipboard(_siteTree,
                Toolkit.getDefaultToolkit().getSystemClipboard(), java.awt.dnd.DnDConstants.ACTION_COPY);
            // Duplicates the node by exporting it to the system clipboard and importing it back.
            // This replaces whatever the clipboard held.
            _siteTree.getTransferHandler().importData(_siteTree,
                Toolkit.getDefaultToolkit().getSystemClipboard().getContents(null));
        }

        // Import Data
        if(_ui.equals(anObj,"ImportDataMenuItem"))
            RMDataBoxPaneUtils.showImportDataPane(getSelectedDataBox(), null);

        // Export data
        if(_ui.equals(anObj,"ExportDataMenuItem"))
            new RMExportPane(this).showPanel();

        // Refresh
        if(_ui.equals(anObj,"RefreshDataBoxMenuItem"))
            refresh();

        // Runs after every action so the bound UI reflects the new state.
        Ribs.reset(this);
    }
    
    /**
     * Refresh.
     */
    public void refresh()
    {
        // Does nothing when there is no databox.
        if(getSelectedDataBox()!=null)
            getSelectedDataBox().refresh();
    }
    

    /**
     * An interface for instances that can be edited in RMDataBoxPane.
     */
    public static interface Entry {
        
        // Methods
        String getName();
        RJPanel getEntryPane();
        JMenuBar getEntryPaneMenuBar();
        /**
         * Returning anything other than an Entry ends the path walk in getEntryPath.
         */
        Object getEntryParent();
        int getEntryChildCount();
        Object getEntryChild(int anIndex);
        String getEntryString();
        Icon getEntryIcon();
        void entryPaneInstalled(RMDataBoxPane aDBP);
        void entryPaneRemoved(RMDataBoxPane aDBP);
        void removeEntry(RMDataBoxPane aDBP);
        boolean renameEntry(RMDataBoxPane aDBP, String aName);
    }
}
