package com.evnevex.datasource;

import com.evnevex.archiver.RXArchiver;
import com.evnevex.archiver.RXElement;
import com.evnevex.base.RMListUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The entities of a data source, in order, with an optional root entity that only holds the others.
 */
public class RMSchema implements Cloneable {

    // The name
    String            _name;
    
    // The entities
    List <RMEntity>   _entities = new ArrayList();
    
    // The name of the root entity
    String            _rootEntityName;

/**
 * Creates an empty schema.
 */
public RMSchema()  { }

/**
 * Creates a schema with given name.
 */
public RMSchema(String aName)  { _name = aName; }

/**
 * Returns the name.
 */
public String getName()  { return _name; }

/**
 * Sets the name.
 */
public void setName(String aName)  { _name = aName; }

/**
 * Returns the entities.
 */
public List <RMEntity> getEntities()  { return _entities; }

/**
 * Returns the number of entities.
 */
public int getEntityCount()  { return _entities.size(); }

/**
 * Returns the entity at given index.
 */
public RMEntity getEntity(int anIndex)  { return _entities.get(anIndex); }

/**
 * Returns the entity with given name (case insensitive), or null.
 */
public RMEntity getEntity(String aName)
{
    for(RMEntity e : _entities) if(e.getName()!=null && e.getName().equalsIgnoreCase(aName)) return e;
    return null;
}

/**
 * Adds an entity at the end.
 */
public void addEntity(RMEntity anEntity)  { addEntity(anEntity, getEntityCount()); }

/**
 * Adds an entity at given index (clamped to the end) and makes this schema its owner.
 */
public void addEntity(RMEntity anEntity, int anIndex)
{
    _entities.add(Math.min(anIndex, getEntityCount()), anEntity); anEntity.setSchema(this);
}

/**
 * Removes the entity at given index.
 */
public RMEntity removeEntity(int anIndex)  { return _entities.remove(anIndex); }

/**
 * Removes the given entity.
 */
public void removeEntity(RMEntity anEntity)
{
    int index = RMListUtils.indexOfId(_entities, anEntity); if(index>=0) removeEntity(index);
}

/**
 * Creates a new entity of the class this schema holds.
 */
protected RMEntity createEntity()  { return new RMEntity(); }

/**
 * Returns the root entity, or null.
 */
public RMEntity getRootEntity()  { return _rootEntityName!=null? getEntity(_rootEntityName) : null; }

/**
 * Sets the root entity.
 */
public void setRootEntity(RMEntity anEntity)  { _rootEntityName = anEntity!=null? anEntity.getName() : null; }

/**
 * Returns a copy with copies of the entities.
 */
public RMSchema clone()
{
    RMSchema clone;
    try { clone = (RMSchema)super.clone(); }
    catch(CloneNotSupportedException e) { throw new RuntimeException(e); }
    clone._entities = new ArrayList();
    for(RMEntity e : _entities) clone.addEntity(e.clone());
    return clone;
}

/**
 * Archives this schema as element "schema".
 */
public RXElement toXML(RXArchiver anArchiver, Object anOwner)
{
    RXElement e = new RXElement("schema");
    if(getName()!=null) e.add("name", getName());
    if(_rootEntityName!=null) e.add("root", _rootEntityName);
    for(RMEntity entity : _entities) e.add(entity.toXML(anArchiver, this));
    return e;
}

/**
 * Unarchives this schema: entities are made by createEntity, so subclasses read back their own entity class.
 */
public Object fromXML(RXArchiver anArchiver, RXElement anElement, Object anOwner)
{
    if(anElement.getAttributeValue("name")!=null) setName(anElement.getAttributeValue("name"));
    _rootEntityName = anElement.getAttributeValue("root");
    for(int i=anElement.indexOf("entity"); i>=0; i=anElement.indexOf("entity", i+1)) {
        RMEntity entity = createEntity(); entity.fromXML(anArchiver, anElement.get(i), this); addEntity(entity); }
    return this;
}

}
