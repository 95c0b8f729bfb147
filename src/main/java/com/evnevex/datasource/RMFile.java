package com.evnevex.datasource;

import com.evnevex.base.RMListUtils;
import java.util.ArrayList;
import java.util.List;

/**
 * A file or directory of a data source: an absolute "/"-separated path, bytes read lazily through the data source,
 * and children listed by it.
 */
public class RMFile {

    // The data source
    RMDataSource                _dataSource;
    
    // The path
    String                      _path;
    
    // The bytes (null until read)
    byte                        _bytes[];
    
    // Whether file is a directory and whether it is visible
    boolean                     _directory, _visible = true;
    
    // The children (null until listed)
    List <? extends RMFile>     _children;

/**
 * Returns the data source.
 */
public RMDataSource getDataSource()  { return _dataSource; }

/**
 * Sets the data source.
 */
public void setDataSource(RMDataSource aDataSource)  { _dataSource = aDataSource; }

/**
 * Returns the path.
 */
public String getPath()  { return _path; }

/**
 * Sets the path.
 */
public void setPath(String aPath)  { _path = aPath; }

/**
 * Returns the last path component, with extension ("/" for the root).
 */
public String getName()  { String p = getPath(); return p.equals("/")? p : p.substring(p.lastIndexOf('/')+1); }

/**
 * Returns the name without its extension.
 */
public String getSimpleName()  { String n = getName(); int i = n.lastIndexOf('.'); return i>0? n.substring(0, i) : n; }

/**
 * Returns the extension in lower case, without the dot ("" if none).
 */
public String getType()  { String n = getName(); int i = n.lastIndexOf('.'); return i>0? n.substring(i+1).toLowerCase() : ""; }

/**
 * Returns the path of this directory with a trailing "/".
 */
public String getDirectoryPath()  { return getPath().endsWith("/")? getPath() : getPath() + "/"; }

/**
 * Returns whether this file is a directory.
 */
public boolean isDirectory()  { return _directory; }

/**
 * Sets whether this file is a directory.
 */
public void setDirectory(boolean aFlag)  { _directory = aFlag; }

/**
 * Returns whether this file is visible.
 */
public boolean isVisible()  { return _visible; }

/**
 * Sets whether this file is visible.
 */
public void setVisible(boolean aFlag)  { _visible = aFlag; }

/**
 * Returns the bytes, read through the data source on first call.
 */
public byte[] getBytes()
{
    if(_bytes==null && !isDirectory() && getDataSource()!=null)
        getDataSource().readFile(this);
    return _bytes;
}

/**
 * Sets the bytes.
 */
public void setBytes(byte theBytes[])  { _bytes = theBytes; }

/**
 * Returns the parent directory from the data source (null for the root).
 */
public RMFile getParent()
{
    if(getPath().equals("/")) return null;
    String path = getPath().substring(0, getPath().lastIndexOf('/'));
    return getDataSource().getFile(path.length()>0? path : "/", true, true);
}

/**
 * Returns the children, listed by the data source on first call.
 */
public List <? extends RMFile> getChildren()
{
    if(_children==null) _children = isDirectory()? getDataSource().getFiles(getPath()) : new ArrayList();
    return _children;
}

/**
 * Returns the visible children.
 */
List <RMFile> getVisibleChildren()
{
    List <RMFile> files = new ArrayList();
    for(RMFile file : getChildren()) if(file.isVisible()) files.add(file);
    return files;
}

/**
 * Returns the number of visible children.
 */
public int getVisibleChildCount()  { return getVisibleChildren().size(); }

/**
 * Returns the visible child at given index.
 */
public RMFile getVisibleChild(int anIndex)  { return getVisibleChildren().get(anIndex); }

/**
 * Returns the index of the given file among the visible children (-1 if absent).
 */
public int getChildIndex(RMFile aFile)  { return RMListUtils.indexOfId(getVisibleChildren(), aFile); }

/**
 * Writes this file through the data source.
 */
public void save()  { getDataSource().writeFile(this); }

/**
 * Deletes this file through the data source.
 */
public void delete()  { getDataSource().deleteFile(this); }

/**
 * Returns the path.
 */
public String toString()  { return getPath(); }

}
