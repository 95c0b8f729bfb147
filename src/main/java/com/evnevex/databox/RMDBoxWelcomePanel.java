package com.evnevex.databox;

import com.evnevex.archiver.RXElement;
import com.evnevex.base.RMException;
import com.evnevex.base.RMPrefsUtils;
import com.evnevex.base.RMStringUtils;
import com.evnevex.database.DBConnectionPanel;
import com.evnevex.database.DBServer;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.io.PrintWriter;
import java.sql.DriverManager;
import java.util.ArrayList;
import java.util.List;
import java.util.prefs.Preferences;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * The start-up panel: lists the saved DataBoxes (kept in preferences as the XML of their data sources), lets the
 * user add a database DataBox and open the selected ones.
 */
public class RMDBoxWelcomePanel {

    // The saved DataBoxes
    List <RMDataBox>            _dataBoxes = new ArrayList();

    // The list model of DataBox names (same order as _dataBoxes)
    DefaultListModel            _listModel = new DefaultListModel();

    // The list of DataBoxes shown to the user
    JList                       _list = new JList(_listModel);

    // The UI panel
    JPanel                      _ui;

    // The shared panel
    static RMDBoxWelcomePanel   _shared;

    /**
     * Creates the panel and reads the saved DataBoxes.
     */
    RMDBoxWelcomePanel()  { readDataSources(); }

    /**
     * Returns the shared panel.
     */
    public static RMDBoxWelcomePanel getShared()
    {
        if(_shared==null) _shared = new RMDBoxWelcomePanel();
        return _shared;
    }

    /**
     * Shows the panel: returns true when the user opens one or more DataBoxes, false on cancel.
     */
    public boolean showPanel()
    {
        if(_list.isSelectionEmpty() && _dataBoxes.size()>0) _list.setSelectedIndex(0);
        while(true) {
            int option = JOptionPane.showOptionDialog(null, getUI(), "DataBox", JOptionPane.DEFAULT_OPTION,
                JOptionPane.PLAIN_MESSAGE, null, new String[] { "Open", "Cancel" }, "Open");
            
            // Keep data source edits made since the list was last written
            writeDataSources();
            if(option!=0) return false;
            if(getSelectedDataBoxes().size()>0) return true;
            Toolkit.getDefaultToolkit().beep();
        }
    }

    /**
     * Returns the DataBoxes selected in the list.
     */
    public List <RMDataBox> getSelectedDataBoxes()
    {
        List <RMDataBox> list = new ArrayList();
        for(int index : _list.getSelectedIndices()) list.add(_dataBoxes.get(index));
        return list;
    }

    /**
     * Removes a DataBox from the list.
     */
    public void removeDataBox(RMDataBox aDataBox)
    {
        for(int i=0; i<_dataBoxes.size(); i++)
            if(_dataBoxes.get(i)==aDataBox) { _dataBoxes.remove(i); _listModel.remove(i); return; }
    }

    /**
     * Writes the DataBoxes to preferences, one XML string each.
     */
    public void writeDataSources()
    {
        try {
            Preferences prefs = RMPrefsUtils.prefs().node("DataBoxes");
            prefs.clear();
            for(int i=0; i<_dataBoxes.size(); i++)
                prefs.put("DataBox" + i, _dataBoxes.get(i).toXML(null, null).toString());
            prefs.flush();
        }
        catch(Exception e) { System.err.println("RMDBoxWelcomePanel: Writing DataBoxes failed (" + e + ")"); }
    }

    /**
     * Reads the DataBoxes from preferences.
     */
    private void readDataSources()
    {
        Preferences prefs = RMPrefsUtils.prefs().node("DataBoxes");
        for(int i=0; prefs.get("DataBox" + i, null)!=null; i++) {
            try {
                RXElement xml = RXElement.getElement(RMStringUtils.getBytes(prefs.get("DataBox" + i, null)));
                addToList(new RMDataBox().fromXML(null, xml, null));
            }
            catch(Throwable t) { System.err.println("RMDBoxWelcomePanel: Reading DataBox failed (" + t + ")"); }
        }
    }

    /**
     * Adds a DataBox to the list.
     */
    void addToList(RMDataBox aDataBox)
    {
        _dataBoxes.add(aDataBox);
        String type = aDataBox.getDataSource()!=null? aDataBox.getDataSource().getTypeString() : null;
        _listModel.addElement(aDataBox.getName() + (type!=null? " - " + type : ""));
    }

    /**
     * Returns the UI: the DataBoxes list and an Add button.
     */
    private JPanel getUI()
    {
        if(_ui!=null) return _ui;
        _ui = new JPanel(new BorderLayout(5, 5));
        _ui.add(new JLabel("Select DataBoxes to open, or add a new one:"), BorderLayout.NORTH);
        JScrollPane scrollPane = new JScrollPane(_list); scrollPane.setPreferredSize(new Dimension(360, 200));
        _ui.add(scrollPane, BorderLayout.CENTER);
        JButton addButton = new JButton("Add Database DataBox...");
        addButton.addActionListener(e -> addDatabaseDataBox());
        JPanel buttons = new JPanel(new BorderLayout()); buttons.add(addButton, BorderLayout.WEST);
        _ui.add(buttons, BorderLayout.SOUTH);
        return _ui;
    }

    /**
     * Asks for a database server and database (pick or create), starting from the last connection's values (saved once
     * connected), optionally logs JDBC activity, adds a DataBox on the chosen database, selects it and saves the list.
     */
    void addDatabaseDataBox()
    {
        try {
            DBConnectionPanel connectionPanel = new DBConnectionPanel();
            connectionPanel.setPickDatabase(true);
            connectionPanel.setCreateDatabase(true);
            connectionPanel.loadServerInfoFromPreferences();
            DBServer server = connectionPanel.showPanel(_ui);
            if (server==null)
                return;
            connectionPanel.saveServerInfoToPreferences();
            if (connectionPanel.getLogActivity())
                DriverManager.setLogWriter(new PrintWriter(System.out));
            addToList(new RMDataBox(server.getDatabase(true)));
            _list.setSelectedIndex(_dataBoxes.size()-1);
            writeDataSources();
        }
        catch(Throwable e) {
            Throwable t = RMException.getRootCause(e);
            t.printStackTrace();
            JOptionPane.showMessageDialog(_ui, "Failed to add DataBox:\n" + t, "Add DataBox", JOptionPane.ERROR_MESSAGE);
        }
    }

}
