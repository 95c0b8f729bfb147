// Plain stand-in for the cloud data source (not this program's own code; this machine can't reach the cloud store):
// DataBox only tests for it and asks for the database data source that keeps its data.
package com.evnevex.datasource;

import com.evnevex.database.DBDataSource;

/**
 * A cloud data source whose data a database data source keeps.
 */
public abstract class RMGAEDataSource extends RMDataSource {

    // The database data source that keeps the data
    DBDataSource       _dbDataSource;

    /** Returns the database data source that keeps the data. */
    public DBDataSource getDBDataSource()  { return _dbDataSource; }

}
