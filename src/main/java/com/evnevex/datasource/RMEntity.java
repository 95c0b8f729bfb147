package com.evnevex.datasource;

import com.evnevex.archiver.RXArchiver;
import com.evnevex.archiver.RXElement;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * A named entity (a table or record type): an ordered list of properties, belonging to a schema.
 */
public class RMEntity implements Cloneable {

    // The name
    String              _name;
    
    // The schema that holds this entity
    RMSchema            _schema;
    
    // The properties
    List <RMProperty>   _props = new ArrayList();

/**
 * Creates an empty entity.
 */
public RMEntity()  { }

/**
 * Creates an entity with given name.
 */
public RMEntity(String aName)  { _name = aName; }

/**
 * Returns the name.
 */
public String getName()  { return _name; }

/**
 * Sets the name.
 */
public void setName(String aName)  { _name = aName; }

/**
 * Returns the schema.
 */
public RMSchema getSchema()  { return _schema; }

/**
 * Sets the schema.
 */
public void setSchema(RMSchema aSchema)  { _schema = aSchema; }

/**
 * Returns the properties.
 */
public List <? extends RMProperty> getProperties()  { return _props; }

/**
 * Returns the number of properties.
 */
public int getPropertyCount()  { return _props.size(); }

/**
 * Returns the property names (the import pane's rows table takes them as its column keys).
 */
public List <String> getPropertyNames()
{
    List <String> names = new ArrayList();
    for(RMProperty p : _props) names.add(p.getName());
    return names;
}

/**
 * Returns the property at given index.
 */
public RMProperty getProperty(int anIndex)  { return _props.get(anIndex); }

/**
 * Returns the property with given name (case insensitive), or null.
 */
public RMProperty getProperty(String aName)
{
    for(RMProperty p : _props) if(p.getName()!=null && p.getName().equalsIgnoreCase(aName)) return p;
    return null;
}

/**
 * Adds a property and makes this entity its owner.
 */
public void addProperty(RMProperty aProp)  { _props.add(aProp); aProp.setEntity(this); }

/**
 * Creates a new property of the class this entity holds.
 */
protected RMProperty createProperty()  { return new RMProperty(); }

/**
 * Returns the relation properties.
 */
public List <? extends RMProperty> getRelations()
{
    List <RMProperty> relations = new ArrayList();
    for(RMProperty p : _props) if(p.getType()==RMProperty.Type.Relation) relations.add(p);
    return relations;
}

/**
 * Returns the first primary property, or null.
 */
public RMProperty getPrimaryProperty()
{
    for(RMProperty p : _props) if(p.isPrimary()) return p;
    return null;
}

/**
 * Copies the name and properties of the given entity into this one (properties made by createProperty) and returns it.
 */
public Object clone(RMEntity anEntity)
{
    setName(anEntity.getName()); _props = new ArrayList();
    for(RMProperty p : anEntity.getProperties()) { RMProperty p2 = createProperty(); p2.copyValues(p); addProperty(p2); }
    return this;
}

/**
 * Returns a copy with copies of the properties.
 */
public RMEntity clone()
{
    RMEntity clone;
    try { clone = (RMEntity)super.clone(); }
    catch(CloneNotSupportedException e) { throw new RuntimeException(e); }
    clone._props = new ArrayList();
    for(RMProperty p : _props) clone.addProperty(p.clone());
    return clone;
}

/**
 * Standard equals: same name and equal properties.
 */
public boolean equals(Object anObj)
{
    if(anObj==this) return true;
    if(!(anObj instanceof RMEntity)) return false;
    RMEntity other = (RMEntity)anObj;
    return Objects.equals(other._name, _name) && other._props.equals(_props);
}

/**
 * Standard hashCode.
 */
public int hashCode()  { return Objects.hashCode(_name); }

/**
 * Returns the name (lists show entities by it).
 */
public String toString()  { return getName(); }

/**
 * Archives this entity as element "entity".
 */
public RXElement toXML(RXArchiver anArchiver, Object anOwner)
{
    RXElement e = new RXElement("entity"); e.add("name", getName());
    for(RMProperty p : _props) e.add(p.toXML(anArchiver, this));
    return e;
}

/**
 * Unarchives this entity.
 */
public Object fromXML(RXArchiver anArchiver, RXElement anElement, Object anOwner)
{
    setName(anElement.getAttributeValue("name")); _props = new ArrayList();
    for(int i=anElement.indexOf("property"); i>=0; i=anElement.indexOf("property", i+1)) {
        RMProperty p = createProperty(); p.fromXML(anArchiver, anElement.get(i), this); addProperty(p); }
    return this;
}

}
