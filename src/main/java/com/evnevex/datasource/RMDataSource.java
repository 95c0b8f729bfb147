package com.evnevex.datasource;

import com.evnevex.archiver.RXArchiver;
import com.evnevex.archiver.RXElement;
import com.evnevex.base.RMListUtils;
import com.evnevex.base.RMObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import javax.swing.SwingUtilities;

/**
 * The abstract source of a schema, rows and files. Subclasses store them by implementing the *Impl methods.
 * Row inserts, updates and deletes are queued and saved together, right after the current event or on
 * saveRowsImmediately (or before rows are read).
 */
public abstract class RMDataSource extends RMObject {

    // The name
    String                 _name;
    
    // The base URL files are previewed from (optional)
    String                 _httpRoot;
    
    // The schema
    RMSchema               _schema;
    
    // The files handed out, by path
    Map <String,RMFile>    _files = new HashMap();
    
    // The rows waiting to be inserted, updated or deleted
    List <RMRow>           _inserts = new ArrayList(), _updates = new ArrayList(), _deletes = new ArrayList();
    
    // Whether a save is scheduled
    boolean                _saveScheduled;

/**
 * Returns the name.
 */
public String getName()  { return _name; }

/**
 * Sets the name.
 */
public void setName(String aName)
{
    if(aName==null? _name==null : aName.equals(_name)) return;
    String old = _name; _name = aName;
    firePropertyChange("Name", old, aName, -1);
}

/**
 * Returns the base URL that .html/.jnlp files are previewed from (null if none).
 */
public String getHTTPRoot()  { return _httpRoot; }

/**
 * Sets the base URL that .html/.jnlp files are previewed from.
 */
public void setHTTPRoot(String aURL)  { _httpRoot = aURL; }

/**
 * Returns a description of the type of this data source.
 */
public String getTypeString()  { return "Data Source"; }

/**
 * Returns the schema (empty until entities are created).
 */
public RMSchema getSchema()
{
    if(_schema==null) _schema = new RMSchema(getName());
    return _schema;
}

/**
 * Returns the entity with given name from the schema (null if none).
 */
public RMEntity getEntity(String aName)  { return getSchema().getEntity(aName); }

/**
 * Returns all data as a map of entity name to rows.
 */
public Map getDataset()
{
    Map map = new HashMap();
    for(RMEntity entity : getSchema().getEntities())
        if(entity.getPropertyCount()>0) map.put(entity.getName(), getRows(entity.getProperties(), null));
    return map;
}

/**
 * Creates an entity like the given one in this data source and returns the stored entity.
 */
public RMEntity createEntity(RMEntity anEntity)  { return createEntityImpl(anEntity); }

/**
 * Deletes the given entity from this data source.
 */
public void deleteEntity(RMEntity anEntity)  { deleteEntityImpl(anEntity); }

/**
 * Returns the properties the query builder offers for given entity.
 */
public List <? extends RMProperty> getQueryParameters(RMEntity anEntity)  { return anEntity.getProperties(); }

/**
 * Returns the parameters a new query for given entity starts with (null for none).
 */
public List <? extends RMProperty> getDefaultParameters(RMEntity anEntity)  { return null; }

/**
 * Returns the condition a new query with default parameters starts with (null for none).
 */
public RMCondition getDefaultCondition(RMEntity anEntity)  { return null; }

/**
 * Returns the rows of the properties' entity matching the condition (all rows for null), after saving queued changes.
 */
public List <RMRow> getRows(List <? extends RMProperty> theProps, RMCondition aCondition)
{
    saveRowsImmediately();
    return getRowsImpl(theProps, aCondition, null);
}

/**
 * Queues a row to be inserted.
 */
public synchronized void insertRow(RMRow aRow)  { addRow(_inserts, aRow); }

/**
 * Queues a row to be updated with its changed values.
 */
public synchronized void updateRow(RMRow aRow)
{
    if(RMListUtils.indexOfId(_inserts, aRow)<0) addRow(_updates, aRow);
}

/**
 * Queues a row to be deleted (a row still waiting to be inserted is just dropped).
 */
public synchronized void deleteRow(RMRow aRow)
{
    int index = RMListUtils.indexOfId(_inserts, aRow);
    if(index>=0) { _inserts.remove(index); return; }
    index = RMListUtils.indexOfId(_updates, aRow); if(index>=0) _updates.remove(index);
    addRow(_deletes, aRow);
}

/**
 * Saves the queued row changes now: inserts, then updates, then deletes.
 */
public synchronized void saveRowsImmediately()
{
    List <RMRow> inserts = _inserts, updates = _updates, deletes = _deletes;
    _inserts = new ArrayList(); _updates = new ArrayList(); _deletes = new ArrayList();
    for(RMRow row : inserts) { insertRowImpl(row); row.clearChanges(); }
    for(RMRow row : updates) { updateRowImpl(row); row.clearChanges(); }
    for(RMRow row : deletes) deleteRowImpl(row);
}

/**
 * Adds a row to a queue (once) and schedules a save after the current event.
 */
private void addRow(List <RMRow> theRows, RMRow aRow)
{
    if(RMListUtils.indexOfId(theRows, aRow)<0) theRows.add(aRow);
    if(_saveScheduled) return;
    _saveScheduled = true;
    SwingUtilities.invokeLater(() -> { synchronized(this) { _saveScheduled = false; } saveRowsImmediately(); });
}

/**
 * Returns the rows of the properties' entity matching the condition, as instances of given class (RMRow for null).
 */
public abstract List <RMRow> getRowsImpl(List <? extends RMProperty> theProps, RMCondition aCondition,
    Class <? extends RMRow> aClass);

/**
 * Stores a new row.
 */
public abstract void insertRowImpl(RMRow aRow);

/**
 * Stores the changed values of a row.
 */
public abstract void updateRowImpl(RMRow aRow);

/**
 * Removes a row.
 */
public abstract void deleteRowImpl(RMRow aRow);

/**
 * Creates an entity like the given one in the store and schema and returns the stored entity.
 */
public abstract RMEntity createEntityImpl(RMEntity anEntity);

/**
 * Removes an entity from the store and schema.
 */
public abstract void deleteEntityImpl(RMEntity anEntity);

/**
 * Deletes the storage of this data source.
 */
public abstract void delete();

/**
 * Returns the root directory (always the same instance until refresh).
 */
public RMFile getRootDirectory()  { return getFile("/", true, true); }

/**
 * Returns the file for given path, or null if absent.
 */
public RMFile getFile(String aPath)  { return getFile(aPath, false); }

/**
 * Returns the file for given path, creating it (as a plain file) if absent and requested.
 */
public RMFile getFile(String aPath, boolean doCreate)  { return getFile(aPath, doCreate, false); }

/**
 * Returns the file for given path, creating it (and its parent directories) if absent and requested.
 * A created file is held in memory until saved.
 */
public RMFile getFile(String aPath, boolean doCreate, boolean isDirectory)
{
    // Normalize path and return the file already handed out for it
    String path = aPath.length()>1 && aPath.endsWith("/")? aPath.substring(0, aPath.length()-1) : aPath;
    RMFile file = _files.get(path);
    if(file!=null) return file;
    
    // The root always exists
    if(path.equals("/")) {
        file = createFile(path); file.setDirectory(true);
        _files.put(path, file); return file;
    }
    
    // Look the file up in its parent directory's children (which puts it in the cache)
    String parentPath = path.substring(0, path.lastIndexOf('/'));
    RMFile parent = getFile(parentPath.length()>0? parentPath : "/", doCreate, true);
    if(parent==null) return null;
    parent.getChildren();
    if(_files.get(path)!=null || !doCreate) return _files.get(path);
    
    // Create file and add it to the parent's children
    file = createFile(path); file.setDirectory(isDirectory);
    _files.put(path, file); ((List)parent.getChildren()).add(file);
    return file;
}

/**
 * Creates a file object for given path (not stored until saved). Files under /DBOX_FILES are invisible.
 */
public RMFile createFile(String aPath)
{
    RMFile file = new RMFile(); file.setDataSource(this); file.setPath(aPath);
    file.setVisible(!aPath.startsWith("/DBOX_FILES"));
    return file;
}

/**
 * Returns the files in given directory, sorted by path (files already handed out are reused).
 */
public List <RMFile> getFiles(String aDirPath)
{
    List <RMFile> files = new ArrayList();
    for(RMFile file : getFilesImpl(aDirPath)) {
        RMFile old = _files.get(file.getPath());
        if(old==null) _files.put(file.getPath(), old = file);
        files.add(old);
    }
    files.sort(Comparator.comparing(RMFile::getPath));
    return files;
}

/**
 * Reads the bytes of the given file (into it, with setBytes).
 */
public void readFile(RMFile aFile)  { readFileImpl(aFile); }

/**
 * Writes the given file into this data source. A directory writes its children (so a directory of another data source
 * is copied into this one).
 */
public void writeFile(RMFile aFile)
{
    if(aFile.isDirectory()) {
        for(RMFile child : aFile.getChildren()) writeFile(child);
        return;
    }
    writeFileImpl(aFile);
}

/**
 * Deletes the given file (a directory with its children) and forgets it.
 */
public void deleteFile(RMFile aFile)
{
    if(aFile.isDirectory())
        for(RMFile child : new ArrayList <RMFile> (aFile.getChildren())) deleteFile(child);
    deleteFileImpl(aFile);
    _files.remove(aFile.getPath());
    RMFile parent = aFile.getPath().equals("/")? null : aFile.getParent();
    if(parent!=null) parent.getChildren().remove(aFile);
}

/**
 * Returns the files in given directory path, each made with createFile.
 */
public abstract List <RMFile> getFilesImpl(String aDirPath);

/**
 * Reads the bytes of a file into it with setBytes (an empty array for a missing file).
 */
public abstract void readFileImpl(RMFile aFile);

/**
 * Stores the bytes of a file.
 */
public abstract void writeFileImpl(RMFile aFile);

/**
 * Removes a file from the store.
 */
public abstract void deleteFileImpl(RMFile aFile);

/**
 * Forgets cached files and fires a "Refresh" property change, so views look everything up again.
 */
public void refresh()
{
    _files.clear();
    firePropertyChange("Refresh", null, this, -1);
}

/**
 * Copies the settings of the given data source.
 */
public void copyValues(RMDataSource aDataSource)
{
    setName(aDataSource.getName());
    setHTTPRoot(aDataSource.getHTTPRoot());
}

/**
 * Archives the settings as element "data-source".
 */
public RXElement toXML(RXArchiver anArchiver, Object anOwner)
{
    RXElement e = new RXElement("data-source");
    if(getName()!=null) e.add("name", getName());
    if(getHTTPRoot()!=null) e.add("http-root", getHTTPRoot());
    return e;
}

/**
 * Unarchives the settings.
 */
public Object fromXML(RXArchiver anArchiver, RXElement anElement, Object anOwner)
{
    setName(anElement.getAttributeValue("name"));
    setHTTPRoot(anElement.getAttributeValue("http-root"));
    return this;
}

}
