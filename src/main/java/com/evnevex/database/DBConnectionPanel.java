package com.evnevex.database;

import com.evnevex.base.RMException;
import com.evnevex.base.RMPrefsUtils;
import com.evnevex.base.RMStringUtils;
import com.evnevex.binder.RMBinder;
import com.evnevex.binder.RMListSelectionModel;
import com.evnevex.swing.RJPanel;
import com.evnevex.swing.Ribs;

import java.awt.Component;
import java.util.List;
import java.util.prefs.Preferences;

import javax.swing.JOptionPane;

/**
 * This class provides a panel to create a new DBServer by prompting user for login criteria
 * (vendor, host, database name, password).
 */
public class DBConnectionPanel {

    // The DBServerInfo
    DBServerInfo   _serverInfo = new DBServerInfo();
    
    // Whether showPanel() should provide a way for non-technical users to select or create database
    boolean        _pickDatabase;
    
    // Whether showPanel pick database panel should allow create database option
    boolean        _createDatabase;
    
    // Whether to use internal frame
    boolean        _useInternalFrame;
    
    // Whether to log the JDBC activity
    boolean        _logActivity;
    
    // The UI
    RJPanel        _ui;
    
/**
 * Returns the DBServerInfo.
 */
public DBServerInfo getServerInfo()  { return _serverInfo; }

/**
 * Sets the DBServerInfo.
 */
public void setServerInfo(DBServerInfo aServerInfo)  { _serverInfo = aServerInfo; }

/**
 * Returns the vendor name.
 */
public String getVendorName()  { return getServerInfo().getVendorName(); }

/**
 * Sets the vendor name.
 */
public void setVendorName(String aValue)  { getServerInfo().setVendorName(aValue); }

/**
 * Returns the host name.
 */
public String getHostName()  { return getServerInfo().getHostName(); }

/**
 * Sets the host name.
 */
public void setHostName(String aName)  { getServerInfo().setHostName(aName); }

/**
 * Returns the database name.
 */
public String getDatabaseName()  { return getServerInfo().getDatabaseName(); }

/**
 * Sets the database name.
 */
public void setDatabaseName(String aValue)  { getServerInfo().setDatabaseName(aValue); }

/**
 * Returns the user name.
 */
public String getUserName()  { return getServerInfo().getUserName(); }

/**
 * Sets the user name.
 */
public void setUserName(String aUserName)  { getServerInfo().setUserName(aUserName); }

/**
 * Returns the password.
 */
public String getPassword()  { return getServerInfo().getPassword(); }

/**
 * Sets the password.
 */
public void setPassword(String aPassword)  { getServerInfo().setPassword(aPassword); }

/**
 * Returns whether showPanel() should provide a way for non-technical users to select or create database.
 */
public boolean getPickDatabase()  { return _pickDatabase; }

/**
 * Sets whether showPanel() should provide a way for non-technical users to select or create database.
 */
public void setPickDatabase(boolean aFlag)  { _pickDatabase = aFlag; }

/**
 * Returns whether showPanel pick database panel should allow create database option.
 */
public boolean getCreateDatabase()  { return _createDatabase; }

/**
 * Sets whether showPanel pick database panel should allow create database option.
 */
public void setCreateDatabase(boolean aFlag)  { _createDatabase = aFlag; }

/**
 * Returns whether to use internal frame.
 */
public boolean getUseInternalFrame()  { return _useInternalFrame; }

/**
 * Sets whether to use internal frame for connection panel.
 */
public void setUseInternalFrame(boolean aValue)  { _useInternalFrame = aValue; }

/**
 * Returns whether to log the JDBC activity (the user's choice in the panel).
 */
public boolean getLogActivity()  { return _logActivity; }

/**
 * Sets whether to log the JDBC activity.
 */
public void setLogActivity(boolean aValue)  { _logActivity = aValue; }
        
/**
 * Returns a DBServer configured from current DBServerInfo.
 */
public DBServer getServer()
{
    // Get DBServer for properties
    DBServer server = DBVendor.getVendor(getVendorName()).createServer();
    server.setVendorName(getVendorName());
    server.setHostName(getHostName());
    server.setUserName(getUserName());
    server.setPassword(getPassword());
    server.setDatabaseName(getDatabaseName());
    
    // Try to get connection
    try { server.getConnection(); }
    
    // If failed and databaseName was set, try without databaseName to get data dictionary
    catch(Throwable t) {
        System.err.println(RMException.getRootCause(t));
        if(server.getDatabaseName()!=null) {
            server.setDatabaseName(null);
            try { server.getConnection(); }
            catch(Throwable t2)  { }
        }
    }

    // If we got a connection to given databaseName, we're good
    if(server.isConnected() && server.getDatabaseName()!=null)
        return server;

    // If we haven't gotten connection yet, try again to catch error message and have dialog ask for alternative
    if(server.isConnected()==false) {
        Throwable exception = null;
        try { server.getConnection(); }
        catch(Throwable t) {
            exception = RMException.getRootCause(t);
            int option = JOptionPane.showConfirmDialog(null, exception, "Connection Failed", JOptionPane.OK_CANCEL_OPTION);
            return option==JOptionPane.OK_OPTION ? server : null;
        }
    }

    // Otherwise bring up panel to pick existing database or create new one
    boolean success = showSelectOrCreateDatabasePanel(server);
    if(success==false) {
        server.closeConnection();
        return server;
    }
    
    // Otherwise return server
    return server;
}

/**
 * Returns the UI for binding to some RMBinder.
 */
public RJPanel getUI()
{
    // If panel hasn't been created yet, create it
    if(_ui==null) {
    
        // Create UI panel
        _ui = Ribs.getSwing(this);
    
        // Configure VendorBinder
        _ui.addBinder(new RMBinder("VendorBinder", RMListSelectionModel.SelectionMode.Single, true) {
            protected List getModelObjects()  { return DBVendor.getKnownVendors(); } });
        
        // Configure PanelBinder
        _ui.addBinder(new RMBinder("PanelBinder", this));
    }
    
    // Return UI panel
    return _ui;
}

/**
 * Shows JOptionPane dialog for login panel, returns a DBServer, or null if cancelled.
 */
public DBServer showPanel(Component aComponent)
{
    // If using UseInternalFrame, just show InternalConfirmDialog
    int option;
    if(getUseInternalFrame() && aComponent!=null)
        option = JOptionPane.showInternalConfirmDialog(aComponent, getUI(), "Database Server Connection Panel",
            JOptionPane.OK_CANCEL_OPTION);
    
    // Otherwise, just show regular confirm dialog
    else option = JOptionPane.showConfirmDialog(aComponent, getUI(), "Database Server Connection Panel",
        JOptionPane.OK_CANCEL_OPTION);
                
    // If cancelled, return null
    if(option!=JOptionPane.OK_OPTION) return null;
                
    // Get server
    DBServer server = getServer();
    
    // If server is not connected, try again
    if(server!=null && !server.isConnected())
        return showPanel(aComponent);
    
    // Return server
    return server;
}

/**
 * Asks user to either select or create a new database.
 */
public boolean showSelectOrCreateDatabasePanel(DBServer aServer)
{
    // Get database user
    DBUser user = aServer.getUserManager().getUser();
    
    // If can show databases and create databases, give user select/create option
    if(user.getCanShowDatabases() && user.getCanCreateDatabases()) {
        String message = "No database was specified, ";
        int option = JOptionPane.showOptionDialog(null, message + "do you want to select one  or create one?",
            "No Database Specified", JOptionPane.DEFAULT_OPTION, JOptionPane.PLAIN_MESSAGE, null,
                new String[] { "Select", "Create", "Cancel" }, "Select");
        switch(option) {
            case 0: return showSelectDatabasePanel(aServer);
            case 1: return showCreateDatabasePanel(aServer);
            default: return false;
        }
    }
    
    // If simply can select database, show just select panel
    if(user.getCanShowDatabases())
        return showSelectDatabasePanel(aServer);
    
    // If simply can create databases, show just create panel
    if(user.getCanCreateDatabases())
        return showCreateDatabasePanel(aServer);
        
    // Otherwise, return false
    return false;
}

/**
 * Pops up a panel with all the current databases, then sets current database if user selects one and returns true.
 */
public boolean showSelectDatabasePanel(DBServer aServer)
{
    // Get database names
    String names[] = new String[aServer.getDatabases().size()];
    for(int i=0, iMax=aServer.getDatabases().size(); i<iMax; i++)
        names[i] = aServer.getDatabases().get(i).getName();
    
    // Show JOptionPane to select database name
    String databaseName = (String)JOptionPane.showInputDialog(getUI(), "Select Database", "Select Database",
        JOptionPane.INFORMATION_MESSAGE, null, names, names.length>0? names[0] : null);

    // If user didn't select database name, return
    if(databaseName==null || databaseName.length()==0) return false;

    // Otherwise, set database and return true
    setDatabaseName(databaseName);
    aServer.setDatabaseName(databaseName);
    return true;
}

/**
 * Pops up a panel asking for a new database name, then sets current database and returns true.
 */
public boolean showCreateDatabasePanel(DBServer aServer)
{
    // Show JOptionPane to prompt for database name, create database, set current database and return
    String databaseName = JOptionPane.showInputDialog("Enter New Database Name", getDatabaseName());
    if(databaseName==null || databaseName.length()==0) return false;
    aServer.createDatabase(databaseName);
    setDatabaseName(databaseName);
    aServer.setDatabaseName(databaseName);
    return true;
}

/**
 * Reads last values as Preferences.
 */
public void loadServerInfoFromPreferences()
{
    // Get prefs
    Preferences prefs = RMPrefsUtils.prefs();
    
    // Get pref values
    setVendorName(prefs.get("LastVendor", "Java DB"));
    setHostName(prefs.get("LastHost", "localhost"));
    setDatabaseName(prefs.get("LastDatabase", null));
    setUserName(prefs.get("LastUserName", "guest"));
    setPassword(prefs.get("LastPassword", null));
}

/**
 * Write values as Preferences.
 */
public void saveServerInfoToPreferences()
{
    // Get prefs
    Preferences prefs = RMPrefsUtils.prefs();
    
    // Save properties
    prefs.put("LastVendor", RMStringUtils.max(getVendorName()));
    prefs.put("LastHost", RMStringUtils.max(getHostName()));
    prefs.put("LastDatabase", RMStringUtils.max(getDatabaseName()));
    prefs.put("LastUserName", RMStringUtils.max(getUserName()));
    prefs.remove("LastPassword"); // The password is not kept
    
    // Flush preferences
    try { prefs.flush(); }
    catch(Exception e) { System.err.println("DBConnectionPanel: Preferences flush failed (" + e + ")"); }
}

}
