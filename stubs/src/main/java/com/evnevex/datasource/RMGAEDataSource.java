// Plain stand-in for the cloud data source (not this program's own code; this machine can't reach the cloud store):
// it holds a DBDataSource and keeps its data there.
package com.evnevex.datasource;

import com.evnevex.database.DBDataSource;

import java.util.List;

/**
 * A cloud data source, stood in for by the database data source it holds.
 */
public class RMGAEDataSource extends RMDataSource {

    // The database data source
    DBDataSource       _dbDataSource;

    /** Creates a data source that keeps its data in the given database data source. */
    public RMGAEDataSource(DBDataSource aDataSource)  { _dbDataSource = aDataSource; setName(aDataSource.getName()); }

    /** Returns the database data source. */
    public DBDataSource getDBDataSource()  { return _dbDataSource; }

    /** Returns the database's schema. */
    public RMSchema getSchema()  { return _dbDataSource.getSchema(); }

    /** Returns the database's rows. */
    public List <RMRow> getRowsImpl(List <? extends RMProperty> theProps, RMCondition aCondition, Class <? extends RMRow> aClass)
    {
        return _dbDataSource.getRowsImpl(theProps, aCondition, aClass);
    }

    /** Inserts the row in the database. */
    public void insertRowImpl(RMRow aRow)  { _dbDataSource.insertRowImpl(aRow); }

    /** Updates the row in the database. */
    public void updateRowImpl(RMRow aRow)  { _dbDataSource.updateRowImpl(aRow); }

    /** Deletes the row from the database. */
    public void deleteRowImpl(RMRow aRow)  { _dbDataSource.deleteRowImpl(aRow); }

    /** Creates the entity in the database. */
    public RMEntity createEntityImpl(RMEntity anEntity)  { return _dbDataSource.createEntityImpl(anEntity); }

    /** Deletes the entity from the database. */
    public void deleteEntityImpl(RMEntity anEntity)  { _dbDataSource.deleteEntityImpl(anEntity); }

    /** Deletes the database. */
    public void delete()  { _dbDataSource.delete(); }

    /** Returns the database's files of a directory. */
    public List <RMFile> getFilesImpl(String aDirPath)  { return _dbDataSource.getFilesImpl(aDirPath); }

    /** Reads a file from the database. */
    public void readFileImpl(RMFile aFile)  { _dbDataSource.readFileImpl(aFile); }

    /** Writes a file to the database. */
    public void writeFileImpl(RMFile aFile)  { _dbDataSource.writeFileImpl(aFile); }

    /** Deletes a file from the database. */
    public void deleteFileImpl(RMFile aFile)  { _dbDataSource.deleteFileImpl(aFile); }

}
