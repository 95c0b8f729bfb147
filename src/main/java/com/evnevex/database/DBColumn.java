package com.evnevex.database;

import com.evnevex.base.RMException;
import com.evnevex.base.RMMapUtils;
import com.evnevex.base.RMObject;
import com.evnevex.base.RMUtils;
import com.evnevex.datasource.RMProperty;

import java.sql.DatabaseMetaData;
import java.sql.Types;
import java.util.HashMap;
import java.util.Map;

/**
 * An object that represents a DBColumn or property of a DBTable (analogous to RMProperty).
 */
public class DBColumn extends RMObject {

    // The DBTable that owns this column
    DBTable            _table;
    
    // The column name
    String             _name;
    
    // The SQL Type (see java.sql.Types for integer-backed constants)
    int                _sqlType = Types.VARCHAR;
    
    // Whether column is primary
    boolean            _primary;
    
    // Whether column is nullable
    boolean            _nullable = true;
    
    // Default value
    Object             _defaultValue;
    
    // The table meta data
    Map                _metaData = new HashMap();

/**
 * Creates an empty column.
 */
public DBColumn()  { }

/**
 * Creates a column of the given name for the given table.
 */
public DBColumn(DBTable aTable, String aName)  { setTable(aTable); setName(aName); }

/**
 * Returns the table.
 */
public DBTable getTable()  { return _table; }

/**
 * Sets the table.
 */
public void setTable(DBTable aTable)  { _table = aTable; }

/**
 * Returns the column name.
 */
public String getName()  { return _name; }

/**
 * Sets the column name.
 */
public void setName(String aName)  { _name = aName; }

/**
 * Returns the SQL Type(see java.sql.Types).
 */
public int getSQLType()  { return _sqlType; }

/**
 * Sets the SQL Type(see java.sql.Types).
 */
public void setSQLType(int anSQLType)
{
    if (anSQLType==getSQLType()) return;
    int oldSQLType = _sqlType; _sqlType = anSQLType;
    firePropertyChange("SQLType", oldSQLType, anSQLType, -1);
}

/**
 * Sets the SQL Type for an RMProperty type name (e.g. "Binary").
 */
public void setType(String aType)  { setSQLType(DBProperty.getSQLType(RMProperty.Type.valueOf(aType))); }

/**
 * Return the DBColumn type as a RMProperty type.
 */
public RMProperty.Type getPropertyType()  { return DBProperty.getPropertyType(getSQLType()); }

/**
 * Converts value to property value.
 */
public Object convertValue(Object aValue)
{
    switch(getSQLType()) {
        
        // Handle String values
        case Types.CHAR:
        case Types.VARCHAR:
        case Types.LONGVARCHAR: return RMUtils.stringValue(aValue);
        
        // Handle Number values
        case Types.INTEGER:
        case Types.TINYINT:
        case Types.SMALLINT: return RMUtils.getInteger(aValue);
        case Types.FLOAT: return RMUtils.getFloat(aValue);
        case Types.REAL:
        case Types.DOUBLE: return RMUtils.getDouble(aValue);
        case Types.BIGINT:
        case Types.NUMERIC:
        case Types.DECIMAL: return RMUtils.getBigDecimal(aValue);
        
        // Handle Boolean values
        case Types.BOOLEAN: return RMUtils.booleanValue(aValue);
        
        // Handle Date values
        case Types.DATE:
        case Types.TIME:
        case Types.TIMESTAMP: return RMUtils.getDate(aValue);
        
        // Handle BinaryStream values
        case Types.BLOB:
        case Types.BINARY:
        case Types.VARBINARY:
        case Types.LONGVARBINARY: return RMUtils.getBytes(aValue);
        
    } // End switch
    
    // Return value itself
    return aValue;
}

/**
 * Returns whether this column is a primary key in the table.
 */
public boolean isPrimary()  { return _primary; }

/**
 * Sets whether this column is a primary key in the table.
 */
public void setPrimary(boolean isPrimary)
{
    if (isPrimary==_primary) return;
    boolean oldPrimary = _primary; _primary = isPrimary;
    firePropertyChange("Primary", oldPrimary, isPrimary, -1);
}

/**
 * Returns whether this column can be null.
 */
public boolean isNullable()  { return _nullable;}

/**
 * Sets whether this column can be null.
 */
public void setNullable(boolean aValue)
{
    if (aValue==isNullable()) return;
    boolean oldNullable = _nullable; _nullable = aValue;
    firePropertyChange("Nullable", oldNullable, aValue, -1);
}

/**
 * Returns the default value of the column to use in new records.
 */
public Object getDefaultValue()  { return _defaultValue; }

/**
 * Sets the default value of the column to use in new records.
 */
public void setDefaultValue(Object aValue)
{
    if (RMUtils.equals(aValue, _defaultValue)) return;
    Object oldValue = _defaultValue; _defaultValue = aValue;
    firePropertyChange("DefaultValue", oldValue, aValue, -1);
}

/**
 * Returns the column meta data.
 */
public Map getMetaData()  { return _metaData; }

/**
 * Returns a piece of meta data.
 */
public Object getMetaData(String aKey)  { return getMetaData().get(aKey); }

/**
 * Sets a piece of meta data.
 */
public void setMetaData(String aKey, Object aValue)
{
    if (aValue!=null)
        getMetaData().put(aKey, aValue);
    else getMetaData().remove(aKey);
}

/**
 * Returns the column size for a character column (types CHAR, VARCHAR etc.).
 */
public int getColumnSize()
{
    Object cs = getMetaData("COLUMN_SIZE");
    int size = cs!=null? RMUtils.intValue(cs) : -1;
    if (getSQLType()==Types.VARCHAR && size<1) size = 255;
    if(getPropertyType()==RMProperty.Type.Number || getPropertyType()==RMProperty.Type.Date) size = 0;
    return size;
}

/**
 * Sets the column size for a character column (types CHAR, VARCHAR etc.).
 */
public void setColumnSize(int aValue)  { setMetaData("COLUMN_SIZE", aValue>0? new Integer(aValue) : null); }

/**
 * Returns the number of decimal digits if a numeric type).
 */
public int getDecimalDigits()
{
    Object dd = getMetaData("DECIMAL_DIGITS");
    return dd!=null? RMUtils.intValue(dd) : -1;
}

/**
 * Sets the number of decimal digits if a numeric type).
 */
public void setDecimalDigits(int aValue)  { setMetaData("DECIMAL_DIGITS", aValue>0? new Integer(aValue) : null); }

/**
 * Returns whether a field can be null (DatabaseMetaData.columnNoNulls, DatabaseMetaData.columnNullable or DatabaseMetaData.columnNullableUnknown).
 */
public int getNullable()
{
    Object n = getMetaData("NULLABLE");
    return n!=null? RMUtils.intValue(n) : DatabaseMetaData.columnNullableUnknown;
}

/**
 * Returns whether the column is autogenerated.
 */
public boolean isAutoGenerated()
{
    String autogen = (String)getMetaData("AutoGenerated");
    if (autogen!=null && autogen.equals("true")) return true;
    return false;
}

/**
 * Sets whether the column is autogenerated.
 */
public void setAutoGenerated(boolean isAutoGenerated)
{
    setMetaData("AutoGenerated", isAutoGenerated? "true" : null);
    if (isAutoGenerated) setSQLType(Types.INTEGER);
}

/**
 * Returns the SQL for the column field, not including primary key or other constraints.
 */
public String getSQL()
{
    StringBuffer sql = new StringBuffer(getSQLName());
    sql.append(' ').append(getSQLTypeString());
    if (getSQLTypeModifierString().length()>0)
        sql.append(' ').append(getSQLTypeModifierString());
    return sql.toString();
}

/**
 * Returns the column name for SQL strings (wrapped in DBDatabase.getSQLColumnName(String)).
 */
public String getSQLName()  { return getTable().getDatabase().getSQLColumnName(getName()); }

/**
 * Returns the SQL string for this column's type.
 */
public String getSQLTypeString()
{
    String sql = getSQLTypeStringBase(); // Get basic type - Varchar, integer, etc.
    
    // If there is a size defined, add it in parentheses
    if (getColumnSize()>0) {
        Number precision = (Number)getMetaData("DECIMAL_DIGITS");
        sql += "(" + getColumnSize() + (precision!=null? ("," + precision.intValue()) : "") + ")";
    }
    
    // Return sql
    return sql;
}


/**
 * Get the basic SQL type.
 */
public String getSQLTypeStringBase()
{
    // Handle the major SQL types
    switch(getSQLType()) {
        
        case Types.TINYINT: return "TINYINT";
        case Types.SMALLINT: return "SMALLINT";
        case Types.INTEGER: return "INTEGER";
        case Types.BIGINT: return "BIGINT";
        case Types.NUMERIC: return "NUMERIC";
        case Types.DECIMAL: return "DECIMAL";
        
        case Types.REAL: return "REAL";
        case Types.FLOAT: return "FLOAT";
        case Types.DOUBLE: return "DOUBLE";
        
        case Types.CHAR: return "CHAR";
        case Types.VARCHAR: return "VARCHAR";
        case Types.LONGVARCHAR: return "LONGVARCHAR";
        
        case Types.DATE: return "DATE";
        case Types.TIME: return "TIME";
        case Types.TIMESTAMP: return "TIMESTAMP";
        
        case Types.BLOB: return "BLOB";
        case Types.VARBINARY: return "VARBINARY";
        case Types.BINARY: return "BINARY";
        case Types.LONGVARBINARY : return "LONGVARBINARY";
        case Types.BIT: return "BIT";
        case Types.BOOLEAN: return "BOOLEAN";
        case Types.NULL: return "NULL";
            
    }
    
    // Throw exception if not supported
    throw new RMException("Unsupported type: " + getSQLType());
}

/**
 * Returns the column type modifier string.
 */
public String getSQLTypeModifierString()
{
    // Create string buffer
    StringBuffer sql = new StringBuffer();
        
    // Handle autogenerated
    if (isAutoGenerated()) sql.append(getSQLAutoGeneratedModifierString()).append(' ');

    // Handle default value
    else if (getDefaultValue()!=null) {
        if (getDefaultValue() instanceof String) sql.append("DEFAULT '").append(getDefaultValue()).append("' ");
        else sql.append("DEFAULT ").append(getDefaultValue()).append(' ');
    }
    
    // Otherwise, if field isn't nullable, add NOT NULL modifier
    else if (getNullable()==DatabaseMetaData.columnNoNulls)
            sql.append("NOT NULL").append(' ');
    
    // Handle primary key
    if (isPrimary()) sql.append(getSQLPrimaryKeyString()).append(' ');
        
    // Pull off the trailing space and return string
    if (sql.length()>0) sql.deleteCharAt(sql.length()-1);
    return sql.toString();
}

/**
 * Returns the SQL modifier string for an autogenerated column.
 */
public String getSQLAutoGeneratedModifierString()  { return "AUTO_INCREMENT"; }

/**
 * Returns a string to use as the sql modifer to create a primary key.
 */
public String getSQLPrimaryKeyString()  { return "PRIMARY KEY"; }

/**
 * Returns whether DBColumn equals given object.
 */
public boolean equals(Object anObj)
{
    if (anObj==this) return true;
    if (super.equals(anObj)==false) return false;
    if (!(anObj instanceof DBColumn)) return false;
    DBColumn other = (DBColumn)anObj;
    if (other._sqlType != _sqlType) return false;
    if (!RMUtils.equals(other._metaData, _metaData)) return false;
    return true;
}

/**
 * Returns a copy of this column.
 */
public DBColumn clone()
{
    DBColumn clone = (DBColumn)super.clone();
    clone._metaData = RMMapUtils.clone(_metaData);
    return clone;
}

/**
 * Standard toString implementation.
 */
public String toString()  { return getClass().getSimpleName() + " { name=" + getName()
    + ", type=" + getPropertyType() + ", sql-type=" + getSQLType() + " }"; }
}
