package com.evnevex.base;

import com.evnevex.archiver.RXElement;
import com.evnevex.datasource.RMEntity;
import com.evnevex.datasource.RMProperty;
import com.evnevex.datasource.RMSchema;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads a dataset XML file written by RMXMLWriter (plus "RMResource" file elements): the schema, the rows of each
 * entity as maps with values of the property types, and the resource elements.
 */
public class RMXMLReader {

    // The schema
    RMSchema                  _schema = new RMSchema();
    
    // The rows by entity name
    Map <String,List<Map>>    _entityLists = new HashMap();
    
    // The resource elements
    List <RXElement>          _resources = new ArrayList();

/**
 * Reads the given file.
 */
public void readObject(File aFile) throws IOException
{
    RXElement xml = RXElement.getElement(Files.readAllBytes(aFile.toPath()));
    int index = xml.indexOf("schema");
    if(index>=0) _schema.fromXML(null, xml.get(index), this);
    for(int i=xml.indexOf("row"); i>=0; i=xml.indexOf("row", i+1)) { RXElement rowXML = xml.get(i);
        RMEntity entity = _schema.getEntity(rowXML.getAttributeValue("entity")); if(entity==null) continue;
        getEntityList(entity.getName()).add(getRow(entity, rowXML)); }
    for(int i=xml.indexOf("RMResource"); i>=0; i=xml.indexOf("RMResource", i+1))
        _resources.add(xml.get(i));
}

/**
 * Returns the row map for a row element of given entity (nested rows become related maps or lists).
 */
Map getRow(RMEntity anEntity, RXElement aRowXML)
{
    Map row = new HashMap();
    for(int i=aRowXML.indexOf("value"); i>=0; i=aRowXML.indexOf("value", i+1)) { RXElement v = aRowXML.get(i);
        RMProperty p = anEntity.getProperty(v.getAttributeValue("name"));
        row.put(p!=null? p.getName() : v.getAttributeValue("name"), p!=null? p.convertValue(v.getValue()) : v.getValue()); }
    for(int i=aRowXML.indexOf("row"); i>=0; i=aRowXML.indexOf("row", i+1)) { RXElement r = aRowXML.get(i);
        RMProperty p = anEntity.getProperty(r.getAttributeValue("property"));
        RMEntity relEntity = _schema.getEntity(r.getAttributeValue("entity")); if(p==null || relEntity==null) continue;
        Map related = getRow(relEntity, r);
        if(p.isToMany()) { if(row.get(p.getName())==null) row.put(p.getName(), new ArrayList());
            ((List)row.get(p.getName())).add(related); }
        else row.put(p.getName(), related);
    }
    return row;
}

/**
 * Returns the schema.
 */
public RMSchema getSchema()  { return _schema; }

/**
 * Returns the rows of the entity with given name.
 */
public List <Map> getEntityList(String aName)
{
    List <Map> list = _entityLists.get(aName);
    if(list==null) _entityLists.put(aName, list = new ArrayList());
    return list;
}

/**
 * Returns the resource elements (attribute "path", bytes as value).
 */
public List <RXElement> getResources()  { return _resources; }

}
