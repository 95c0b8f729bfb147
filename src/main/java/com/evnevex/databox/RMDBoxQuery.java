package com.evnevex.databox;

import com.evnevex.archiver.RXArchiver;
import com.evnevex.base.RMListUtils;
import com.evnevex.base.RMUtils;
import com.evnevex.binder.RMBinder;
import com.evnevex.binder.RMListSelectionModel;
import com.evnevex.datasource.RMCondition;
import com.evnevex.datasource.RMDataSource;
import com.evnevex.datasource.RMEntity;
import com.evnevex.datasource.RMFile;
import com.evnevex.datasource.RMProperty;
import com.evnevex.datasource.RMQuery;
import com.evnevex.datasource.RMRow;

import java.util.List;
import java.util.Map;

/**
 * A data box query with rows, parameters and condition.
 */
public class RMDBoxQuery extends RMQuery {
    
    // The Row Binder
    RMBinder         _rowBinder;
    
    // The Query Binder
    RMBinder         _queryBinder;
    
    // The file where query info is stored
    RMFile         _queryInfoFile;

/**
 * Creates a new data box query.
 */
public RMDBoxQuery(String aName)
{
    setName(aName);
}

/**
 * Returns the data source.
 */
public RMDataBox getDataBox()  { return (RMDataBox)getDataSource(); }

/**
 * Override to add default parameters and condition.
 */
public void setDataSource(RMDataSource aDataSource)
{
    // The data source must be set first: getEntity() below loads the query info file through
    // getDataSource().
    super.setDataSource(aDataSource);
    // Defaults are seeded only when the query has no parameters yet, so parameters read from an
    // existing info file are kept.
    if(getParameterCount()==0 && aDataSource.getDefaultParameters(getEntity())!=null) {
        for(RMProperty parameter : aDataSource.getDefaultParameters(getEntity()))
            addParameter(parameter);
        // setCondition also refreshes the query, and through it the row binder if one exists.
        setCondition(aDataSource.getDefaultCondition(getEntity()));
    }
}

/**
 * Override to load query info file.
 */
public RMEntity getEntity()  { getQueryInfoFile(); return super.getEntity(); }

/**
 * Override to load query info file.
 */
public RMCondition getCondition()  { getQueryInfoFile(); return super.getCondition(); }

/**
 * Override to refresh after setting condition.
 */
public void setCondition(RMCondition aCondition)
{
    super.setCondition(aCondition);
    // Rows are refreshed so that they reflect the new condition.
    refresh();
}

/**
 * Override to load query info file.
 */
public List<RMProperty> getParameters()  { getQueryInfoFile(); return super.getParameters(); }

/**
 * Override to load query info file.
 */
public Map getParameterValues()  { getQueryInfoFile(); return super.getParameterValues(); }

/**
 * Override to refresh row binder.
 */
public void setFilter(String aString)
{
    super.setFilter(aString);
    // The row binder shows getFilteredRows(), so it has to refresh to pick up the new filter.
    getRowBinder().refresh();
}

/**
 * Returns the row binder.
 */
public RMBinder getRowBinder()
{
    // The binder is created lazily and refreshed once, so it holds rows on first use.
    if(_rowBinder==null) {
        _rowBinder = new RowBinder();
        _rowBinder.refreshObjectsImmediately(false);
    }
    return _rowBinder;
}

/**
 * Returns the parameters entity.
 */
public RMEntity getParametersEntity()
{
    // Returns null when there are no parameters, so callers must handle null. The entity name for
    // a query "Orders" would be "OrdersQuery".
    if(getParameterCount()==0) return null;
    RMEntity entity = new RMEntity(getName() + "Query");
    for(RMProperty p : getParameters()) {
        entity.addProperty(p);
    }
    return entity;
}

/**
 * Override to refresh row binder.
 */
public void refresh()
{
    // This only refreshes a binder that already exists. A refresh, such as one from setCondition
    // during setDataSource, never creates it.
    super.refresh();
    
    // Reset binder
    if(_rowBinder!=null) getRowBinder().refresh();
}

/**
 * Returns the info file for the query.
 */
public RMFile getQueryInfoFile()
{
    // Every getter override calls this, so the info file is loaded on first access and looked up
    // again when the query name changes.
    return getQueryInfoFile(false);
}

/**
 * Returns the info file for the query.
 */
public RMFile getQueryInfoFile(boolean doCreate)
{
    // If query info file isn't set, look it up by name
    if(_queryInfoFile==null || !_queryInfoFile.getSimpleName().equalsIgnoreCase(getName())) {
     
        // Get file for path (if doCreate, this creates file)
        _queryInfoFile = getDataSource().getFile("/DBOX_FILES/Queries/" + getName() + ".qry", doCreate);
        
        // If file was found, load bytes into this query
        if(_queryInfoFile!=null)
            loadQueryInfo(_queryInfoFile.getBytes());
    }
    
    // Return info file
    return _queryInfoFile;
}

/**
 * Loads the file info from serialized info source passed in.
 */
public void loadQueryInfo(Object aSource)
{
    // Get bytes and check for null/empty
    byte bytes[] = RMUtils.getBytes(aSource);
    // A null or empty source leaves the query unchanged.
    if(bytes==null || bytes.length==0) return;
    
    // Read object
    RXArchiver archiver = new RXArchiver();
    // Archived values are read into this instance, not into a new query.
    archiver.readObject(bytes, this);
}

/**
 * Save query info back to query info file.
 */
public void saveQueryInfoFile()
{
    // Get bytes for this object in archived form
    RXArchiver archiver = new RXArchiver();
    // Bytes are captured before the file lookup below, because that lookup may reload file
    // contents into this query.
    byte bytes[] = archiver.writeObject(this).getBytes();
    
    // Get query info file, set bytes and save
    RMFile queryInfoFile = getQueryInfoFile(true);
    // The file lives at "/DBOX_FILES/Queries/<name>.qry" and is created if missing.
    queryInfoFile.setBytes(bytes);
    queryInfoFile.save();
}

/**
 * Row Binder.
 */
public class RowBinder extends RMBinder {
    
