package com.evnevex.database;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A class to select, retrieve, generate resource objects.
 */
public class DBResourceManager {

    // The Database
    DBDatabase       _database;

    // The resource table
    DBTable          _resourceTable;

    // The list of resources
    Map<String, List> _resources = new HashMap();

    /**
     * Creates a new resource manager for given database.
     */
    public DBResourceManager(DBDatabase aDB)
    {
        _database = aDB;
    }

    /**
     * Returns the database whose server will be used to store the resources.
     */
    public DBDatabase getDatabase()  { return _database; }

    /**
     * Returns the server of the database.
     */
    public DBServer getDatabaseServer()  { return getDatabase().getServer(); }

    /**
     * Returns the resources list..
     */
    public List<DBResource> getResources(String aPath, String aType)
    {
        List<DBColumn> columns = new ArrayList();
        // Only PATH and NAME are fetched, so the returned resources have null bytes until getBytes
        // loads them. Each resource takes aPath, not the row's PATH value.
        columns.add(getResourceTable().getColumn("PATH"));
        columns.add(getResourceTable().getColumn("NAME"));
        DBCondition condition = getCondition(aPath, null, aType);
        List<DBRow> rows = getDatabase().getRows(columns, condition);
        List<DBResource> resources = new ArrayList(rows.size());
        for (DBRow row : rows)
            resources.add(new DBResource(this, aPath, (String) row.get("NAME"), null));
        return resources;
    }

    /**
     * Returns the item for a given name.
     */
    public DBResource getResource(String aPath, String aName)
    {
        return getResource(aPath, aName, false);
    }

    /**
     * Returns the item for given path and name.
     */
    public DBResource getResource(String aPath, String aName, boolean doCreate)
    {
        List<DBRow> rows = getDatabase().getRows(getResourceTable().getColumns(), getCondition(aPath, aName, null));
        // Only the first matching row is used.
        if (rows.size() > 0) { DBRow row = rows.get(0);
            return new DBResource(this, aPath, aName, (byte[]) row.get("DATA"));
        }
        // With doCreate, a resource with null bytes is returned. Nothing is written until it is
        // saved.
        if (doCreate)
            return new DBResource(this, aPath, aName, null);
        return null;
    }

    /**
     * Returns the data for given path and name.
     */
    public byte[] getResourceBytes(String aPath, String aName)
    {
        List<DBColumn> columns = Arrays.asList(new DBColumn[] { getResourceTable().getColumn("DATA") });
        DBCondition condition = getCondition(aPath, aName, null);
        List<DBRow> rows = getDatabase().getRows(columns, condition);
        // Returns null when no row matches.
        if (rows.size() < 1) return null;
        return (byte[]) rows.get(0).get("DATA");
    }

    /**
     * Updates the given resource in database.
     */
    public void updateResource(DBResource aResource)
    {
        // Get resource table columns
        List<DBColumn> columns = Arrays.asList(new DBColumn[] { getResourceTable().getColumn("DATA") });

        // Create condition from resource
        DBCondition condition = getCondition(aResource.getPath(), aResource.getName(), null);

        // Create row from resource
        DBRow row = new DBRow(getResourceTable());
        // The row carries PATH and NAME as well as DATA, while only DATA is listed as the column
        // to update. The match is by path and name, with doInsert set to true.
        row.put("PATH", aResource.getPath());
        row.put("NAME", aResource.getName());
        row.put("DATA", aResource.getBytes());

        // Update database rows
        getDatabase().updateRows(Arrays.asList(new DBRow[] { row }), columns, condition, true);
    }

    /**
     * Deletes the given resource from database.
     */
    public boolean deleteResource(DBResource aResource)
    {
        if (deleteResources(aResource.getPath(), aResource.getName()) > 0) return true;
        return false;
    }

    /**
     * Deletes the resources for given path and name from database.
     */
    public int deleteResources(String aPath, String aName)
    {
        DBCondition condition = getCondition(aPath, aName, null);
        DBRow row = new DBRow(getResourceTable());
        row.put("PATH", aPath);
        row.put("NAME", aName);
        return getDatabase().deleteRows(Arrays.asList(new DBRow[] { row }), condition);
    }

    /**
     * Returns a condition for path, name and type.
     */
    private DBCondition.Composite getCondition(String aPath, String aName, String aType)
    {
        DBColumn pathColumn = getResourceTable().getColumn("PATH");
        DBColumn nameColumn = getResourceTable().getColumn("NAME");
        DBCondition.Composite condition = new DBCondition.Composite();
        // Path is the first term, so it takes no operator. Name and type are ANDed after it. All
        // values become quoted literals; path and name must match exactly, so % and _ inside them
        // are plain characters.
        if (aPath != null) condition.addCondition(null, new DBCondition(pathColumn, DBCondition.Operator.EQUALS,
            "'" + escapeQuotes(aPath) + "'"));
        if (aName != null) condition.addCondition(DBCondition.Operator.AND, new DBCondition(nameColumn,
            DBCondition.Operator.EQUALS, "'" + escapeQuotes(aName) + "'"));
        // The type matches names ending in a dot plus the type. For example, type "png" gives the
        // pattern '%.png'.
        if (aType != null) condition.addCondition(DBCondition.Operator.AND, new DBCondition(nameColumn,
            DBCondition.Operator.LIKE, "'%." + escapeQuotes(aType) + "'"));
        return condition;
    }

    /**
     * Doubles single quotes so the value can be used inside an SQL string literal.
     */
    private static String escapeQuotes(String aValue)
    {
        // For example, it's becomes it''s.
        return aValue.replace("'", "''");
    }

    /**
     * Returns the resource table, creating it if it doesn't exist.
     */
    public DBTable getResourceTable()
    {
        if (_resourceTable != null) return _resourceTable;
        // The resource table is looked up by exact name, which loads the database's table list if
        // needed. It is created when absent and cached afterwards.
        _resourceTable = getDatabase().getTable("DATABOX_RESOURCES");
        if (_resourceTable == null)
            _resourceTable = createResourceTable();
        return _resourceTable;
    }

    /**
     * Creates the resource table with PATH, NAME and binary DATA columns.
     */
    protected DBTable createResourceTable()
    {
        DBTable table = new DBTable(getDatabase(), "DATABOX_RESOURCES");
        table.addColumn(new DBColumn(table, "PATH"));
        table.addColumn(new DBColumn(table, "NAME"));
        // The anonymous subclass sets the column type to Binary when the column is constructed.
        table.addColumn(new DBColumn(table, "DATA") {
            { setType("Binary"); }
        });
        // The table is created in the database before it is returned.
        getDatabase().createTable(table);
        return table;
    }
}
