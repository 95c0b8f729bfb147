package com.evnevex.database;

import java.util.HashMap;
import java.util.Map;

/**
 * A named resource with bytes, stored under a path in a database.
 */
public class DBResource {

    // The Resource manager
    DBResourceManager _manager;

    // The path to resource
    String            _path;

    // The name
    String            _name;

    // The bytes
    byte[]            _bytes;

    // Whether dirty
    boolean           _dirty;

    // A map of meta data
    Map               _metaData = new HashMap();

    /**
     * Creates a new resource.
     */
    public DBResource(DBResourceManager aManager, String aPath, String aName, byte theBytes[])
    {
        _manager = aManager;
        _path = aPath;
        _name = aName;
        _bytes = theBytes;
    }

    /**
     * Returns the resource manager.
     */
    public DBResourceManager getManager()  { return _manager; }

    /**
     * Sets the resource manager.
     */
    public void setManager(DBResourceManager aManager)
    {
        _manager = aManager;
    }

    /**
     * Returns the path this resource is stored under on server.
     */
    public String getPath()  { return _path; }

    /**
     * Sets the path this resource is stored under on server.
     */
    public void setPath(String aPath)
    {
        _path = aPath;
    }

    /**
     * Returns the name of this resource.
     */
    public String getName()  { return _name; }

    /**
     * Returns the byte array, loading it from the manager if not yet set.
     */
    public byte[] getBytes()
    {
        // Resources built by DBResourceManager.getResources carry null bytes and are fetched here
        // on first use. If the database has no data, the field stays null and the next call
        // queries again.
        if (_bytes == null)
            _bytes = getManager().getResourceBytes(getPath(), getName());
        return _bytes;
    }

    /**
     * Sets the resource bytes.
     */
    public void setBytes(byte bytes[])
    {
        _bytes = bytes;
        // Setting bytes always marks the resource dirty. Only setDirty clears the flag.
        setDirty(true);
    }

    /**
     * Returns whether resource is dirty.
     */
    public boolean isDirty()  { return _dirty; }

    /**
     * Sets whether resource is dirty.
     */
    public void setDirty(boolean aValue)  { _dirty = aValue; }

    /**
     * Returns the meta data value for a key.
     */
    public Object getMeta(String aKey)  { return _metaData.get(aKey); }

    /**
     * Set map value for given key.
     */
    public void setMeta(String aKey, Object aValue)
    {
        // A null value removes the key, so getMeta returns null for both absent and cleared keys.
        if (aValue == null) _metaData.remove(aKey);
        else _metaData.put(aKey, aValue);
    }

    /**
     * Saves this resource, or deletes it if it has no bytes.
     */
    public void save()
    {
        // getBytes may load from the database first. A resource whose bytes are still null after
        // that is deleted rather than written.
        if (getBytes() == null) delete();
        else getManager().updateResource(this);
    }

    /**
     * Deletes resource.
     */
    public void delete()
    {
        getManager().deleteResource(this);
    }

}
