package com.evnevex.databox;

import com.evnevex.base.RMClassUtils;
import com.evnevex.base.RMStringUtils;
import com.evnevex.datasource.RMDataSource;
import com.evnevex.datasource.RMFile;
import com.evnevex.shape.RMDocument;

import java.util.List;

/**
 * A RMFile for DataBoxes.
 */
public class RMDBoxFile extends RMFile implements RMDocument.Source {
    
    // The underlying file
    RMFile               _file;
    
    // The RMDocument
    RMDocument           _document;

    // The RMDBoxFile that contains the script bytes associated with this file
    RMDBoxFile           _scriptFile;
    
    // The parsed script class
    Class                _scriptClass;

    // The parsed script instance
    Object               _scriptInstance;
    
    // Script parse error if present
    String               _scriptError;
    
/**
 * Creates a new DataBoxFile.
 */
public RMDBoxFile(RMDataSource aDS, RMFile aFile)
{
    // The data source must be an RMDataBox, because getDataBox casts it and getScriptFile asks it
    // for the sister .groovy file.
    setDataSource(aDS);
    setFile(aFile);
}

/**
 * Returns the owner DataBox.
 */
public RMDataBox getDataBox()  { return (RMDataBox)getDataSource(); }

/**
 * Returns the actual file.
 */
public RMFile getFile()  { return _file; }

/**
 * Sets the actual file.
 */
public void setFile(RMFile aFile)  { _file = aFile; }

/**
 * Returns a document associated with file bytes (creating it if necessary).
 */
public RMDocument getDocument()
{
    // If document not set, set it
    if(_document==null)
        setDocument(createDocument());
        
    // Set DataSource
    _document.setDataSource(getDataBox());
    
    // Return document
    return _document;
}

/**
 * Sets the document.
 */
public void setDocument(RMDocument aDocument)
{
    // Set document
    _document = aDocument;
    
    // Set filename
    if(_document!=null)
        _document.setFilename(getPath());
}

/**
 * Creates a document for this file.
 */
protected RMDocument createDocument()
{
    // If has script, call script.getUI()
    if(getScriptFile()!=null && getScriptFile().getBytes()!=null && getScriptInstance()!=null) {
        // The script class must implement DocOwner or this cast throws. The instance gets this
        // file's bytes before getUI, so it builds its UI from the current content.
        DocOwner scriptOwner = (DocOwner)getScriptInstance();
        scriptOwner.setBytes(getBytes());
        RMDocument doc = scriptOwner.getUI();
        // A null UI from the script falls through to building the document straight from the file
        // bytes.
        if(doc!=null) return doc;
    }
    
    // Create document from file bytes
    return RMDocument.getDoc(getBytes());
}

/**
 * Returns the .groovy script file associated with this file.
 */
public RMDBoxFile getScriptFile()
{
    // If not set, set it
    if(_scriptFile==null)  
        _scriptFile = getPath().endsWith(".groovy") ? this : getDataBox().getFile(RMStringUtils.getPathSister(getPath(), ".groovy"));
    
    // Return script file
    return _scriptFile;
}

/**
 * Returns the script class for this script.
 */
public Class getScriptClass()
{
    // If script class is set, return it
    if(_scriptClass!=null) return _scriptClass;
    
    // Get script file - if null, return null
    if(getScriptFile()==null) return null;
    
    // If different file, forward to it
    if(getScriptFile()!=this) return getScriptFile().getScriptClass();
    
    // Parse script class, recording any error
    try { _scriptError = null; _scriptClass = RMGroovyUtils.parseClass(getScriptFile().getBytes(), getSimpleName()); }
    catch(Exception e) { _scriptError = e.toString(); }
    catch(Throwable t) { _scriptError = t.toString() + "\n" + RMStringUtils.getStackTraceString(t); t.printStackTrace(); }
    
    // Return script class
    return _scriptClass;
}

/**
 * Returns the script instance for this script.
 */
public Object getScriptInstance()
{
    // If different file, forward to it (the instance is held by the script file, which setBytes drops it from)
    if(getScriptFile()!=null && getScriptFile()!=this) return getScriptFile().getScriptInstance();
    
    // If script instance is not set, generate it
    if(_scriptInstance==null) { Class c = getScriptClass(); if(c!=null) _scriptInstance = RMClassUtils.newInstance(c); }
    
    // Return script instance
    return _scriptInstance;
}

/**
 * Returns the script error if applicable.
 */
public String getScriptError()
{
    // The error is held by the file that owns the script. A sister file forwards to it, and with
    // no .groovy file there is no error to report.
    return getScriptFile()==null? null : getScriptFile()==this? _scriptError : getScriptFile().getScriptError();
}

/**
 * Returns the file bytes.
 */
public byte[] getBytes()  { return getFile().getBytes(); }

/**
 * Sets the file bytes.
 */
public void setBytes(byte theBytes[])
{
    // Update bytes, document, script
    getFile().setBytes(theBytes);
    // Dropping the cached document makes the next getDocument rebuild it from the new bytes.
    setDocument(null);
    // The script instance is dropped so the next createDocument makes a fresh one. For a .groovy
    // file the script file is this file itself, and its parsed class is dropped too so new script bytes take effect.
    if(getScriptFile()!=null) getScriptFile()._scriptInstance = null;
    _scriptClass = null;
}

/**
 * Returns the file path.
 */
public String getPath()  { return getFile().getPath(); }

/**
 * Sets the file path.
 */
public void setPath(String aPath)  { getFile().setPath(aPath); }

/**
 * Whether this file is a directory.
 */
public boolean isDirectory()  { return getFile().isDirectory(); }

/**
 * Sets whether this file is a directory.
 */
public void setDirectory(boolean aFlag)  { getFile().setDirectory(aFlag); }

/**
 * Whether this file is visible.
 */
public boolean isVisible()  { return getFile().isVisible(); }

/**
 * Sets whether this file is visible.
 */
public void setVisible(boolean aFlag)  { getFile().setVisible(aFlag); }

/**
 * DataBoxFiles can be safely cast to parent.
 */
public RMDBoxFile getParent()  { return (RMDBoxFile)super.getParent(); }

/**
 * Returns the subfolders or files.
 */
public List <RMDBoxFile> getChildren()  { return (List)super.getChildren(); }

/**
 * Returns the visible DBFiles at given index in list of all visible files.
 */
public RMDBoxFile getVisibleChild(int anIndex)  { return (RMDBoxFile)super.getVisibleChild(anIndex); }

/**
 * Refreshes this file by clearing its bytes, document and script instance.
 */
public void refresh()  { setBytes(null); }

}
