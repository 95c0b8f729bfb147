package com.evnevex.database;

import java.util.ArrayList;
import java.util.List;

/**
 * A condition on a database column: the column, an operator and a value given as SQL literal text.
 */
public class DBCondition {

    // The column
    DBColumn     _column;

    // The operator
    Operator     _operator;

    // The value (SQL literal text, e.g. 'abc')
    Object       _value;

    // The operators (EQUALS matches the value exactly)
    public enum Operator { AND, LIKE, EQUALS }

/**
 * Creates an empty condition (for Composite).
 */
DBCondition()  { }

/**
 * Creates a condition for the given column, operator and value.
 */
public DBCondition(DBColumn aColumn, Operator anOperator, Object aValue)
{
    _column = aColumn; _operator = anOperator; _value = aValue;
}

/**
 * Returns the SQL of this condition with a ? for the value, adding the value to the given parameter values.
 */
public String getSQL(List theValues)
{
    // A quoted literal becomes the plain string it stands for ('it''s' gives it's)
    Object value = _value;
    if (value instanceof String && ((String)value).startsWith("'") && ((String)value).endsWith("'"))
        value = ((String)value).substring(1, ((String)value).length()-1).replace("''", "'");
    theValues.add(value);
    return _column.getSQLName() + " " + (_operator==Operator.EQUALS? "=" : _operator.name()) + " ?";
}

/**
 * A condition made of conditions joined by operators.
 */
public static class Composite extends DBCondition {

    // The conditions and the operators that join each to the one before it
    List <DBCondition>  _conditions = new ArrayList();
    List <Operator>     _operators = new ArrayList();

    /** Creates an empty composite condition. */
    public Composite()  { }

    /** Adds a condition joined by the given operator (ignored for the first condition). */
    public void addCondition(Operator anOperator, DBCondition aCondition)
    {
        _operators.add(anOperator); _conditions.add(aCondition);
    }

    /** Override to join the conditions' SQL. */
    public String getSQL(List theValues)
    {
        StringBuffer sql = new StringBuffer();
        for (int i=0; i<_conditions.size(); i++) {
            if (i>0) sql.append(' ').append(_operators.get(i).name()).append(' ');
            sql.append('(').append(_conditions.get(i).getSQL(theValues)).append(')');
        }
        return sql.toString();
    }
}

}
