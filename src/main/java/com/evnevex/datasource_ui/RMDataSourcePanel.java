package com.evnevex.datasource_ui;

import com.evnevex.database.DBConnectionPanel;
import com.evnevex.database.DBDataSource;
import com.evnevex.database.DBServer;
import com.evnevex.database.DBServerInfo;
import com.evnevex.datasource.RMDataSource;
import com.evnevex.datasource.RMFileDataSource;

import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

/**
 * A dialog to create a data source (a database or a folder of files) or to edit one.
 */
public class RMDataSourcePanel {

    /**
     * Asks for the type of a new data source, then for its database or folder: returns it, or null on cancel.
     */
    public RMDataSource showPanel()
    {
        int option = JOptionPane.showOptionDialog(null, "Choose the type of the new data source:", "Add Data Source",
            JOptionPane.DEFAULT_OPTION, JOptionPane.QUESTION_MESSAGE, null,
            new String[] { "Database", "Folder", "Cancel" }, "Database");
        return option==0? showDatabasePanel(null) : option==1? showFolderPanel() : null;
    }

    /**
     * Edits a data source of a DataBox with the panel of its type: returns the data source, or null on cancel.
     */
    public RMDataSource showPanel(RMDataSource aDataBox, RMDataSource aDataSource)
    {
        // Get new settings from the panel of the data source's type and copy them into it
        RMDataSource ds = aDataSource instanceof DBDataSource? showDatabasePanel((DBDataSource)aDataSource) :
            showFolderPanel();
        if(ds==null) return null;
        aDataSource.copyValues(ds);
        aDataBox.refresh();
        return aDataSource;
    }

    /**
     * Shows the database connection panel (pick or create database), starting from given data source's server info
     * if given, else from the last connection's values (saved once connected): returns a data source for the chosen
     * database, or null on cancel.
     */
    private RMDataSource showDatabasePanel(DBDataSource aDataSource)
    {
        DBConnectionPanel connectionPanel = new DBConnectionPanel();
        connectionPanel.setPickDatabase(true);
        connectionPanel.setCreateDatabase(true);
        if(aDataSource!=null) { DBServerInfo info = new DBServerInfo();
            info.setServerInfo(aDataSource.getServerInfo()); connectionPanel.setServerInfo(info); }
        else connectionPanel.loadServerInfoFromPreferences();
        DBServer server = connectionPanel.showPanel(null);
        if(server!=null && aDataSource==null) connectionPanel.saveServerInfoToPreferences();
        return server!=null? new DBDataSource(server) : null;
    }

    /**
     * Shows a folder chooser: returns a file data source for the chosen folder, or null on cancel.
     */
    private RMDataSource showFolderPanel()
    {
        JFileChooser chooser = new JFileChooser();
        chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        chooser.setDialogTitle("Choose Data Source Folder");
        if(chooser.showOpenDialog(null)!=JFileChooser.APPROVE_OPTION) return null;
        File folder = chooser.getSelectedFile();
        return new RMFileDataSource(folder.getName(), folder.getPath());
    }

}
