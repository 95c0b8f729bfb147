package com.evnevex.databox;

import com.evnevex.database.DBResource;
import com.evnevex.shape.RMDocument;

/**
 * A document stored for a DataBox table: a resource of the database's DATABOX_RESOURCES table, under the table name.
 */
public class RMDataBoxTableResource {

    // The table
    RMDataBoxTable    _table;
    
    // The resource name (a file name)
    String            _name;
    
    // The database resource
    DBResource        _resource;
    
    // The document
    RMDocument        _document;

/**
 * Creates a resource of given name for a table.
 */
public RMDataBoxTableResource(RMDataBoxTable aTable, String aName)  { _table = aTable; _name = aName; }

/**
 * Returns the DataBox.
 */
public RMDataBox getDataBox()  { return _table._dataBox; }

/**
 * Returns the table.
 */
public RMDataBoxTable getTable()  { return _table; }

/**
 * Returns the database resource (created, without bytes, if absent).
 */
public DBResource getResource()
{
    if (_resource==null)
        _resource = getDataBox().getDatabase().getResourceManager().getResource(_table.getName(), _name, true);
    return _resource;
}

/**
 * Returns the document read from the resource bytes (a new document if it has none), named after the resource.
 */
public RMDocument getDocument()
{
    if (_document==null) {
        byte bytes[] = getResource().getBytes();
        _document = bytes!=null && bytes.length>0? RMDocument.getDoc(bytes) : new RMDocument();
        _document.setFilename(_name);
        _document.setDataSource(getDataBox());
    }
    return _document;
}

}
