package com.evnevex.datasource;

import com.evnevex.archiver.RXArchiver;
import com.evnevex.archiver.RXElement;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A named dataset: an entity of a data source with a condition, parameters and a filter, and the rows they select.
 */
public class RMQuery {

    // The name
    String              _name;
    
    // The data source
    RMDataSource        _dataSource;
    
    // The entity and the entity name (as archived, until the entity is looked up)
    RMEntity            _entity;
    String              _entityName;
    
    // The condition
    RMCondition         _condition;
    
    // The parameters and their values by name
    List <RMProperty>   _params = new ArrayList();
    Map                 _paramValues = new HashMap();
    
    // The filter text
    String              _filter;
    
    // The rows and the rows that match the filter (null until loaded)
    List <RMRow>        _rows, _filteredRows;

/**
 * Returns the name.
 */
public String getName()  { return _name; }

/**
 * Sets the name.
 */
public void setName(String aName)  { _name = aName; }

/**
 * Returns the data source.
 */
public RMDataSource getDataSource()  { return _dataSource; }

/**
 * Sets the data source.
 */
public void setDataSource(RMDataSource aDataSource)  { _dataSource = aDataSource; _rows = _filteredRows = null; }

/**
 * Returns the entity (an archived entity name is looked up in the data source's schema).
 */
public RMEntity getEntity()
{
    if(_entity==null && _entityName!=null && _dataSource!=null) _entity = _dataSource.getSchema().getEntity(_entityName);
    return _entity;
}

/**
 * Sets the entity.
 */
public void setEntity(RMEntity anEntity)  { _entity = anEntity; _entityName = null; _rows = _filteredRows = null; }

/**
 * Returns the condition.
 */
public RMCondition getCondition()  { return _condition; }

/**
 * Sets the condition.
 */
public void setCondition(RMCondition aCondition)  { _condition = aCondition; }

/**
 * Returns the parameters.
 */
public List <RMProperty> getParameters()  { return _params; }

/**
 * Returns the number of parameters.
 */
public int getParameterCount()  { return getParameters().size(); }

/**
 * Adds a parameter.
 */
public void addParameter(RMProperty aProp)  { getParameters().add(aProp); }

/**
 * Removes a parameter (and its value).
 */
public void removeParameter(RMProperty aProp)  { getParameters().remove(aProp); getParameterValues().remove(aProp.getName()); }

/**
 * Returns the parameter values by parameter name.
 */
public Map getParameterValues()  { return _paramValues; }

/**
 * Sets the filter text.
 */
public void setFilter(String aString)  { _filter = aString; _filteredRows = null; }

/**
 * Returns the rows of the entity that match the condition, loaded from the data source on first call.
 */
public List <RMRow> getRows()
{
    if(_rows==null) {
        RMEntity entity = getEntity(); RMCondition condition = getCondition();
        if(condition!=null && entity!=null) condition.resolve(entity);
        _rows = getDataSource()!=null && entity!=null && entity.getPropertyCount()>0?
            new ArrayList(getDataSource().getRows(entity.getProperties(), condition)) : new ArrayList();
    }
    return _rows;
}

/**
 * Returns the rows with a value whose text contains the filter text (ignoring case); all rows with no filter.
 */
public List getFilteredRows()
{
    if(_filter==null || _filter.length()==0) return getRows();
    if(_filteredRows!=null) return _filteredRows;
    List <RMRow> rows = new ArrayList(); String filter = _filter.toLowerCase();
    for(RMRow row : getRows())
        for(Object value : row.values())
            if(value!=null && RMDataSourceUtils.getString(value).toLowerCase().contains(filter)) { rows.add(row); break; }
    return _filteredRows = rows;
}

/**
 * Drops the loaded rows, so they are read again.
 */
public void refresh()  { _rows = _filteredRows = null; }

/**
 * Archives this query as element "query": name, entity name, condition, parameters and parameter values.
 */
public RXElement toXML(RXArchiver anArchiver, Object anOwner)
{
    // Fields are read directly: subclass getters may load archived info into this query
    RXElement e = new RXElement("query"); e.add("name", getName());
    if(_entity!=null || _entityName!=null) e.add("entity", _entity!=null? _entity.getName() : _entityName);
    if(_condition!=null) e.add(_condition.toXML(anArchiver, this));
    for(RMProperty p : _params) { RXElement pxml = p.toXML(anArchiver, this);
        Object value = _paramValues.get(p.getName());
        if(value!=null) pxml.add("value", RMDataSourceUtils.getString(value));
        e.add(pxml); }
    return e;
}

/**
 * Unarchives this query into this instance.
 */
public Object fromXML(RXArchiver anArchiver, RXElement anElement, Object anOwner)
{
    _name = anElement.getAttributeValue("name", _name);
    _entityName = anElement.getAttributeValue("entity"); _entity = null;
    int index = anElement.indexOf("condition");
    _condition = index>=0? RMCondition.newCondition(anArchiver, anElement.get(index)) : null;
    _params.clear(); _paramValues.clear();
    for(int i=anElement.indexOf("property"); i>=0; i=anElement.indexOf("property", i+1)) {
        RXElement pxml = anElement.get(i); RMProperty p = new RMProperty(); p.fromXML(anArchiver, pxml, this);
        _params.add(p);
        if(pxml.getAttributeValue("value")!=null) _paramValues.put(p.getName(), p.convertValue(pxml.getAttributeValue("value")));
    }
    _rows = _filteredRows = null;
    return this;
}

}
