package com.evnevex.database;

import com.evnevex.base.RMException;
import com.evnevex.base.RMListUtils;
import com.evnevex.base.RMStringUtils;
import com.evnevex.base.RMUtils;
import com.evnevex.datasource.RMCondition;
import com.evnevex.datasource.RMConditionList;
import com.evnevex.datasource.RMDataSourceUtils;
import com.evnevex.datasource.RMProperty;
import com.evnevex.datasource.RMRow;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * This class represents an SQL statement from the database.
 */
public class DBStatement {
    
    // The columns of this statement
    List <DBColumn> _columns = new ArrayList();
    
    // The condition for this statement
    RMCondition _condition;

    // The SQL string for this statement
    String      _sqlString;
    
    // A list of values that need to be bound as parameters (when we're using prepared statements)
    List        _binaries = new ArrayList();
    
/**
 * Creates an empty statement.
 */
public DBStatement()  { }

/**
 * Creates a DBStatement with given columns and condition.
 */
public DBStatement(List <DBColumn> theColumns, RMCondition aCondition)
{
    if (theColumns!=null)
        for(DBColumn c : theColumns) addColumn(c);
    setCondition(aCondition);
}

/**
 * Returns the database that this statement accesses.
 */
public DBDatabase getDatabase()
{
    // Get database through first column in statement, and if none, through first column in query condition
    if (getColumnCount()>0)
        return getColumn(0).getTable().getDatabase();
    if (getCondition()!=null)
        for(DBColumn c : DBUtils.getColumns(getCondition()))
            return c.getTable().getDatabase();
    return null;
}

/**
 * Returns the database server that this statement accesses.
 */
public DBServer getDatabaseServer()  { return getDatabase().getServer(); }

/**
 * Returns the number of columns in this statement.
 */
public int getColumnCount()  { return _columns.size(); }

/**
 * Returns the column at the given index.
 */
public DBColumn getColumn(int anIndex)  { return _columns.get(anIndex); }

/**
 * Returns the column with the given name.
 */
public DBColumn getColumn(String aName)
{
    int iMax = getColumnCount();
    for(int i=0; i<iMax; i++) if (getColumn(i).getName().equals(aName)) return getColumn(i);
    return null;
}

/**
 * Returns all columns in this statement.
 */
public List <DBColumn> getColumns()  { return Collections.unmodifiableList(_columns); }

/**
 * Returns the index of the given column.
 */
public int indexOfColumn(DBColumn aColumn)  { return RMListUtils.indexOfId(_columns, aColumn); }

/**
 * Adds a column to this statement.
 */
public void addColumn(DBColumn aColumn)  { addColumn(aColumn, getColumnCount()); }

/**
 * Adds a column to this statement at the given index.
 */
public void addColumn(DBColumn aColumn, int anIndex)  { _columns.add(anIndex, aColumn); }

/**
 * Removes a column from this statement at the given index.
 */
public DBColumn removeColumn(int anIndex)  { return _columns.remove(anIndex); }

/**
 * Adds multiple columns to this statement.
 */
public void addColumns(DBColumn theColumns[])
{
    for(DBColumn column : theColumns) addColumn(column);
}

/**
 * Convenience method to return the table for the first column.
 */
public DBTable getTable()
{
    if (getColumnCount()>0) return getColumn(0).getTable();
    return null;
}

/**
 * Convenience method to return all the tables in this statement.
 */
public List <DBTable> getTables()
{
    List <DBTable> tables = new ArrayList();
    for(DBColumn column : getColumns()) RMListUtils.addUniqueId(tables, column.getTable());
    return tables;
}

/**
 * Returns a condition for this statement.
 */
public RMCondition getCondition()  { return _condition; }

/**
 * Sets a condition for this statement.
 */
public void setCondition(RMCondition aCondition)  { _condition = aCondition; }

/**
 * Returns the SQL String for this statement.
 */
public String getSQLString()  { return _sqlString; }

/**
 * Sets the SQL String for this statement.
 */
protected void setSQLString(String aString)  { _sqlString = aString; }

/**
 * Returns the binaries for this statement (for PreparedStatements).
 */
public List getBinaries()  { return _binaries; }

/**
 * Clears the binaries for this statement (for PreparedStatements).
 */
protected void clearBinaries()  { _binaries.clear(); }

/**
 * Executes the statement
 */
public List <Map> executeQuery(Class <? extends RMRow> aClass)
{
    clearBinaries(); // Clear Binaries
    setSQLString(getQueryString(getBinaries())); // Create SQL String for statement, filling in binaries list
    int maxRows = 1000;
    
    // Execute Query
    try {
        DBServer.printSQL(getSQLString());
        PreparedStatement preparedStatement = getPreparedStatement(Statement.NO_GENERATED_KEYS);
        preparedStatement.setMaxRows(maxRows);
        ResultSet resultSet = preparedStatement.executeQuery();
        List <Map> maps = DBUtils.getMaps(resultSet, maxRows); // Get List of maps of values in ResultSet
        preparedStatement.close();
        return maps;
    }
    
    // Catch exceptions
    catch(SQLException e) { throw new RMException(e); }
}

/**
 * Executes the statement as an insert.
 */
public boolean executeInsert(RMRow aRow)
{
    // Handle: Check for auto-generated columns in table
    try {
        
        List <DBColumn> autoGeneratedColumns = DBUtils.getTable(aRow).getAutoGeneratedColumns();
        int returnKeys = autoGeneratedColumns.size()>0 ? Statement.RETURN_GENERATED_KEYS : Statement.NO_GENERATED_KEYS;
        
        // Clear Binaries
        clearBinaries();
        
        // Get insert string
        setSQLString(getInsertString(aRow, getBinaries()));
        DBServer.printSQL(getSQLString());
        
        // Get prepared statement for SQL and binaries
        PreparedStatement preparedStatement = getPreparedStatement(returnKeys);
        
        // Execute prepared statement update
        int rowCount = preparedStatement.executeUpdate();
        
        // Handle KeyRetrieval
        if (autoGeneratedColumns.size()>0) {
            ResultSet keyResultSet = preparedStatement.getGeneratedKeys();
            if (keyResultSet.next()) {
                int iMax = autoGeneratedColumns.size();
                for(int i=0; i<iMax; i++) {
                    DBColumn column = autoGeneratedColumns.get(i);
                    Object value = keyResultSet.getObject(i+1);
                    aRow.put(column.getName(), column.convertValue(value));
                }
            }
        }
        
        // Close statement
        preparedStatement.close();
        
        // Return true if rows were updated
        return rowCount>0? true : false;
    }
    
    // Catch exceptions
    catch(SQLException e) { throw new RMException(e); }
}

/**
 * Executes the statement as an update.
 */
public boolean executeUpdate(RMRow aRow, boolean doInsertIfAbsent)
{
    // Try to execute SQL string update
    try {

        // Clear Binaries
        clearBinaries();
        
        // Get update string
        setSQLString(getUpdateString(aRow, getBinaries()));
        DBServer.printSQL(getSQLString());
        
        // Get prepared statement for SQL and binaries and execute updated
        PreparedStatement preparedStatement = getPreparedStatement(Statement.NO_GENERATED_KEYS);
        int rowCount = preparedStatement.executeUpdate();
        preparedStatement.close();
        
        // If row update failed, try insert
        if (rowCount==0 && doInsertIfAbsent) {
            List <DBColumn> insertColumns = new ArrayList(); insertColumns.addAll(getColumns());
            insertColumns.addAll(DBUtils.getColumns(getCondition()));
            DBStatement insertStatement = new DBStatement(insertColumns, null);
            return insertStatement.executeInsert(aRow);
        }
        
        // Warn if multiple rows were affected
        if (rowCount>1)
            System.err.println("DBStatement.executeUpdate: Updated multiple rows (" + rowCount + ")");

        // Return true if rows were updated
        return rowCount>0? true : false;
    }
    
    // Catch exceptions
    catch(SQLException e) { throw new RMException(e); }
}

/**
 * Executes the statement as a delete.
 */
public int executeDelete()
{
    // Make sure condition has been provided
    if (getCondition()==null) throw new RMException("DBStatement.executeDelete: No condition provided");
    
    // Get substitution columns for condition
    DBUtils.getSubstitutionColumns(getCondition());
    
    // Try to execute SQL string update
    try {

        // Clear Binaries
        clearBinaries();
        
        // Get delete string
        setSQLString(getDeleteString(getBinaries()));
        DBServer.printSQL(getSQLString());
        
        // Get prepared statement for SQL and binaries and execute delete
        PreparedStatement preparedStatement = getPreparedStatement(Statement.NO_GENERATED_KEYS);
        int rowCount = preparedStatement.executeUpdate();
        preparedStatement.close();
        
        // Return row count
        return rowCount;
    }
    
    // Catch exceptions
    catch(SQLException e) { throw new RMException(e); }
}

/**
 * Returns a prepared statement for string and binaries.
 */
protected PreparedStatement getPreparedStatement(int returnKeys) throws SQLException
{
    Connection conn = getDatabaseServer().getConnection();
    PreparedStatement preparedStatement = conn.prepareStatement(getSQLString(), returnKeys);
    for(int i=0, iMax=getBinaries().size(); i<iMax; i++) {
        Object value = getBinaries().get(i);
        if (value instanceof String)
            preparedStatement.setString(i+1, (String)value);
        else preparedStatement.setBytes(i+1, RMUtils.getBytes(value));
    }
    return preparedStatement;
}

/**
 * Returns the SQL select statement for this statement.
 */
protected String getQueryString(List theBinaries)
{
    // Create SQL StringBuffers
    StringBuffer selectString = new StringBuffer("SELECT "), fromString = new StringBuffer(" FROM ");

    // Add each column to the SELECT string
    for(DBColumn column : getColumns()) selectString.append(column.getSQLName()).append(", ");
    selectString.delete(selectString.length()-2, selectString.length()); // Delete last comma and space
    
    // Add each table to the FROM string
    for(DBTable table : getTables()) fromString.append(table.getSQLName()).append(", ");
    fromString.delete(fromString.length()-2, fromString.length()); // Delete last comma and space
    
    // Create final string, add WHERE and return
    StringBuffer statementString = selectString.append(fromString);
    if (getCondition()!=null) statementString.append(" WHERE ").append(getSQL(getCondition(), theBinaries));
    return statementString.toString();
}

/**
 * Returns the SQL INSERT string for this statement.
 */
protected String getInsertString(RMRow aRow, List theBinaries)
{
    // Create stringBuffer for statement and add INSERT INTO string
    StringBuffer statementString = new StringBuffer("INSERT INTO ");
    
    // Get table
    DBTable table = DBUtils.getTable(aRow);

    // Add table name
    statementString.append(table.getSQLName());
    statementString.append(" (");
    
    // Add column names
    for(DBColumn column : getColumns()) statementString.append(column.getSQLName()).append(", ");
    statementString.delete(statementString.length()-2, statementString.length()).append(')');

    // Add VALUES string
    statementString.append(" Values(");

    // Add each value
    for(DBColumn column : getColumns()) {
        Object value = aRow.getPrimaryValue(column.getName());
        String valueString = getSQLString(value, column, theBinaries);
        statementString.append(valueString).append(", ");
    }
    
    // Finish statement and return
    statementString.delete(statementString.length()-2, statementString.length()).append(')');
    return statementString.toString();
}

/**
 * Returns the SQL UPDATE string for this statement.
 */
protected String getUpdateString(RMRow aRow, List theBinaries)
{
    // Get values from original row (must exist)
    RMRow originalRow = aRow.getOriginalRow();
    
    // Create stringBuffer for statement and add UPDATE string
    StringBuffer statementString = new StringBuffer("UPDATE ");

    // Add table name
    statementString.append(getTable().getSQLName());
    statementString.append(" SET ");
    
    // Loop over columns and add columns whose values have changed
    for(DBColumn column : getColumns()) {
        
        // Get values for current and original rows (ignore if they haven't changed) and append
        Object value = aRow.getPrimaryValue(column.getName());
        Object originalValue = originalRow.getPrimaryValue(column.getName());
        if (!RMUtils.equals(value, originalValue)) {
            String valueString = getSQLString(value, column, theBinaries);
            statementString.append(column.getSQLName()).append("=").append(valueString).append(", ");
        }
    }
    
    // Remove trailing comma
    statementString.delete(statementString.length()-2, statementString.length());
    
    // Add WHERE string
    statementString.append(" WHERE ").append(getSQL(getCondition(), theBinaries));
    
    // Return statement string
    return statementString.toString();
}

/**
 * Returns the delete query string for this statement.
 */
protected String getDeleteString(List theBinaries)
{
    // Create SQL StringBuffers
    StringBuffer deleteString = new StringBuffer("DELETE FROM ");

    // Add each table to the FROM string
    List <DBTable> deleteTables = new ArrayList();
    for(DBColumn column : DBUtils.getColumns(getCondition()))
        RMListUtils.addUniqueId(deleteTables, column.getTable());
    for(DBTable table : deleteTables) deleteString.append(table.getSQLName()).append(", ");
    deleteString.delete(deleteString.length()-2, deleteString.length()); // Delete last comma and space
    
    // Add WHERE
    deleteString.append(" WHERE ").append(getSQL(getCondition(), theBinaries));
    
    // Return statement string
    return deleteString.toString();
}

/**
 * Returns an SQL String equivalent to the given DBCondition.
 */
protected String getSQL(RMCondition aCondition, List theBinaries)
{
    // Create stringBuffer for SQL String
    StringBuffer sql = new StringBuffer();
    
    // Handle composite conditions separately
    if (aCondition instanceof RMConditionList) {
        RMConditionList compositeCondition = (RMConditionList)aCondition;
        if (compositeCondition.getConditionCount()>0){
            sql.append(getSQL(compositeCondition.getCondition(0), theBinaries));
            for (int i=1; i<compositeCondition.getConditionCount(); i++){
                sql.append(getOperatorSQL(compositeCondition.getOperator(i), false));
                sql.append(getSQL(compositeCondition.getCondition(i), theBinaries));
            }
        }
        return sql.toString();
    }

    // Get left and right side
    RMProperty.Type leftType;
    DBColumn column;
    Object leftSide = aCondition.getLeftSide();
    
    // Handle DBProperty/DBColumn left-side: Get all values
    if (leftSide instanceof DBProperty || leftSide instanceof DBColumn) {
        column = leftSide instanceof DBProperty? ((DBProperty)leftSide).getColumn() : (DBColumn)leftSide;
        leftType = column.getPropertyType();
    }
        
    // If left side is something else, we've got a problem
    else {
        System.err.println("Condition left side isn't a database property or column");
        return "1=2";
    }

    // Convert right-side to the column's type
    Object rightSide = aCondition.getRightSide();
    rightSide = column.convertValue(rightSide);
    
    // Get left/right side SQL strings
    String leftSideSQL = column.getSQLName();
    String rightSideSQL = rightSide!=null? rightSide.toString() : "";
    
    // EMPTY Operator: Set condition to use LEFTSIDE is null
    if (aCondition.getOperator()==RMCondition.Operator.Empty)                // Special case: Operator EMPTY
        rightSideSQL = "";

    // STRING (String, Enum):
    else if (leftType==RMProperty.Type.String || leftType==RMProperty.Type.Enum) {

        // Handle String operators
        switch (aCondition.getOperator()) {
            case Equals: case Like: break;
            case StartsWith: rightSideSQL = rightSideSQL + "%"; break;
            case EndsWith: rightSideSQL = "%" + rightSideSQL; break;
            case Contains: rightSideSQL = "%" + rightSideSQL + "%"; break;
            default: throw new RMException("Illegal String Operator: " + aCondition.getOperator());
        }

        // Bind text string as parameter
        theBinaries.add(rightSideSQL);
        rightSideSQL = "?";
        
        // If DBCondition should ignore case, make both sides upper case
        if (aCondition.getIgnoreCase()) {
            leftSideSQL = "UPPER(" + leftSideSQL + ")";
            rightSideSQL = "UPPER(" + rightSideSQL + ")";
        }
    }
    
    // DATE:
    else if (leftType==RMProperty.Type.Date) {
        
        // Handle different operators
        switch (aCondition.getOperator()) {
            
            // For EQUALS, BEFORE & AFTER operators, create normal SQL string
            case Equals: case Before: case After: {
                
                // Left-side: Wrap LEFTSIDE in constrained date function
                leftSideSQL = getConstrainedDateString(leftSideSQL, aCondition);

                // Right-side: Just escape right-side date
                Date rightSideDate = (Date)rightSide;
                rightSideSQL = rightSideDate!=null? getConstrainedDateString(rightSideDate, aCondition) :
                    "'" + RMUtils.intValue(aCondition.getRightSide()) + "'";
                break;
            }
            
            // For WITHIN NEXT/LAST operators, create constrained left side and calculated (floating) right side
            case WithinNext: case WithinLast: {
                
                // Left-side: Subtract wrapped LEFTSIDE date from wrapped current date (WITHIN LAST) or the other way round
                String currentDateSQL = getConstrainedDateString(getDatabase().getSQLCurrentTime(), aCondition, true);
                String constrainedLeftSideSQL = getConstrainedDateString(leftSideSQL, aCondition, true);
                leftSideSQL = aCondition.getOperator()==RMCondition.Operator.WithinNext?
                    constrainedLeftSideSQL + " - " + currentDateSQL : currentDateSQL + " - " + constrainedLeftSideSQL;
                
                // Right-side: Get right side and convert to number
                Number rightSideNumber = (Number)RMDataSourceUtils.convertValue(aCondition.getRightSide(), RMProperty.Type.Number);
                rightSideSQL = rightSideNumber!=null? rightSideNumber.toString() : "0";
                break;
            }
            
            // Illegal Date operator
            default: throw new RMException("Illegal Date Operator " + aCondition.getOperator());
        }
    }
    
    // BINARY: Add rightSide to binaries and set question mark in sql
    else if (leftType==RMProperty.Type.Binary) {
        theBinaries.add(RMUtils.getBytes(rightSide));
        rightSideSQL = "?";
    }
    
    // Add to String buffer
    sql.append(leftSideSQL);
    sql.append(getOperatorSQL(aCondition));
    if (rightSideSQL.length()>0)
        sql.append(rightSideSQL);
    
    // Return
    return sql.toString();
}

/**
 * Returns the SQL operator string equivalent to the given DBCondition operator.
 */
protected String getOperatorSQL(RMCondition aCondition)
{
    return getOperatorSQL(aCondition.getOperator(), aCondition.isNegated());
}

/**
 * Returns the SQL operator string equivalent to the given DBCondition operator.
 */
protected String getOperatorSQL(RMCondition.Operator anOperator, boolean isNegated)
{
    boolean normal = !isNegated;
    
    // Handle different operators
    switch (anOperator) {
        case Equals: return normal? "=" : "!=";
        case GreaterThan: return normal? ">" : "<=";
        case LessThan: return normal? "<" : ">=";
        case StartsWith: case EndsWith: case Contains: case Like: return normal? " LIKE " : " NOT LIKE ";
        case Before: return normal? "<" : ">=";
        case After: return normal? ">" : "<=";
        case WithinNext: case WithinLast: return normal? "<" : ">";
        case Empty: return normal? " IS NULL" : " IS NOT NULL";
        case And: return normal? " AND " : " AND NOT ";
        case Or: return normal? " OR " : " OR NOT ";
        default: throw new RMException("Operator not supported");
    }
}

/**
 * Returns an SQL String equivalent to the value for the given table property.
 */
protected String getSQLString(Object aValue, DBColumn aColumn, List theBinaries)
{
    // Handle nil
    if (aValue==null) return "null";
    
    // Handle different types
    switch (aColumn.getPropertyType()) {
        
        // String type
        case String: case Enum: {
                        
            // Convert string
            Object value = aColumn.convertValue(aValue);
            String string = value.toString();
            
            // If string is too long, cut it off
            if (string.length()>aColumn.getColumnSize())
                string = string.substring(0, aColumn.getColumnSize());
            
            // Add the string to binaries list and return '?'
            theBinaries.add(string);
            return "?";
        }

        // Date type
        case Date: {
            
            // Get date for value
            Date date = (Date)aColumn.convertValue(aValue);
            
            // Return date string as SQL single quoted string
            return RMStringUtils.getStringSingleQuoted(getSQLDateString(date));
        }
        
        // Boolean type
        case Boolean: {
            
            // Convert to boolean and return string
            Object value = aColumn.convertValue(aValue);
            return RMStringUtils.getStringSingleQuoted(value.toString());
        }
        
        // Binary type
        case Binary: {
            
            // Add the binary to binaries list and return '?'
            theBinaries.add(RMUtils.getBytes(aValue));
            return "?";
        }
        
        // Other types (number, etc.)
        default: {
            Object value = aColumn.convertValue(aValue);
            return value.toString();
        }
    }
}

/**
 * Returns a string equivalent to an SQL string representing that date in local time.
 */
protected String getSQLDateString(Date aDate)
{
    return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(aDate);
}

/**
 * Returns a string representing right side with format according to the leftside of the given DBCondition.
 */
protected String getConstrainedDateString(String aString, RMCondition aCondition)
{
    return getConstrainedDateString(aString, aCondition, false);
}

/**
 * Returns a string representing right side with format according to the leftside of the given DBCondition.
 * Date constraint may be ignored for simple date queries, but must not be ignored when querying "X from now/last".
 */
protected String getConstrainedDateString(String aString, RMCondition aCondition, boolean beExplicit)
{
    // Get string by wrapping it in one of several functions (YEAR(x), MONTH(x), DAY(x), etc.)
    switch (aCondition.getDateConstraint()) {
        case Second: return beExplicit? "SECOND(" + aString + ")" : aString;
        case Minute: return "MINUTE(" + aString + ")";
        case Hour: return "HOUR(" + aString + ")";
        case Day: return "DAY(" + aString + ")";
        case Week: return "WEEK(" + aString + ")";
        case Month: return "MONTH(" + aString + ")";
        case Year: return "YEAR(" + aString + ")";
        default: throw new RMException("Unsupported Date Constraint " + aCondition.getDateConstraint());
    }
}

/**
 * Returns a string representing right side with format according to the leftside of the given DBCondition.
 */
protected String getConstrainedDateString(Date aDate, RMCondition aCondition)
{
    // Get date components
    Calendar calendar = Calendar.getInstance();
    calendar.setTime(aDate);
    
    // Get quoted full date or quoted date component for the date constraint
    switch (aCondition.getDateConstraint()) {
        case Second: return "'" + getSQLDateString(aDate) + '\'';
        case Minute: return "'" + calendar.get(Calendar.MINUTE) + "'";
        case Hour: return "'" + calendar.get(Calendar.HOUR_OF_DAY) + "'";
        case Day: return "'" + calendar.get(Calendar.DAY_OF_MONTH) + "'";
        case Week: return "'" + calendar.get(Calendar.WEEK_OF_YEAR) + "'";
        case Month: return "'" + (calendar.get(Calendar.MONTH)+1) + "'"; // Calendar months start at 0, SQL's at 1
        case Year: return "'" + calendar.get(Calendar.YEAR) + "'";
        default: throw new RMException("Unsupported Date Constraint " + aCondition.getDateConstraint());
    }
}

/**
 * Returns the SQL String for this statement.
 */
@Override
public String toString()
{
    return getSQLString();
}

}
