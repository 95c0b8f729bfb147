package com.evnevex.databox;

import com.evnevex.archiver.RXElement;
import com.evnevex.base.RMCSVReader;
import com.evnevex.base.RMFileUtils;
import com.evnevex.base.RMStringUtils;
import com.evnevex.base.RMXMLReader;
import com.evnevex.binder.RMBinder;
import com.evnevex.binder.RMListSelectionModel;
import com.evnevex.datasource.RMEntity;
import com.evnevex.datasource.RMSchema;
import com.evnevex.shape.RMBinderShape;
import com.evnevex.shape.RMDocument;
import com.evnevex.swing.RJPanel;
import com.evnevex.swing.RMFileChooserUtils;
import com.evnevex.swing.Ribs;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JOptionPane;

/**
 * A class to manage Swing UI for import of data.
 */
public class RMImportPane {  
    
    // The UI panel
    RJPanel              _ui;

    // The type of import source
    public enum SourceType { File, Clipboard }

    // The import source
    SourceType           _sourceType = SourceType.Clipboard;
    
    // The file source, if of type file
    File                 _fileSource;
    
    // A CSV reader to parse delimited data
    RMCSVReader          _csvReader = new RMCSVReader();
    
    // The current source string
    String               _sourceString;
    
    // The list of imported entities
    List <RMEntity>      _entities = new ArrayList();
    
    // The list of imported data for each entity
    Map <RMEntity,List<Map>>  _entityMaps = new HashMap();

    // The list of other imported files
    List <ImportFile>    _files = new ArrayList();
    
