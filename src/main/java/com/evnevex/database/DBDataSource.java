package com.evnevex.database;

import com.evnevex.archiver.RMArchiver;
import com.evnevex.archiver.RXArchiver;
import com.evnevex.archiver.RXElement;
import com.evnevex.base.RMClassUtils;
import com.evnevex.base.RMStringUtils;
import com.evnevex.base.RMUtils;
import com.evnevex.datasource.RMCondition;
import com.evnevex.datasource.RMDataSource;
import com.evnevex.datasource.RMEntity;
import com.evnevex.datasource.RMFile;
import com.evnevex.datasource.RMProperty;
import com.evnevex.datasource.RMRow;
import com.evnevex.datasource.RMSchema;

import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * A RMDataSource subclass for reading data through JDBC.
 */
public class DBDataSource extends RMDataSource {

    // The Server info
    DBServerInfo     _serverInfo;

    // The Schema
    DBSchema         _schema;

    // The DBOX_FILES table to store files
    DBTable          _filesTable;

    // The DBOX_FILES table as entity
    DBEntity         _filesTableEntity;

/**
 * Creates an empty DBDataSource.
 */
public DBDataSource()  { }

/**
 * Creates a DBDataSource for given ServerInfo.
 */
public DBDataSource(DBServerInfo aServerInfo)
{
    setServerInfo(aServerInfo);
    setName(aServerInfo.getDatabaseName());
}

/**
 * Returns the server info.
 */
public DBServerInfo getServerInfo()  { return _serverInfo; }

/**
 * Sets the server info.
 */
public void setServerInfo(DBServerInfo anInfo)
{
    // Skip equal info so listeners get no "ServerInfo" event when nothing changed.
    if (RMUtils.equals(anInfo, _serverInfo)) return;
    DBServerInfo oldInfo = _serverInfo;
    _serverInfo = anInfo;
    firePropertyChange("ServerInfo", oldInfo, anInfo, -1);
}

/**
 * Returns the database server for this data source.
 */
public DBServer getServer()
{
    // The exact class is compared, so any info whose class is not the vendor's server class is
    // replaced by a server built from it. After that the field holds a DBServer and the cast below
    // holds. A null info returns null.
    if (_serverInfo!=null && _serverInfo.getClass() != _serverInfo.getVendor().getServerClass())
        setServer(_serverInfo.createServer());
    return (DBServer)_serverInfo;
}

/**
 * Sets a new server for this data source.
 */
public void setServer(DBServer aServer)
{
    // The server is stored in the same field as the server info, so the event name is "ServerInfo"
    // here too.
    if (RMUtils.equals(aServer, _serverInfo)) return;
    DBServerInfo oldServer = _serverInfo;
    _serverInfo = aServer;
    firePropertyChange("ServerInfo", oldServer, aServer, -1);
}

/**
 * Returns the database.
 */
public DBDatabase getDatabase()  { return getServer().getDatabase(true); }

/**
 * Override to return actual DBSchema.
 */
public DBSchema getSchema()
{
    // The schema is read from the database only on first use and then cached.
    if (_schema==null)
        _schema = readSchema();
    return _schema;
}

/**
 * Override to return null.
 */
public Map getDataset()  { return null; }

/**
 * Forgets the schema and the database's tables, so the next look-up reads them again, then does normal refresh.
 */
public void refresh()
{
    _schema = null;
    getDatabase().refresh();
    super.refresh();
}

/**
 * Returns the type.
 */
public String getTypeString()  { return "Database (" + getServerInfo().getVendorName() + ")"; }

/**
 * Returns rows for condition and entity.
 */
public List <RMRow> getRowsImpl(List <? extends RMProperty> theProps, RMCondition aCondition, Class <? extends RMRow> aClass)
{
    List <DBColumn> columns = DBUtils.getColumns(theProps);
    List <Map> objects = getDatabase().getRows(columns, aCondition, aClass);
    List <RMRow> rows = new ArrayList();
    // A null class falls back to plain RMRow.
    Class <? extends RMRow> rowClass = aClass!=null? aClass : RMRow.class;
    // The entity is taken from the first property, so theProps must not be empty.
    RMEntity entity = theProps.get(0).getEntity();
    for(Map m : objects) { RMRow row = RMClassUtils.newInstance(rowClass);
        // Changes are cleared after putAll so freshly loaded rows don't show as modified.
        row.setEntity(entity); row.putAll(m); row.clearChanges(); rows.add(row); }
    return rows; // Return rows
}

/**
 * Insert row.
 */
public void insertRowImpl(RMRow aRow)
{
    getDatabase().insertRow(aRow);
}

/**
 * Update row.
 */
public void updateRowImpl(RMRow aRow)
{
    getDatabase().updateRow(aRow);
}

/**
 * Delete row.
 */
public void deleteRowImpl(RMRow aRow)
{
    getDatabase().deleteRow(aRow);
}

/**
 * Returns a list of files for path.
 */
public List <RMFile> getFilesImpl(String aPath)
{
    // If no Files table, just return empty list
    if (getFilesTable(false)==null) return new ArrayList();
    
    // If path doesn't end with slash, add it
    if (aPath.length()>1 && !aPath.endsWith("/")) aPath += "/";
    
    // Get paths table and PATH column
    DBColumn pathColumn = getFilesTableColumn("PATH");
    
    // Get files table and query all rows which have a path starting with this path
    List <DBColumn> columns = new ArrayList(); columns.add(pathColumn);
    // The prefix match also returns deeper descendants; the loop below collapses them into one
    // directory entry each.
    RMCondition condition = new RMCondition(pathColumn, RMCondition.Operator.StartsWith, aPath);
    List <Map> rows = getDatabase().getRows(columns, condition, RMRow.class);
    
    // Create list to store unique file Paths
    List <String> paths = new ArrayList();
    // For aPath "/a/", the row "/a/b/c.txt" has a slash at index 4, so it becomes directory
    // "/a/b". The row "/a/x.txt" has no slash after index 3, so it stays a file.
    List <RMFile> files = new ArrayList();

    // Iterate over rows and get unique paths, files and directories
    for(Map row : rows) {

        // Get path
        String path = (String)row.get(pathColumn.getName());
    
        // If path isn't a direct descendent, add directory
        int index = path.indexOf("/", aPath.length()+1); if(index>0) path = path.substring(0, index);
    
        // If path already handled, continue
        if (paths.contains(path)) continue;
        // Every descendant of a subdirectory truncates to the same path, so each directory is
        // listed once.
        paths.add(path);

        // Get file
        RMFile file = createFile(path);
        // Only a truncated path is a directory.
        file.setDirectory(index>0);
        files.add(file);
    }
    
    // Return file list
    return files;
}

/**
 * Reads the bytes for this file.
 */
public void readFileImpl(RMFile aFile)
{
    // Get files table columns
    DBColumn dataColumn = getFilesTableColumn("DATA");
    List <DBColumn> columns = Arrays.asList(dataColumn);
    
    // Set condition and query
    RMCondition condition = new RMCondition(getFilesTableColumn("PATH"), RMCondition.Operator.Like, aFile.getPath());
    List <Map> rows = getDatabase().getRows(columns, condition, RMRow.class);
    // A file with no row reads as an empty byte array, not null. With several matches the first
    // row wins.
    byte bytes[] = rows.size()>0? (byte[])rows.get(0).get(dataColumn.getName()) : new byte[0];
    aFile.setBytes(bytes);
}

/**
 * Writes the bytes for this file.
 */
public void writeFileImpl(RMFile aFile)
{
    // Get DATA column
    List <DBColumn> columns = Arrays.asList(getFilesTableColumn("DATA"));
    
    // Set condition
    RMCondition condition = new RMCondition(getFilesTableColumn("PATH"), RMCondition.Operator.Like, aFile.getPath());
    
    // Create row with path and data, then update (or insert if missing)
    RMRow row = new RMRow(getFilesTableEntity()); // This will set properties with values to be stored
    // PATH is set alongside DATA so that the insert-on-fail branch writes a complete row. Only
    // DATA is in the update column list.
    row.put(getFilesTableColumn("PATH").getName(), aFile.getPath());
    row.put(getFilesTableColumn("DATA").getName(), aFile.getBytes());
    getDatabase().updateRow(row, columns, condition, true);
}

/**
 * Deletes the bytes for this file.
 */
public void deleteFileImpl(RMFile aFile)
{
    // Every row whose PATH matches is deleted, not just the first.
    RMCondition condition = new RMCondition(getFilesTableColumn("PATH"), RMCondition.Operator.Like, aFile.getPath());
    getDatabase().deleteRows(condition);
}

/**
 * Returns the DBOX_FILES table.
 */
public DBTable getFilesTable()  { return getFilesTable(true); }

/**
 * Returns the DBOX_FILES table.
 */
public DBTable getFilesTable(boolean doCreate)
{
    // A missing table is not cached when doCreate is false, so later calls query the database
    // again. getFilesTableColumn always passes true, so it can create the table.
    if (_filesTable==null) {
        _filesTable = getDatabase().getTable("DBOX_FILES");
        if (_filesTable==null && doCreate)
            _filesTable = createFilesTable();
    }
    return _filesTable;
}

/**
 * Returns a column given a property name.
 */
public DBColumn getFilesTableColumn(String aName)  { return getFilesTable().getColumn(aName); }

/**
 * Creates the DBOX_FILES table.
 */
protected DBTable createFilesTable()
{
    // Create table DBOX_FILES
    DBTable table = getDatabase().getVendor().createTable(); table.setName("DBOX_FILES");
    
    // Create column "PATH"
    DBColumn pathColumn = getDatabase().getVendor().createColumn();
    // Quotes the vendor adds around a column name are stripped, so the stored name is bare.
    pathColumn.setName(RMStringUtils.delete(getDatabase().getSQLColumnName("PATH"), "\""));
    table.addColumn(pathColumn);
   
    // Create column "DATA"
    DBColumn dataColumn = getDatabase().getVendor().createColumn();
    dataColumn.setName(RMStringUtils.delete(getDatabase().getSQLColumnName("DATA"), "\""));
    // Only DATA gets an explicit type; PATH keeps the vendor column's default.
    dataColumn.setSQLType(Types.BLOB);
    table.addColumn(dataColumn);
    
    // Add files table to database and return
    getDatabase().createTable(table);
    return table;
}

/**
 * Returns the DBOX_FILES table as a fake entity.
 */
public DBEntity getFilesTableEntity()
{
    if (_filesTableEntity==null)
        _filesTableEntity = new DBEntity(getFilesTable());
    return _filesTableEntity;
}

/**
 * Creates a new entity for given entity.
 */
public RMEntity createEntityImpl(RMEntity anEntity)
{
    // Clone entity and set schema
    DBEntity entity = (DBEntity)new DBEntity().clone(anEntity);
    // The schema must be set before createTable, which reaches the database and vendor through
    // getSchema().
    entity.setSchema(getSchema()); // Set entity's schema to this schema
    
    // Create new table for given entity, add table to database and saveSchema
    DBTable table = entity.createTable();
    // The table is created in the database before the entity joins the schema and the schema file
    // is rewritten.
    getDatabase().createTable(table);
    getSchema().addEntity(entity);
    saveSchema();
    
    // Return entity
    return entity;
}

/**
 * Deletes the given entity.
 */
public void deleteEntityImpl(RMEntity anEntity)
{
    // Lookup is case-insensitive. With no table, the drop is skipped but the entity is still
    // removed from the schema.
    DBTable table = getDatabase().getTable(anEntity.getName());
    if (table!=null) getDatabase().dropTable(table);
    getSchema().removeEntity(anEntity);
    saveSchema();
}

/**
 * Drops the database of this data source.
 */
public void delete()  { getServer().dropDatabase(getDatabase()); }

/**
 * Reads the database into a schema. First we will look for the stored schema which is /DBOX_FILES/RMSchema.xml and
 * use that, then add an entity for any table not yet in the schema.
 */
public DBSchema readSchema()
{
    // Create DBSchema for database
    DBSchema schema = new DBSchema(getDatabase());
    
    // If file /DBOX_FILES/RMSchema.xml, then unarchive it
    RMFile schemaFile = getSchemaFile(false);
    // A missing or empty schema file leaves the schema built from tables alone.
    if (schemaFile!=null && schemaFile.getBytes()!=null && schemaFile.getBytes().length>0) {
        RMArchiver archiver = new RMArchiver();
        archiver.readObject(schemaFile.getBytes(), schema);
    }
    
    // Complete reading of DB
    int iMax = getDatabase().getTableCount();
    // Tables the stored schema doesn't name get a fresh entity, inserted at the table's index.
    for(int i=0;i<iMax;i++)
        if (schema.getEntity(getDatabase().getTable(i).getName())==null)
            schema.addEntity(new DBEntity(getDatabase().getTable(i)), i);
    
    // Return schema
    return schema;
}

/**
 * Saves the schema.
 */
public void saveSchema()
{
    // Get clone of schema and if no entities forget it
    RMSchema schema = getSchema().cloneSparse();
    // With no entities, the stored schema file is deleted rather than written empty.
    if (schema.getEntityCount()==0) {
        if (getSchemaFile(false)!=null) getSchemaFile(false).delete();
        return;
    }
    
    // Get bytes using Schema.archive and save to file
    RXElement xml = new RMArchiver().writeObject(schema);
    byte bytes[] = xml.getBytes();
    // This creates the schema file if needed, which can also create the files table.
    RMFile file = getSchemaFile(true);
    file.setBytes(bytes);
    file.save();
}

/**
 * Returns the schema file.
 */
public RMFile getSchemaFile(boolean doCreate)  { return getFile("/DBOX_FILES/RMSchema.xml", doCreate); }

/**
 * Copy DataSource values.
 */
public void copyValues(RMDataSource aDataSource)
{
    // Do normal version
    super.copyValues(aDataSource);
    
    // Cast DataSource
    DBDataSource dbds = RMClassUtils.getInstance(aDataSource, DBDataSource.class); if(dbds==null) return;
    
    // Copy server info info
    getServerInfo().setVendor(dbds.getServerInfo().getVendor());
    // Only vendor, host, port, user name and database name are copied, into the existing server
    // info; that info must not be null.
    getServerInfo().setHostName(dbds.getServerInfo().getHostName());
    getServerInfo().setPort(dbds.getServerInfo().getPort());
    getServerInfo().setUserName(dbds.getServerInfo().getUserName());
    getServerInfo().setDatabaseName(dbds.getServerInfo().getDatabaseName());
}

/**
 * Override to archive.
 */
public RXElement toXML(RXArchiver anArchiver, Object anOwner)
{
    // Archive basic DataSource stuff
    RXElement e = super.toXML(anArchiver, anOwner);
    
    // Add attributes
    e.add("type", "database");
    
    // Archive ServerInfo
    e.add(getServerInfo().toXML(anArchiver, anOwner));
    
    // Return element
    return e;
}

/**
 * Override to unarchive.
 */
public DBDataSource fromXML(RXArchiver anArchiver, RXElement anElement, Object anOwner)
{
    // Unarchive basic DataSource stuff
    super.fromXML(anArchiver, anElement, anOwner);
    // Expects the "server" child written by toXML. A new info is always built, and setServerInfo
    // fires an event only if it differs.
    RXElement serverXML = anElement.getElement("server");
    DBServerInfo serverInfo = new DBServerInfo(); serverInfo.fromXML(anArchiver, serverXML, null);
    setServerInfo(serverInfo);
    
    // Return this data source
    return this;
}

}
