package com.evnevex.binder;

import com.evnevex.archiver.RXArchiver;
import com.evnevex.archiver.RXElement;
import com.evnevex.base.RMUtils;
import com.evnevex.datasource.RMEntity;
import com.evnevex.datasource.RMProperty;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * An RMBinder to binder model objects to XML by mapping to java.util.Map objects.
 */
public class RMMapBinder extends RMBinder {
    
    // The RMEntity that defines the modelObjects
    RMEntity           _entity = new RMEntity("Map");
    
/**
 * Returns the list of modelobjects that this binder is managing, creating one default object if needed.
 */
protected List getModelObjects()
{
    if (_modelObjects==null) {
        _modelObjects = new ArrayList();
        _modelObjects.add(createObject());
    }
    return _modelObjects;
}

/**
 * Returns the RMEntity that defines the modelObjects e.g., fields, attributes, metadata, etc.
 */
public RMEntity getEntity()  { return _entity; }

/**
 * Creates a new instance by creating a new map and setting any defaults.
 */
public Object createObject()
{
    // Create map and assign any non-null default values
    Map map = new MBHashMap();
    for (int i=0, iMax=getEntity().getPropertyCount(); i<iMax; i++) { RMProperty p = getEntity().getProperty(i);
        if (p.getDefaultValue()!=null)
            map.put(p.getName(), p.getDefaultValue());
    }
    return map;
}

/**
 * Override to clone entity.
 */
public Object clone()
{
    RMMapBinder clone = (RMMapBinder)super.clone();
    clone._modelObjects = null;
    clone._entity = RMUtils.clone(_entity);
    return clone;
}

/**
 * Override to archive binder type and entity.
 */
public RXElement toXML(RXArchiver anArchiver, Object anOwner)
{
    RXElement e = super.toXML(anArchiver, anOwner);
    e.add("type", "map");
    e.add(anArchiver.toXML(getEntity(), this));
    return e;
}

/**
 * Override to unarchive binder type and entity.
 */
public Object fromXML(RXArchiver anArchiver, RXElement anElement, Object anOwner)
{
    super.fromXML(anArchiver, anElement, anOwner);
    
    RXElement entityXML = anElement.get("entity");
    if (entityXML!=null)
        _entity = (RMEntity)new RMEntity().fromXML(anArchiver, entityXML, this);
    return this;
}

/**
 * A custom HashMap subclass that converts values according to the entity property for key.
 */
private class MBHashMap extends HashMap {
    
    /** Override to apply converted value of property for key, if exists, then call super. */
    public Object put(Object aKey, Object aValue)
    {
        RMProperty p = _entity.getProperty((String)aKey);
        if (p!=null)
            aValue = p.convertValue(aValue);
        return super.put(aKey, aValue);
    }

};

}