    /**
     * Little class to hold data for another file related to main imported data.
     */
    public class ImportFile {
        String    path;
        byte[]    bytes;
        public ImportFile(String aPath, byte[] theBytes)  { path = aPath; bytes = theBytes; }
    }    
    
/**
 * Shows the import panel.
 */
public boolean showImportPanel()
{
    // If source is already good, just import default source
    if(getSourceString()!=null && getSourceString().length()>100 && getCSVReader().getFieldDelimiterCount()>20)
        importData();
    
    // Otherwise, just show choose source panel
    else setSourceType(SourceType.File);
    
    // Load and reset UI (Ribs.reset skips an owner whose UI isn't loaded yet)
    getUI(); Ribs.reset(this);
    
    // Show dialog panel and return boolean for whether user hit ok
    int option = JOptionPane.showOptionDialog(null, getUI(), "Import Panel",
        JOptionPane.DEFAULT_OPTION, JOptionPane.PLAIN_MESSAGE, null, new String[]{"OK", "Cancel"}, "OK");
    // Option 0 is the "OK" button; Cancel gives 1 and closing the dialog gives -1, so both of
    // those return false.
    if(option==0)
        return true;
    return false;
}

/**
 * Returns the type of import source.
 */
public SourceType getSourceType()  { return _sourceType; }
/**
 * Clearing the source string makes the next getSourceString() read again from the new source type,
 * and importData() then rebuilds the entities from it.
 */
public void setSourceType(SourceType aSourceType)  { _sourceType = aSourceType; setSourceString(null); importData(); }

/**
 * Returns the file source.
 */
public File getFileSource()  { return _fileSource; }
/**
 * Routing through setSourceType() means choosing a file always switches to file mode and
 * re-imports, even if the type was already File.
 */
public void setFileSource(File aSource)  { _fileSource = aSource; setSourceType(SourceType.File); }

/**
 * Returns the delimited reader.
 */
public RMCSVReader getCSVReader()  { return _csvReader; }

/**
 * Returns the source string.
 */
public String getSourceString()
{
    // A null source is not cached, so each call while no source is available tries again, for
    // example by reading the clipboard again.
    if(_sourceString!=null) return _sourceString;
    setSourceString(createSourceString());
    return _sourceString;
}

/**
 * Sets the source string.
 */
protected void setSourceString(String aString)
{
    _sourceString = aString;
    // A null string leaves the CSV reader with the format it detected last.
    if(_sourceString==null) return;
    // The format detected here drives later parsing and the delimiter count checked by
    // showImportPanel().
    getCSVReader().readFormat(_sourceString);
}

/**
 * Creates the source string.
 */
public String createSourceString()
{
    // If source type is file, read bytes and return as string
    if(getSourceType()==SourceType.File) {
        if(getFileSource()==null) return null;
        byte b[] = RMFileUtils.getBytes(getFileSource());
        // Bytes are decoded as ISO Latin, so each byte becomes exactly one character.
        return RMStringUtils.getISOLatinString(b);
    }
    
    // If source type is clipboard, read string from clipboard
    if(getSourceType()==SourceType.Clipboard) {
        Clipboard cb = Toolkit.getDefaultToolkit().getSystemClipboard();
        Transferable xfer = cb.getContents(null);
        // Clipboard contents with no text flavor yield null rather than an error.
        if(xfer.isDataFlavorSupported(DataFlavor.stringFlavor)) {
            try { return (String)xfer.getTransferData(DataFlavor.stringFlavor); }
            catch(Exception e) { e.printStackTrace(); }
        } 
    }
    
    // Return null since we couldn't get string
    return null;
}

/**
 * Returns the source name.
 */
public String getSourceName()
{
    if(getSourceType()==SourceType.File && getFileSource()!=null)
        return RMFileUtils.getFileNameSimple(getFileSource());
    return "Untitled";
}

/**
 * Returns the list of entities.
 */
public List <RMEntity> getEntities()  { return _entities; }

/**
 * Returns the currently selected entity.
 */
public RMEntity getSelectedEntity()  { return (RMEntity)getUI().getBinder("EntitiesBinder").getSelectedObject(); }

/**
 * Returns the list of maps for given entity.
 */
public List <Map> getEntityMaps(RMEntity anEntity)
{
    List <Map> maps = _entityMaps.get(anEntity);
    // A missing entity gets an empty list that is stored in the map, so later appends through the
    // returned list are kept.
    if(maps==null) _entityMaps.put(anEntity, maps = new ArrayList());
    return maps;
}

/**
 * Returns the list of other imported files.
 */
public List <ImportFile> getFiles()  { return _files; }
    
/**
 * Import data.
 */
public void importData()
{
    // Earlier results are dropped first, so a source that yields nothing leaves all three
    // collections empty.
    _entities.clear(); _entityMaps.clear(); _files.clear();
    
    // If import source is an XML file, import XML
    if(getSourceType()==SourceType.File && getFileSource()!=null && RMFileUtils.isFileType(getFileSource(), "xml"))
        importXML();
        
    // Otherwise, set Reader source and read
    else if(getSourceString()!=null)
        importDelimitedString(getSourceName(), getSourceString());
    
    // Reset UI
    Ribs.reset(this);
}

/**
 * Imports delimited data from given string.
 */
public void importDelimitedString(String aName, String aDataString)
{
    // The entity is read from the reader after parsing, so this call must come before getEntity().
    List <Map>  maps = (List)getCSVReader().readObject(aDataString, aName, false);
    RMEntity entity = getCSVReader().getEntity();
    _entities.add(entity);
    _entityMaps.put(entity, maps);
}

/**
 * Imports XML data from the file source.
 */
public void importXML()
{
    RMXMLReader xmler = new RMXMLReader();
    // A parse failure returns with the collections still empty, as cleared by importData().
    try { xmler.readObject(getFileSource()); }
    catch(Exception e) { e.printStackTrace(); return; }
    
    // Add all entities (other than root entity)
    RMSchema schema = xmler.getSchema();
    for(RMEntity entity : schema.getEntities()) {
        // The root entity only holds the others and is not offered as a table.
        if(entity==schema.getRootEntity()) continue;
        getEntities().add(entity);
        getEntityMaps(entity).addAll(xmler.getEntityList(entity.getName()));
    }
    
    // Create list of ImportFiles for reader resources
    for(RXElement fileXML : xmler.getResources()) {
        // The "path" attribute is later matched against "/EntityName/" to follow entity renames.
        String path = fileXML.getAttributeValue("path");
        byte[] bytes = fileXML.getValueBytes();
        _files.add(new ImportFile(path, bytes));
    }
}

/**
 * Returns the UI panel.
 */
public RJPanel getUI()
{
    // If already set, just return
    if(_ui!=null) return _ui;
    
    // Create panel from RIBS file
    _ui = Ribs.getSwing(this);
    
    // Add binders
    _ui.addBinder(new RMBinder("OwnerBinder", this));
    _ui.addBinder(new RMBinder("EntitiesBinder", RMListSelectionModel.SelectionMode.Single, false) {
        protected List getModelObjects()  { return getEntities(); }
    });
    _ui.addBinder(new RMBinder("EntityMapsBinder", RMListSelectionModel.SelectionMode.Single, true) {
        // This returns null when no entity is selected, so the maps list shows nothing.
        protected List getModelObjects()  { return getSelectedEntity()!=null? getEntityMaps(getSelectedEntity()) : null; }
    });

    // Return
    return _ui;
}

/**
 * Reset UI.
 */
public void resetUI()
{
    _ui.setValue("FileSourceRadioButton", getSourceType()==SourceType.File);
    _ui.setValue("ClipboardSourceRadioButton", getSourceType()==SourceType.Clipboard);
}

/**
 * Respond to UI.
 */
public void respondUI(Object anObj)
{
    // Handle FileSourceRadioButton, ClipboardSourceRadioButton
    if(_ui.equals(anObj, "FileSourceRadioButton"))
        setSourceType(SourceType.File);
    
    // These checks are not chained with else, so each one is tested against the same event.
    if(_ui.equals(anObj, "ClipboardSourceRadioButton"))
        setSourceType(SourceType.Clipboard);
    
    // Handle FileChooserButton
    if(_ui.equals(anObj, "FileChooserButton")) {
        String exts[] = { ".txt", ".csv", ".tsv", ".tab" };
        String path = RMFileChooserUtils.showChooser(false, getUI(), "Select Import File", exts);
        // A cancelled chooser returns null and leaves the current source unchanged.
        if(path!=null)
            setFileSource(new File(path));
    }
    
    // Handle ConfigureTableButton
    if(_ui.equals(anObj, "ConfigureTableButton") ||
        (_ui.equals(anObj, "TablesList") && Ribs.getAspectChangeEvent().getClickCount()>1)) {
        
        // Get selected table and open table editor panel
        RMEntity entity = getSelectedEntity();
        RMTableEditor tableEditor = new RMTableEditor(entity, getEntityMaps(entity));
        // A null result means the editor was cancelled, so the entity list is left as it was.
        if(tableEditor.showTableBox()==null)
            return;
        
        // If changes made, integrate them
        RMEntity newEntity = tableEditor.getEntity(); 
        // The edited entity is placed at the end of the list and not at its old position.
        getEntities().remove(entity); getEntities().add(newEntity);
        getEntityMaps(newEntity).addAll(tableEditor.getEntityMaps());
        
        // If entity name changed, update any references in other files
        if(!entity.getName().equals(newEntity.getName())) {
            for(ImportFile file : getFiles()) {
                // Resources under the old entity's folder move to the new one, for example
                // "/Orders/a.png" becomes "/Customers/a.png".
                if(file.path.startsWith("/" + entity.getName() + "/"))
                    file.path = "/" + newEntity.getName() + "/" + RMStringUtils.getPathFileName(file.path);
                // Inside a report, the binder shape named after the old entity is renamed, and the
                // bytes are rewritten only when that shape exists.
                if(file.path.endsWith("rpt")) {
                    RMDocument doc = new RMDocument(file.bytes);
                    RMBinderShape bs = (RMBinderShape)doc.getChildWithName(entity.getName());
                    if(bs!=null) {
                        bs.setName(newEntity.getName(), true);
                        file.bytes = doc.getBytes();
                    }
                }
            }
        }
    }
}

}
