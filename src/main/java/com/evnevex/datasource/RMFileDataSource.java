package com.evnevex.datasource;

import com.evnevex.archiver.RXArchiver;
import com.evnevex.archiver.RXElement;
import com.evnevex.base.RMCSVReader;
import com.evnevex.base.RMClassUtils;
import com.evnevex.base.RMFileUtils;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A data source kept in a folder on disk: each file at folder + path, the rows of each entity in "<Entity>.csv"
 * (a header line of property names, then a line per row) and the schema in "DBOX_FILES/RMSchema.xml".
 */
public class RMFileDataSource extends RMDataSource {

    // The folder
    File       _folder;

/**
 * Creates a data source with given name for the folder at given path.
 */
public RMFileDataSource(String aName, String aPath)  { setName(aName); _folder = new File(aPath); }

/**
 * Returns the type.
 */
public String getTypeString()  { return "Files (" + _folder.getPath() + ")"; }

/**
 * Returns the schema, read from the schema file on first call.
 */
public RMSchema getSchema()
{
    if(_schema==null) {
        _schema = new RMSchema(getName());
        File file = getSchemaFile();
        if(file.exists()) _schema.fromXML(null, RXElement.getElement(RMFileUtils.getBytes(file)), null);
    }
    return _schema;
}

/**
 * Writes the schema file.
 */
protected void saveSchema()  { writeBytes(getSchemaFile(), getSchema().toXML(null, this).getBytes()); }

/**
 * Returns the schema file.
 */
File getSchemaFile()  { return new File(_folder, "DBOX_FILES/RMSchema.xml"); }

/**
 * Returns the rows file of given entity.
 */
File getRowsFile(RMEntity anEntity)  { return new File(_folder, anEntity.getName() + ".csv"); }

/**
 * Returns all rows of given entity, with values converted to the property types.
 */
List <RMRow> readRows(RMEntity anEntity, Class <? extends RMRow> aClass)
{
    List <RMRow> rows = new ArrayList();
    File file = getRowsFile(anEntity); if(!file.exists()) return rows;
    String text = new String(RMFileUtils.getBytes(file), StandardCharsets.UTF_8);
    for(Map map : (List<Map>)new RMCSVReader().readObject(text, anEntity.getName(), false)) {
        RMRow row = aClass!=null? RMClassUtils.newInstance(aClass) : new RMRow();
        row.setEntity(anEntity);
        for(Object key : map.keySet()) { RMProperty p = anEntity.getProperty((String)key);
            row.put(p!=null? p.getName() : (String)key, p!=null? p.convertValue(map.get(key)) : map.get(key)); }
        row.clearChanges(); rows.add(row);
    }
    return rows;
}

/**
 * Writes all rows of given entity.
 */
void writeRows(RMEntity anEntity, List <? extends Map> theRows)
{
    List <RMProperty> props = new ArrayList();
    for(RMProperty p : anEntity.getProperties()) if(!p.isDerived()) props.add(p);
    StringBuilder sb = new StringBuilder();
    for(int i=0; i<props.size(); i++) sb.append(i>0? "," : "").append(getCSVField(props.get(i).getName()));
    sb.append('\n');
    for(Map row : theRows) {
        for(int i=0; i<props.size(); i++) { Object value = row instanceof RMRow?
                ((RMRow)row).getPrimaryValue(props.get(i).getName()) : row.get(props.get(i).getName());
            sb.append(i>0? "," : "").append(value!=null? getCSVField(RMDataSourceUtils.getString(value)) : ""); }
        sb.append('\n');
    }
    writeBytes(getRowsFile(anEntity), sb.toString().getBytes(StandardCharsets.UTF_8));
}

/**
 * Returns a value as CSV field, quoted if it holds a comma, quote or line break.
 */
static String getCSVField(String aString)
{
    if(aString.indexOf(',')<0 && aString.indexOf('"')<0 && aString.indexOf('\n')<0 && aString.indexOf('\r')<0)
        return aString;
    return '"' + aString.replace("\"", "\"\"") + '"';
}

/**
 * Returns the rows of the properties' entity that match the condition.
 */
public List <RMRow> getRowsImpl(List <? extends RMProperty> theProps, RMCondition aCondition, Class <? extends RMRow> aClass)
{
    RMEntity entity = theProps.get(0).getEntity();
    List <RMRow> rows = readRows(entity, aClass);
    if(aCondition!=null) rows.removeIf(row -> !aCondition.matches(row));
    return rows;
}

/**
 * Appends a row to its entity's rows file.
 */
public void insertRowImpl(RMRow aRow)
{
    List rows = readRows(aRow.getEntity(), null); rows.add(aRow);
    writeRows(aRow.getEntity(), rows);
}

/**
 * Replaces the stored rows that match the row as loaded with the row's values.
 */
public void updateRowImpl(RMRow aRow)
{
    RMCondition condition = aRow.getOptimisticCondition();
    List <RMRow> rows = readRows(aRow.getEntity(), null);
    for(int i=0; i<rows.size(); i++) if(condition.matches(rows.get(i))) rows.set(i, aRow);
    writeRows(aRow.getEntity(), rows);
}

/**
 * Removes the stored rows that match the row as loaded.
 */
public void deleteRowImpl(RMRow aRow)
{
    RMCondition condition = aRow.getOptimisticCondition();
    List <RMRow> rows = readRows(aRow.getEntity(), null);
    rows.removeIf(row -> condition.matches(row));
    writeRows(aRow.getEntity(), rows);
}

/**
 * Adds a copy of the entity to the schema (replacing one of the same name), saves the schema and writes an empty rows
 * file.
 */
public RMEntity createEntityImpl(RMEntity anEntity)
{
    RMEntity entity = (RMEntity)new RMEntity().clone(anEntity);
    RMEntity old = getSchema().getEntity(entity.getName()); if(old!=null) getSchema().removeEntity(old);
    getSchema().addEntity(entity);
    saveSchema();
    writeRows(entity, new ArrayList());
    return entity;
}

/**
 * Removes the entity from the schema and deletes its rows file.
 */
public void deleteEntityImpl(RMEntity anEntity)
{
    getSchema().removeEntity(anEntity);
    saveSchema();
    getRowsFile(anEntity).delete();
}

/**
 * Deletes the folder.
 */
public void delete()  { deleteFile(getRootDirectory()); }

/**
 * Returns the files in given directory of the folder.
 */
public List <RMFile> getFilesImpl(String aDirPath)
{
    List <RMFile> files = new ArrayList();
    File dir = new File(_folder, aDirPath); String dirPath = aDirPath.endsWith("/")? aDirPath : aDirPath + "/";
    File children[] = dir.listFiles(); if(children==null) return files;
    for(File child : children) { RMFile file = createFile(dirPath + child.getName());
        file.setDirectory(child.isDirectory()); files.add(file); }
    return files;
}

/**
 * Reads the bytes of a file (an empty array if missing).
 */
public void readFileImpl(RMFile aFile)
{
    File file = new File(_folder, aFile.getPath());
    aFile.setBytes(file.isFile()? RMFileUtils.getBytes(file) : new byte[0]);
}

/**
 * Writes the bytes of a file, creating its directories.
 */
public void writeFileImpl(RMFile aFile)
{
    byte bytes[] = aFile.getBytes();
    writeBytes(new File(_folder, aFile.getPath()), bytes!=null? bytes : new byte[0]);
}

/**
 * Deletes a file (or an empty directory).
 */
public void deleteFileImpl(RMFile aFile)  { new File(_folder, aFile.getPath()).delete(); }

/**
 * Copies the settings of the given data source (and its folder, if it is a file data source).
 */
public void copyValues(RMDataSource aDataSource)
{
    super.copyValues(aDataSource);
    if(aDataSource instanceof RMFileDataSource) { _folder = ((RMFileDataSource)aDataSource)._folder; _schema = null; refresh(); }
}

/**
 * Override to archive type "file" and the folder path.
 */
public RXElement toXML(RXArchiver anArchiver, Object anOwner)
{
    return super.toXML(anArchiver, anOwner).add("type", "file").add("path", _folder.getPath());
}

/**
 * Override to unarchive the folder path.
 */
public RMFileDataSource fromXML(RXArchiver anArchiver, RXElement anElement, Object anOwner)
{
    super.fromXML(anArchiver, anElement, anOwner);
    _folder = new File(anElement.getAttributeValue("path", _folder.getPath())); _schema = null;
    return this;
}

/**
 * Writes bytes to a file, creating its directories.
 */
static void writeBytes(File aFile, byte theBytes[])
{
    aFile.getParentFile().mkdirs(); RMFileUtils.writeBytes(aFile, theBytes);
}

}
