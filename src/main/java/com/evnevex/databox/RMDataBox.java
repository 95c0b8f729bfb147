package com.evnevex.databox;

import com.evnevex.archiver.RXArchiver;
import com.evnevex.archiver.RXElement;
import com.evnevex.base.RMListUtils;
import com.evnevex.database.DBDataSource;
import com.evnevex.database.DBDatabase;
import com.evnevex.database.DBServer;
import com.evnevex.database.DBServerInfo;
import com.evnevex.database.DBTable;
import com.evnevex.datasource.RMCondition;
import com.evnevex.datasource.RMDataSource;
import com.evnevex.datasource.RMEntity;
import com.evnevex.datasource.RMFile;
import com.evnevex.datasource.RMFileDataSource;
import com.evnevex.datasource.RMProperty;
import com.evnevex.datasource.RMRow;
import com.evnevex.datasource.RMSchema;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This class provides an interface to a remote database though a table list. It is also a data source over a list of
 * data sources: the root (index 0) holds its files (as RMDBoxFiles), schema, rows and queries.
 */
public class RMDataBox extends RMDataSource {
    
    // The DB database that backs this DataBox
    DBDatabase                      _database;
    
    // A list of data tables
    List <RMDataBoxTable>         _dataBoxTables;

    // The data sources (the first is the root)
    List <RMDataSource>           _dataSources = new ArrayList();

