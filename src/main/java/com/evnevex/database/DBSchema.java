package com.evnevex.database;

import com.evnevex.datasource.RMEntity;
import com.evnevex.datasource.RMSchema;

/**
 * A RMSchema implementation backed by a database.
 */
public class DBSchema extends RMSchema {
    
    // The DBDatabase
    DBDatabase _database;

/**
 * Creates a new DBSchema.
 */
public DBSchema(DBDatabase aDB)
{
    setDatabase(aDB);
    setName(aDB.getName());
}

/**
 * Returns the database.
 */
public DBDatabase getDatabase()  { return _database; }

/**
 * Sets the database.
 */
public void setDatabase(DBDatabase aDatabase)  { _database = aDatabase; }

/**
 * Override to return DBEntity.
 */
public DBEntity getEntity(int anIndex)  { return (DBEntity)super.getEntity(anIndex); }

/**
 * Returns a new unconfigured entity.
 */
protected RMEntity createEntity()  { return new DBEntity(); }

/**
 * Removes entities that have no table or are equivalent to their database table.
 */
public void removeEquivalentEntities()
{
    // Iterates backward so removeEntity(i) does not shift entries not yet visited. An entity is
    // kept only if its table exists and it differs from one freshly built from that table.
    for (int i=getEntityCount()-1;i>=0;i--) { DBEntity entity = getEntity(i);
        DBTable table = getDatabase().getTable(entity.getName());
        if(table==null || entity.equals(new DBEntity(table))) removeEntity(i); }
}

/**
 * Returns a sparse clone.
 */
public DBSchema cloneSparse()
{
    // The pruning runs on the clone, so the result holds only entities that differ from the
    // database.
    DBSchema clone = (DBSchema)super.clone();
    clone.removeEquivalentEntities();
    return clone;
}

}
