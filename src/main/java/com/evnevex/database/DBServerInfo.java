package com.evnevex.database;

import com.evnevex.archiver.RXArchiver;
import com.evnevex.archiver.RXElement;
import com.evnevex.base.RMObject;
import com.evnevex.base.RMStringUtils;
import com.evnevex.base.RMUtils;
import com.evnevex.base.EvneVex;
import com.evnevex.text.RMXString;

/**
 * This class describes a database server.
 */
public class DBServerInfo extends RMObject {
    
    // The Vendor
    DBVendor         _vendor     = DBVendor.JAVADB;
    
    // The Host name
    String           _hostName;
    
    // The Port
    int                _port;
    
    // The UserName
    String             _userName;
    
    // The Password
    String             _password;
    
    // The DatabaseName
    String             _databaseName;

/**
 * Creates a new DBServerInfo.
 */
public DBServerInfo()
{
}

/**
 * Creates a new DBServerInfo.
 */
public DBServerInfo(String aVendorName, String aHostName, String aUserName, String aPassword, String aDatabaseName)
{
    setVendorName(aVendorName);
    setHostName(aHostName);
    setUserName(aUserName);
    setPassword(aPassword);
    setDatabaseName(aDatabaseName);
}

/**
 * Returns the vendor.
 */
public DBVendor getVendor()  { return _vendor; }

/**
 * Sets the vendor.
 */
public void setVendor(DBVendor aVendor)
{
    // If vendor already set, just return
    if(aVendor==getVendor()) return;
    
    // Set new value, trigger update and return
    DBVendor oldVendor = _vendor; _vendor = aVendor;
    firePropertyChange("Vendor", oldVendor, aVendor, -1);
}

/**
 * Returns the vendor name, the name for the declared database server vendor.
 */
public String getVendorName()  { return getVendor().getName(); }

/**
 * Sets the vendor name, the name for the declared database server vendor.
 */
public void setVendorName(String aName)
{
    setVendor(DBVendor.getVendor(aName));
}

/**
 * Returns the host name, the name for the declared database server.
 */
public String getHostName()  { return _hostName!=null && _hostName.length()>0? _hostName : "localhost"; }

/**
 * Sets the host name, the name for the declared database server.
 */
public void setHostName(String aName)
{
    // If value already set, just return
    aName = RMStringUtils.min(aName);
    // The comparison runs after RMStringUtils.min, so a value that comes out equal to the current
    // one fires no change event.
    if(RMUtils.equals(aName, _hostName)) return;
    
    // Set new value, trigger update and return
    String oldHostName = _hostName; _hostName = aName;
    firePropertyChange("HostName", oldHostName, aName, -1);
}

/**
 * Returns the port, or the vendor's default port if none is set.
 */
public int getPort()  { return _port>0? _port : getVendor().getDefaultPort(); }

/**
 * Sets the port.
 */
public void setPort(int aPort)
{
    // If value already set, just return
    if(aPort==getPort()) return;
    
    // Set new value, trigger update and return
    Integer oldPort = _port; _port = aPort;
    // The old value is the stored port, which may be 0 (unset), not the effective port.
    firePropertyChange("Port", oldPort, aPort, -1);
}

/**
 * Returns the user name.
 */
public String getUserName()  { return _userName; }

/**
 * Sets the user name.
 */
public void setUserName(String aUserName)
{
    // If value already set, just return
    aUserName = RMStringUtils.min(aUserName);
    if(RMUtils.equals(aUserName, _userName)) return;
    
    // Set new value, trigger update and return
    String oldUserName = _userName; _userName = aUserName;
    firePropertyChange("UserName", oldUserName, aUserName, -1);
}

/**
 * Returns the password.
 */
public String getPassword()  { return _password; }

/**
 * Sets the password.
 */
public void setPassword(String aPassword)
{
    // If value already set, just return
    aPassword = RMStringUtils.min(aPassword);
    if(RMUtils.equals(aPassword, _password)) return;
    
    // Set new value, trigger update and return
    String oldPassword = _password; _password = aPassword;
    firePropertyChange("Password", oldPassword, aPassword, -1);
}

/**
 * Returns the name(or ID) of the database.
 */
public String getDatabaseName()  { return _databaseName; }

/**
 * Sets the name(or ID) of the database.
 */
public void setDatabaseName(String aDatabaseName)
{
    // If value already set, just return
    aDatabaseName = RMStringUtils.min(aDatabaseName);
    if(RMUtils.equals(aDatabaseName, _databaseName)) return;
    
    // Set new value, trigger update and return
    String oldDatabaseName = _databaseName; _databaseName = aDatabaseName;
    firePropertyChange("DatabaseName", oldDatabaseName, aDatabaseName, -1);
}

/**
 * Returns the connection string, built from the vendor's connection string format and this info.
 */
public String getConnectionURL()
{
    String format = getVendor().getConnectionStringFormat();
    // The vendor's format string is evaluated with this object as the data, so it can take values
    // from the properties above.
    return new RMXString(format).rpgClone(new EvneVex(), this, null).getString();
}

/**
 * Sets info from another DBServerInfo.
 */
public void setServerInfo(DBServerInfo aServerInfo)
{
    // The vendor is copied first because getPort() and the check in setPort() fall back to the
    // vendor's default port; copying the port under the old vendor could compare against the wrong
    // default.
    setVendor(aServerInfo.getVendor());
    setHostName(aServerInfo.getHostName());
    // getPort() returns the effective port. If it equals the new vendor's default and no port is
    // stored yet, nothing is stored and the port keeps following the vendor.
    setPort(aServerInfo.getPort());
    setUserName(aServerInfo.getUserName());
    setPassword(aServerInfo.getPassword());
    setDatabaseName(aServerInfo.getDatabaseName());
}

/**
 * Creates a new DBServer object and loads it.
 */
public DBServer createServer()
{
    DBServer server = getVendor().createServer();
    // The new server is handed this object itself.
    server.setServerInfo(this);
    return server;
}

/**
 * XML archival.
 */
public RXElement toXML(RXArchiver anArchiver, Object anObj)
{
    RXElement e = new RXElement("server");
    if(getVendorName()!=null && getVendorName().length()>0) e.add("vendor-name", getVendorName());
    // getHostName() falls back to "localhost", so host-name is always written, even when no host
    // was set.
    if(getHostName()!=null && getHostName().length()>0) e.add("host-name", getHostName());
    // The port is written only when it differs from the vendor default. For example, a stored port
    // equal to the default is dropped, so on reading it follows the vendor again.
    if(getPort()!=getVendor().getDefaultPort()) e.add("port", getPort());
    if(getUserName()!=null && getUserName().length()>0) e.add("user-name", getUserName());
    if(getPassword()!=null && getPassword().length()>0) e.add("password", getPassword());
    if(getDatabaseName()!=null && getDatabaseName().length()>0) e.add("database-name", getDatabaseName());
    return e;
}

/**
 * XML unarchival.
 */
public DBServerInfo fromXML(RXArchiver anArchiver, RXElement anElement, Object anObj)
{
    // The vendor is read first so that the port check in setPort() uses this vendor's default.
    if(anElement.hasAttribute("vendor-name")) setVendorName(anElement.getAttributeValue("vendor-name"));
    if(anElement.hasAttribute("host-name")) setHostName(anElement.getAttributeValue("host-name"));
    if(anElement.hasAttribute("port")) setPort(anElement.getAttributeIntValue("port"));
    if(anElement.hasAttribute("user-name")) setUserName(anElement.getAttributeValue("user-name"));
    if(anElement.hasAttribute("password")) setPassword(anElement.getAttributeValue("password"));
    if(anElement.hasAttribute("database-name")) setDatabaseName(anElement.getAttributeValue("database-name"));
    return this;
}

}
