package com.evnevex.database;

import com.evnevex.datasource.RMEntity;
import com.evnevex.datasource.RMProperty;

import java.util.List;

/**
 * An RMEntity subclass that holds a reference to a DBTable.
 */
public class DBEntity extends RMEntity {
    
    // The DBTable
    DBTable      _table;

/**
 * Creates an empty DBEntity.
 */
public DBEntity()  { }

/**
 * Creates a DBEntity for table.
 */
public DBEntity(DBTable aTable)
{
    // Set name/table
    setName(aTable.getName());
    // The table is set before properties are added, and each column becomes one property.
    setTable(aTable);
    
    // Add properties for columns
    for(DBColumn column : aTable.getColumns())
        addProperty(new DBProperty(column));
}

/**
 * Returns the table for this entity.
 */
public DBTable getTable()
{
    // Resolved lazily by name through the schema's database, so the schema must be set. Stays null
    // if no table matches.
    if (_table==null) setTable(getSchema().getDatabase().getTable(getName()));
    return _table;
}

/**
 * Sets the table for this entity.
 */
protected void setTable(DBTable aTable)  { _table = aTable; }

/**
 * Returns the schema for this entity.
 */
public DBSchema getSchema()  { return (DBSchema)super.getSchema(); }

/**
 * Returns the properties for this entity.
 */
public List <DBProperty> getProperties()  { return (List)super.getProperties(); }

/**
 * Creates a new property for this entity.
 */
protected RMProperty createProperty()  { return new DBProperty(); }

/**
 * Creates a database table from properties. Not all properties need a column.
 */
public DBTable createTable()
{
    // Create DBTable
    DBTable table = getSchema().getDatabase().getVendor().createTable();
    table.setName(getName());
    // Derived properties get no column, so the table can have fewer columns than the entity has
    // properties.
    table.setDatabase(getSchema().getDatabase());
    
    // Create database columns for all non-derived properties
    for(DBProperty property : getProperties())
        if (!property.isDerived())
            table.addColumn(property.createColumn());
    
    // Return table
    return table;
}

}
