package com.evnevex.datasource;

import com.evnevex.archiver.RXArchiver;
import com.evnevex.archiver.RXElement;

import java.util.Calendar;
import java.util.Date;
import java.util.Map;

/**
 * A query condition: a left side (a property, a database column or a property name), an operator and a right side.
 */
public class RMCondition {

    // The left side, operator and right side
    Object           _leftSide;
    Operator         _operator = Operator.Equals;
    Object           _rightSide;
    
    // Whether the condition is negated and whether strings are compared ignoring case
    boolean          _negated, _ignoreCase;
    
    // The part of a date that is compared
    DateConstraint   _dateConstraint = DateConstraint.Second;

    /** The operators (And and Or join conditions in a condition list). */
    public enum Operator { Equals, Like, StartsWith, EndsWith, Contains, GreaterThan, LessThan, Before, After,
        WithinNext, WithinLast, Empty, And, Or }
    
    /** The part of a date a date condition compares (Second compares the full date). */
    public enum DateConstraint { Second, Minute, Hour, Day, Week, Month, Year }

/**
 * Creates an empty condition.
 */
public RMCondition()  { }

/**
 * Creates a condition for given left side, operator and right side.
 */
public RMCondition(Object aLeftSide, Operator anOperator, Object aRightSide)
{
    _leftSide = aLeftSide; _operator = anOperator; _rightSide = aRightSide;
}

/**
 * Returns the left side.
 */
public Object getLeftSide()  { return _leftSide; }

/**
 * Returns the operator.
 */
public Operator getOperator()  { return _operator; }

/**
 * Returns the right side.
 */
public Object getRightSide()  { return _rightSide; }

/**
 * Returns whether the condition is negated.
 */
public boolean isNegated()  { return _negated; }

/**
 * Returns whether strings are compared ignoring case.
 */
public boolean getIgnoreCase()  { return _ignoreCase; }

/**
 * Returns the part of a date that is compared.
 */
public DateConstraint getDateConstraint()  { return _dateConstraint; }

/**
 * Returns the name of the left side (a property name, or the left side as text).
 */
String getLeftName()  { return _leftSide instanceof RMProperty? ((RMProperty)_leftSide).getName() : String.valueOf(_leftSide); }

/**
 * Replaces a left side given by name with the entity's property of that name and converts the right side to its type.
 */
void resolve(RMEntity anEntity)
{
    RMProperty p = _leftSide instanceof String? anEntity.getProperty((String)_leftSide) : null; if(p==null) return;
    _leftSide = p;
    if(p.getType()==RMProperty.Type.Date && _rightSide instanceof String && !_rightSide.toString().matches("-?\\d+"))
        _rightSide = p.convertValue(_rightSide);
}

/**
 * Returns whether the given row map matches this condition.
 */
boolean matches(Map aRow)
{
    boolean match = matchesValue(aRow.get(getLeftName()));
    return isNegated()? !match : match;
}

/**
 * Returns whether a left side value matches the operator and right side.
 */
private boolean matchesValue(Object aValue)
{
    if(getOperator()==Operator.Empty) return aValue==null || aValue.toString().length()==0;
    if(aValue==null) return false;
    
    // Dates: compare the constrained parts, or the distance from now in constraint units
    if(aValue instanceof Date) { Date date = (Date)aValue;
        if(getOperator()==Operator.WithinNext || getOperator()==Operator.WithinLast) {
            Object n = RMDataSourceUtils.convertValue(getRightSide(), RMProperty.Type.Number);
            double units = (date.getTime() - System.currentTimeMillis())/(double)getUnitMillis();
            if(getOperator()==Operator.WithinLast) units = -units;
            return units>=0 && n!=null && units<=((Number)n).doubleValue();
        }
        Object right = RMDataSourceUtils.convertValue(getRightSide(), RMProperty.Type.Date); if(right==null) return false;
        long a = getConstrained(date), b = getConstrained((Date)right);
        switch(getOperator()) {
            case Before: case LessThan: return a<b;
            case After: case GreaterThan: return a>b;
            default: return a==b;
        }
    }
    
    // Numbers
    if(aValue instanceof Number) {
        Object right = RMDataSourceUtils.convertValue(getRightSide(), RMProperty.Type.Number); if(right==null) return false;
        int c = Double.compare(((Number)aValue).doubleValue(), ((Number)right).doubleValue());
        return getOperator()==Operator.GreaterThan? c>0 : getOperator()==Operator.LessThan? c<0 : c==0;
    }
    
    // Strings (and anything else by its text)
    String s = RMDataSourceUtils.getString(aValue), r = getRightSide()!=null? RMDataSourceUtils.getString(getRightSide()) : "";
    if(getIgnoreCase()) { s = s.toLowerCase(); r = r.toLowerCase(); }
    switch(getOperator()) {
        case Like: return s.matches(("\\Q" + r + "\\E").replace("%", "\\E.*\\Q").replace("_", "\\E.\\Q"));
        case StartsWith: return s.startsWith(r);
        case EndsWith: return s.endsWith(r);
        case Contains: return s.contains(r);
        case GreaterThan: case After: return s.compareTo(r)>0;
        case LessThan: case Before: return s.compareTo(r)<0;
        default: return s.equals(r);
    }
}

/**
 * Returns the date reduced to the part the date constraint compares.
 */
private long getConstrained(Date aDate)
{
    if(getDateConstraint()==DateConstraint.Second) return aDate.getTime()/1000;
    Calendar c = Calendar.getInstance(); c.setTime(aDate);
    switch(getDateConstraint()) {
        case Minute: return c.get(Calendar.MINUTE);
        case Hour: return c.get(Calendar.HOUR_OF_DAY);
        case Day: return c.get(Calendar.DAY_OF_MONTH);
        case Week: return c.get(Calendar.WEEK_OF_YEAR);
        case Month: return c.get(Calendar.MONTH);
        default: return c.get(Calendar.YEAR);
    }
}

/**
 * Returns the length of one date constraint unit in milliseconds.
 */
private long getUnitMillis()
{
    switch(getDateConstraint()) {
        case Second: return 1000L;
        case Minute: return 60*1000L;
        case Hour: return 3600*1000L;
        case Day: return 24*3600*1000L;
        case Week: return 7*24*3600*1000L;
        case Month: return 30*24*3600*1000L;
        default: return 365*24*3600*1000L;
    }
}

/**
 * Archives this condition as element "condition" (the left side by name).
 */
public RXElement toXML(RXArchiver anArchiver, Object anOwner)
{
    RXElement e = new RXElement("condition");
    e.add("left", getLeftName()); e.add("operator", getOperator().name());
    if(getRightSide()!=null) e.add("right", RMDataSourceUtils.getString(getRightSide()));
    if(isNegated()) e.add("negated", true);
    if(getIgnoreCase()) e.add("ignore-case", true);
    if(getDateConstraint()!=DateConstraint.Second) e.add("date-constraint", getDateConstraint().name());
    return e;
}

/**
 * Returns a new condition (or condition list) unarchived from given element.
 */
static RMCondition newCondition(RXArchiver anArchiver, RXElement anElement)
{
    RMCondition c = anElement.getAttributeBoolValue("list", false)? new RMConditionList() : new RMCondition();
    c.fromXML(anArchiver, anElement, null);
    return c;
}

/**
 * Unarchives this condition. The left side is read as a property name (see resolve).
 */
public Object fromXML(RXArchiver anArchiver, RXElement anElement, Object anOwner)
{
    _leftSide = anElement.getAttributeValue("left");
    _operator = Operator.valueOf(anElement.getAttributeValue("operator", "Equals"));
    _rightSide = anElement.getAttributeValue("right");
    _negated = anElement.getAttributeBoolValue("negated", false);
    _ignoreCase = anElement.getAttributeBoolValue("ignore-case", false);
    _dateConstraint = DateConstraint.valueOf(anElement.getAttributeValue("date-constraint", "Second"));
    return this;
}

}