    // The queries (null until read from the query files)
    List <RMDBoxQuery>            _queries;

/**
 * Creates an empty DataBox (data sources come from fromXML).
 */
public RMDataBox()  { }

/**
 * Creates a DataBox from a database.
 */
public RMDataBox(DBDatabase aDatabase)
{
    _database = aDatabase;
    addDataSource(new DBDataSource(aDatabase.getServer()));
    setName(aDatabase.getName());
}

/**
 * Returns the underlying DBDatabase.
 */
public DBDatabase getDatabase()  { return _database; }

/**
 * Returns the databaseServer that backs this dbox.
 */
public DBServer getDatabaseServer()  { return getDatabase().getServer(); }

/**
 * Returns how many tables there are in this dbox.
 */
public int getTableCount()  { return getTables().size(); }

/**
 * Returns the table at a given index.
 */
public RMDataBoxTable getTable(int anIndex)  { return getTables().get(anIndex); }

/**
 * Returns the list of data tables.
 */
public List <RMDataBoxTable> getTables()
{
    // If already created, just return
    if (_dataBoxTables!=null) return _dataBoxTables;
    
    // Create from database tables, skipping the resource table
    _dataBoxTables = new ArrayList();
    DBTable resourceTable = getDatabase().getResourceManager().getResourceTable(); // may create (add) it: not in the loop
    for (DBTable table : getDatabase().getTables()) {
        if (table==resourceTable) continue;
        _dataBoxTables.add(new RMDataBoxTable(this, table));
    }
    
    // Return
    return _dataBoxTables;
}

/**
 * Adds a table.
 */
public void addTable(RMDataBoxTable aTable)  { addTable(aTable, getTableCount()); }

/**
 * Adds a table for a given index.
 */
public void addTable(RMDataBoxTable aTable, int anIndex)  { getTables().add(anIndex, aTable); }

/**
 * Removes a table.
 */
public RMDataBoxTable removeTable(int anIndex)  { return getTables().remove(anIndex); }

/**
 * Removes a table.
 */
public int removeTable(RMDataBoxTable aTable)
{
    int index = RMListUtils.indexOfId(getTables(), aTable);
    if (index>=0) removeTable(index);
    return index;
}

/**
 * Returns a table for a given name.
 */
public RMDataBoxTable getTable(String aName)
{
    for (RMDataBoxTable dataBoxTable : getTables())
        if (dataBoxTable.getName().equals(aName))
            return dataBoxTable;
    return null;
}

/**
 * Returns the root data source.
 */
public RMDataSource getDataSource()  { return _dataSources.size()>0? _dataSources.get(0) : null; }

/**
 * Returns the data source at given index.
 */
public RMDataSource getDataSource(int anIndex)  { return _dataSources.get(anIndex); }

/**
 * Returns the data sources.
 */
public List <RMDataSource> getDataSources()  { return _dataSources; }

/**
 * Adds a data source (the first added is the root).
 */
public void addDataSource(RMDataSource aDataSource)  { _dataSources.add(aDataSource); }

/**
 * Removes a data source (not the root).
 */
public void removeDataSource(RMDataSource aDataSource)
{
    int index = RMListUtils.indexOfId(_dataSources, aDataSource);
    if (index>0) _dataSources.remove(index);
}

/**
 * Returns the schema of the root.
 */
public RMSchema getSchema()  { return getDataSource().getSchema(); }

/**
 * Returns the schema of the datasets: an entity for each query, named after the query.
 */
public RMSchema getSchemaVisible()
{
    RMSchema schema = new RMSchema(getName());
    for (RMDBoxQuery query : getQueries()) if (query.getEntity()!=null) {
        RMEntity entity = (RMEntity)new RMEntity().clone(query.getEntity());
        entity.setName(query.getName()); schema.addEntity(entity);
    }
    return schema;
}

/**
 * Returns the dataset of a generated report: each name gives the filtered rows of the query of that name.
 */
public Map getDataset()
{
    return new HashMap() { public Object get(Object aKey) {
        RMDBoxQuery query = aKey instanceof String? getQuery((String)aKey, true) : null;
        return query!=null? query.getFilteredRows() : null; } };
}

/**
 * Returns the rows from the root.
 */
public List <RMRow> getRowsImpl(List <? extends RMProperty> theProps, RMCondition aCondition, Class <? extends RMRow> aClass)
{
    return getDataSource().getRowsImpl(theProps, aCondition, aClass);
}

/**
 * Inserts the row in the root.
 */
public void insertRowImpl(RMRow aRow)  { getDataSource().insertRowImpl(aRow); }

/**
 * Updates the row in the root.
 */
public void updateRowImpl(RMRow aRow)  { getDataSource().updateRowImpl(aRow); }

/**
 * Deletes the row from the root.
 */
public void deleteRowImpl(RMRow aRow)  { getDataSource().deleteRowImpl(aRow); }

/**
 * Creates the entity in the root, replacing one of the same name (with its rows): callers that edit an entity create
 * it again and insert all its rows again.
 */
public RMEntity createEntityImpl(RMEntity anEntity)
{
    RMEntity old = getEntity(anEntity.getName());
    if (old!=null) getDataSource().deleteEntity(old);
    return getDataSource().createEntity(anEntity);
}

/**
 * Deletes the entity from the root, if it is (still) in the root's schema.
 */
public void deleteEntityImpl(RMEntity anEntity)
{
    if (RMListUtils.containsId(getSchema().getEntities(), anEntity)) getDataSource().deleteEntity(anEntity);
}

/**
 * Deletes the storage of the root.
 */
public void delete()  { getDataSource().delete(); }

/**
 * Returns the root directory.
 */
public RMDBoxFile getRootDirectory()  { return (RMDBoxFile)super.getRootDirectory(); }

/**
 * Returns the file for given path, or null if absent.
 */
public RMDBoxFile getFile(String aPath)  { return (RMDBoxFile)super.getFile(aPath); }

/**
 * Returns the file for given path, creating it if absent and requested.
 */
public RMDBoxFile getFile(String aPath, boolean doCreate)  { return (RMDBoxFile)super.getFile(aPath, doCreate); }

/**
 * Returns a DataBox file for a new file of the root.
 */
public RMFile createFile(String aPath)  { return new RMDBoxFile(this, getDataSource().createFile(aPath)); }

/**
 * Returns the root's files in given directory as DataBox files.
 */
public List <RMFile> getFilesImpl(String aDirPath)
{
    List <RMFile> files = new ArrayList();
    for (RMFile file : getDataSource().getFilesImpl(aDirPath)) files.add(new RMDBoxFile(this, file));
    return files;
}

/**
 * Reads the bytes of a file from the root.
 */
public void readFileImpl(RMFile aFile)  { getDataSource().readFileImpl(((RMDBoxFile)aFile).getFile()); }

/**
 * Writes the bytes of a file to the root.
 */
public void writeFileImpl(RMFile aFile)  { getDataSource().writeFileImpl(((RMDBoxFile)aFile).getFile()); }

/**
 * Deletes a file from the root.
 */
public void deleteFileImpl(RMFile aFile)  { getDataSource().deleteFileImpl(((RMDBoxFile)aFile).getFile()); }

/**
 * Returns the queries, one for each file in /DBOX_FILES/Queries.
 */
public List <RMDBoxQuery> getQueries()
{
    if (_queries!=null) return _queries;
    _queries = new ArrayList();
    RMFile dir = getFile("/DBOX_FILES/Queries");
    if (dir!=null) for (RMFile file : dir.getChildren())
        if (file.getType().equals("qry")) addQuery(new RMDBoxQuery(file.getSimpleName()));
    return _queries;
}

/**
 * Returns the number of queries.
 */
public int getQueryCount()  { return getQueries().size(); }

/**
 * Returns the query with given name (ignoring case), or null.
 */
public RMDBoxQuery getQuery(String aName)
{
    for (RMDBoxQuery query : getQueries())
        if (query.getName().equalsIgnoreCase(aName)) return query;
    return null;
}

/**
 * Returns the query with given name; if absent and requested, a new query of that name for the entity of that name
 * (null if there is no such entity).
 */
public RMDBoxQuery getQuery(String aName, boolean doCreate)
{
    RMDBoxQuery query = getQuery(aName);
    RMEntity entity = query==null && doCreate && aName!=null? getEntity(aName) : null;
    if (entity!=null) { query = new RMDBoxQuery(aName); query.setEntity(entity); addQuery(query); }
    return query;
}

/**
 * Adds a query and makes this DataBox its data source.
 */
public void addQuery(RMDBoxQuery aQuery)
{
    getQueries().add(aQuery);
    aQuery.setDataSource(this);
}

/**
 * Forgets cached files and queries, refreshes the root data source (its schema and tables are read again) and fires a
 * "Refresh" property change.
 */
public void refresh()
{
    _queries = null;
    getDataSource().refresh();
    super.refresh();
}

/**
 * Archives the name and the data sources as element "databox".
 */
public RXElement toXML(RXArchiver anArchiver, Object anOwner)
{
    RXElement e = super.toXML(anArchiver, anOwner); e.setName("databox");
    for (RMDataSource dataSource : getDataSources()) e.add(dataSource.toXML(anArchiver, this));
    
    // The root's user name and password go on this element (the applet maker drops them when login is required)
    RXElement server = e.indexOf("data-source")>=0? e.get("data-source").get("server") : null;
    if (server!=null && server.hasAttribute("user-name")) { e.add("username", server.getAttribute("user-name")); server.removeAttribute("user-name"); }
    if (server!=null && server.hasAttribute("password")) { e.add("password", server.getAttribute("password")); server.removeAttribute("password"); }
    return e;
}

/**
 * Unarchives the name and the data sources (database and file data sources).
 */
public RMDataBox fromXML(RXArchiver anArchiver, RXElement anElement, Object anOwner)
{
    super.fromXML(anArchiver, anElement, anOwner);
    for (int i=anElement.indexOf("data-source"); i>=0; i=anElement.indexOf("data-source", i+1)) {
        RXElement dsXML = anElement.get(i); String type = dsXML.getAttributeValue("type");
        if ("database".equals(type)) addDataSource(new DBDataSource().fromXML(anArchiver, dsXML, this));
        else if ("file".equals(type)) addDataSource(new RMFileDataSource(null, "").fromXML(anArchiver, dsXML, this));
    }
    
    // Give the root's server the user name and password of this element
    if (getDataSource() instanceof DBDataSource) { DBServerInfo info = ((DBDataSource)getDataSource()).getServerInfo();
        if (anElement.hasAttribute("username")) info.setUserName(anElement.getAttribute("username"));
        if (anElement.hasAttribute("password")) info.setPassword(anElement.getAttribute("password")); }
    return this;
}

}
