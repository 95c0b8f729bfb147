package com.evnevex.base;

import com.evnevex.archiver.RXElement;
import com.evnevex.datasource.RMDataSourceUtils;
import com.evnevex.datasource.RMEntity;
import com.evnevex.datasource.RMProperty;
import com.evnevex.datasource.RMSchema;

import java.util.List;
import java.util.Map;

/**
 * Writes a schema and its rows as a "dataset" XML element: the schema (with a root entity that holds a list of each
 * entity's rows), then a "row" element per row with a "value" element per value. RMXMLReader reads it back.
 */
public class RMXMLWriter {

/**
 * Returns the XML for given map of entity name to rows of given schema. Related rows are nested up to given depth.
 */
public RXElement getXML(Map theEntityRows, RMSchema aSchema, int aDepth)
{
    // Add schema copy with root entity that holds a to-many relation to each entity
    String name = aSchema.getName()!=null? aSchema.getName() : "Root";
    RXElement xml = new RXElement("dataset"); xml.add("name", name);
    RMSchema schema = aSchema.clone(); RMEntity root = new RMEntity(name);
    for(RMEntity entity : schema.getEntities()) {
        RMProperty relation = new RMProperty(entity.getName(), RMProperty.Type.Relation);
        relation.setRelation(entity.getName(), true); root.addProperty(relation);
    }
    schema.addEntity(root); schema.setRootEntity(root);
    xml.add(schema.toXML(null, this));
    
    // Add rows of each entity
    for(RMEntity entity : aSchema.getEntities()) {
        List <Map> rows = (List)theEntityRows.get(entity.getName()); if(rows==null) continue;
        for(Map row : rows) xml.add(getRowXML(entity, row, aDepth));
    }
    return xml;
}

/**
 * Returns the XML for a row of given entity.
 */
RXElement getRowXML(RMEntity anEntity, Map aRow, int aDepth)
{
    RXElement xml = new RXElement("row"); xml.add("entity", anEntity.getName());
    for(RMProperty p : anEntity.getProperties()) { Object value = aRow.get(p.getName());
        if(value==null) continue;
        RMEntity relEntity = p.getType()==RMProperty.Type.Relation? p.getRelationEntity() : null;
        
        // Relations: related rows nested while depth allows, else a to-one relation is written as its key
        if(value instanceof Map || value instanceof List) {
            if(relEntity==null) continue;
            if(aDepth>1) for(Object item : value instanceof List? (List)value : List.of(value))
                xml.add(getRowXML(relEntity, (Map)item, aDepth-1).add("property", p.getName()));
            else if(value instanceof Map && relEntity.getPrimaryProperty()!=null)
                xml.add(new RXElement("value", String.valueOf(((Map)value).get(relEntity.getPrimaryProperty().getName())))
                    .add("name", p.getName()));
        }
        
        // Other values as text
        else xml.add(new RXElement("value", RMDataSourceUtils.getString(value)).add("name", p.getName()));
    }
    return xml;
}

}
