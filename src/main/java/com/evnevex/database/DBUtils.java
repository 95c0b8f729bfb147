package com.evnevex.database;

import com.evnevex.datasource.RMCondition;
import com.evnevex.datasource.RMConditionList;
import com.evnevex.datasource.RMProperty;
import com.evnevex.datasource.RMRow;

import java.sql.Blob;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Static helpers between data source objects (properties, conditions, rows) and JDBC.
 */
public class DBUtils {

/**
 * Returns the column of each given DBProperty (a derived to-many relation has none and is skipped).
 */
public static List <DBColumn> getColumns(List <? extends RMProperty> theProperties)
{
    List <DBColumn> columns = new ArrayList();
    for (RMProperty property : theProperties)
        if (!property.isDerived()) columns.add(((DBProperty)property).getColumn());
    return columns;
}

/**
 * Returns the columns of the left sides (DBProperty or DBColumn) of the given condition and its sub-conditions.
 */
public static List <DBColumn> getColumns(RMCondition aCondition)
{
    List <DBColumn> columns = new ArrayList();
    if (aCondition instanceof RMConditionList) {
        RMConditionList list = (RMConditionList)aCondition;
        for (int i=0, iMax=list.getConditionCount(); i<iMax; i++)
            columns.addAll(getColumns(list.getCondition(i)));
    }
    else if (aCondition.getLeftSide() instanceof DBProperty)
        columns.add(((DBProperty)aCondition.getLeftSide()).getColumn());
    else if (aCondition.getLeftSide() instanceof DBColumn)
        columns.add((DBColumn)aCondition.getLeftSide());
    return columns;
}

/**
 * Returns the columns of the given condition whose right side is a "?" to be substituted by a row value.
 */
public static List <DBColumn> getSubstitutionColumns(RMCondition aCondition)
{
    List <DBColumn> columns = new ArrayList();
    if (aCondition instanceof RMConditionList) {
        RMConditionList list = (RMConditionList)aCondition;
        for (int i=0, iMax=list.getConditionCount(); i<iMax; i++)
            columns.addAll(getSubstitutionColumns(list.getCondition(i)));
    }
    else if ("?".equals(aCondition.getRightSide()))
        columns.addAll(getColumns(aCondition));
    return columns;
}

/**
 * Returns the table of the given row's entity.
 */
public static DBTable getTable(RMRow aRow)  { return ((DBEntity)aRow.getEntity()).getTable(); }

/**
 * Returns a map of column name to value for each row of the given result set (up to maxRows, 0 for all), or null
 * if reading fails. Blobs are read as byte arrays.
 */
public static List <Map> getMaps(ResultSet aResultSet, int maxRows)
{
    List <Map> maps = new ArrayList();
    try {
        ResultSetMetaData metaData = aResultSet.getMetaData();
        while ((maxRows<=0 || maps.size()<maxRows) && aResultSet.next()) {
            Map map = new HashMap();
            for (int i=1, iMax=metaData.getColumnCount(); i<=iMax; i++) {
                Object value = aResultSet.getObject(i);
                if (value instanceof Blob) value = ((Blob)value).getBytes(1, (int)((Blob)value).length());
                map.put(metaData.getColumnLabel(i), value);
            }
            maps.add(map);
        }
        aResultSet.close();
    }
    catch (Exception e) { System.err.println("DBUtils.getMaps: " + e); return null; }
    return maps;
}

}
