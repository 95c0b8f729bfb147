package com.evnevex.datasource;

import com.evnevex.archiver.RXArchiver;
import com.evnevex.archiver.RXElement;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A compound condition: a list of conditions, each joined to the one before it by And or Or.
 */
public class RMConditionList extends RMCondition {

    // The conditions and the operators that join them
    List <RMCondition>   _conditions = new ArrayList();
    List <Operator>      _operators = new ArrayList();

/**
 * Returns the number of conditions.
 */
public int getConditionCount()  { return _conditions.size(); }

/**
 * Returns the condition at given index.
 */
public RMCondition getCondition(int anIndex)  { return _conditions.get(anIndex); }

/**
 * Returns the operator (And or Or) joining the condition at given index to the one before it.
 */
public Operator getOperator(int anIndex)  { return _operators.get(anIndex); }

/**
 * Adds a condition joined to the previous one by given operator (ignored for the first).
 */
public void addCondition(Operator anOperator, RMCondition aCondition)
{
    _operators.add(anOperator!=null? anOperator : Operator.And); _conditions.add(aCondition);
}

/**
 * Resolves the left sides of all conditions.
 */
void resolve(RMEntity anEntity)  { for(RMCondition c : _conditions) c.resolve(anEntity); }

/**
 * Returns whether the given row map matches the conditions, joined from left to right.
 */
boolean matches(Map aRow)
{
    boolean match = true;
    for(int i=0; i<getConditionCount(); i++) { boolean m = getCondition(i).matches(aRow);
        match = i==0? m : getOperator(i)==Operator.Or? match || m : match && m; }
    return isNegated()? !match : match;
}

/**
 * Archives this list as element "condition" marked as list, each condition with the operator that joins it.
 */
public RXElement toXML(RXArchiver anArchiver, Object anOwner)
{
    RXElement e = new RXElement("condition"); e.add("list", true);
    for(int i=0; i<getConditionCount(); i++) {
        RXElement c = getCondition(i).toXML(anArchiver, this); c.add("join", getOperator(i).name()); e.add(c); }
    return e;
}

/**
 * Unarchives this list.
 */
public Object fromXML(RXArchiver anArchiver, RXElement anElement, Object anOwner)
{
    _conditions.clear(); _operators.clear();
    for(int i=anElement.indexOf("condition"); i>=0; i=anElement.indexOf("condition", i+1)) { RXElement c = anElement.get(i);
        RMCondition condition = newCondition(anArchiver, c);
        addCondition(Operator.valueOf(c.getAttributeValue("join", "And")), condition); }
    return this;
}

}