    /** Create new RowBinder. */
    public RowBinder()
    {
        super(RMDBoxQuery.this.getName(), RMListSelectionModel.SelectionMode.MultipleInterval, false);
    }
    
    /** Returns the list of model objects for binder. */
    protected List getModelObjects()
    {
        return getFilteredRows();
    }

    /** Returns a new entry for binder list. */
    protected Object createModelObject()
    {
        // New rows use the query's own entity, not this binder's getEntity(), which can differ
        // when parameters exist.
        return new RMRow(RMDBoxQuery.this.getEntity());
    }

    /** Adds a new entry at given index to binder list. */
    protected void addModelObject(Object anObj, int anIndex)
    {
        // The query's rows and the data box are updated together, so the binder list and stored
        // data stay in step. The index is into the (filtered) rows the binder shows: the row goes
        // after the shown row before it.
        List shownRows = getFilteredRows();
        getRows().add(anIndex>0? RMListUtils.indexOfId(getRows(), shownRows.get(anIndex-1)) + 1 : 0, (RMRow)anObj);
        getDataBox().insertRow((RMRow)anObj);
    }

    /** Removes given entry from binder list. */
    protected void removeModelObject(Object anObj)
    {
        getRows().remove(anObj);
        getDataBox().deleteRow((RMRow)anObj);
    }

    /** Returns the binder entity. */
    public RMEntity getEntity()
    {
        // With parameters, the entity comes from the visible schema under the query's name.
        // Otherwise the query's entity is used.
        if(getParameterCount()>0)
            return getDataBox().getSchemaVisible().getEntity(RMDBoxQuery.this.getName());
        return RMDBoxQuery.this.getEntity();
    }

    /** Returns the object value for the given key for the given object. */
    public Object getObjectValue(Object anObj, String aKey)
    {
        // Handle parameter values
        if(aKey.startsWith("Query.")) return getObjectValue(getParameterValues(), aKey.substring(6));
        
        // Do normal version
        else return super.getObjectValue(anObj, aKey);
    }
    
    /** Sets the object value for the given key for the given object. */
    public void setObjectValues(String anAspect, String aKey, Object aValue)
    {
        // Handle change to parameter values
        if(aKey.startsWith("Query.")) setObjectValue(getParameterValues(), aKey.substring(6), aValue);
        
        // Do normal version
        else super.setObjectValues(anAspect, aKey, aValue);
    }
    
    /** Sets the value for the given key in the given object and queues a row's update in the data box. */
    public void setObjectValue(Object anObj, String aKey, Object aValue)
    {
        super.setObjectValue(anObj, aKey, aValue);
        if(anObj instanceof RMRow) getDataBox().updateRow((RMRow)anObj);
    }
}

}
