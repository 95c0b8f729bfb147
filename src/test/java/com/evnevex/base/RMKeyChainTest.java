package com.evnevex.base;

import static org.junit.Assert.*;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.junit.Test;

/**
 * Tests key chain reads and writes on maps and beans.
 */
public class RMKeyChainTest {

    /** A bean with a nested bean, as binders see data objects. */
    public static class Query {
        String _name; int _limit; boolean _distinct;
        public String getName()  { return _name; }
        public void setName(String aName)  { _name = aName; }
        public int getLimit()  { return _limit; }
        public void setLimit(int aLimit)  { _limit = aLimit; }
        public boolean isDistinct()  { return _distinct; }
    }

    /** A bean holding a query and a schema map. */
    public static class Pane {
        Query _query = new Query(); Map _schema = new HashMap();
        public Query getQuery()  { return _query; }
        public Map getSchema()  { return _schema; }
    }

    /** Chains read and write through beans and maps; setters get converted values; missing keys give null. */
    @Test
    public void getAndSetThroughChains()
    {
        Pane pane = new Pane();
        RMKeyChain.setValue(pane, "Query.Name", "Orders");
        RMKeyChain.setValue(pane, "Query.Limit", "25");
        assertEquals("Orders", RMKeyChain.getValue(pane, "Query.Name"));
        assertEquals(25, RMKeyChain.getValue(pane, "Query.Limit"));
        assertEquals(Boolean.FALSE, RMKey.getValue(pane.getQuery(), "Distinct"));

        RMKeyChain.setValue(pane, "Schema.Entities", List.of("Customer"));
        Map outer = new HashMap(); outer.put("Pane", pane);
        assertEquals(List.of("Customer"), RMKeyChain.getValue(outer, "Pane.Schema.Entities"));
        assertNull(RMKeyChain.getValue(outer, "Pane.Missing.Name"));
        assertNull(RMKey.getValue(pane, "Missing"));
    }

    /** A parsed chain gives its first key, its operator and the rest of the chain. */
    @Test
    public void parsesChain()
    {
        RMKeyChain keyChain = RMKeyChain.getKeyChain("Orders.Filter.Text");
        assertEquals(RMKeyChain.Operator.Key, keyChain.getOperator());
        assertEquals("Orders", keyChain.getValueString());
        assertEquals("Filter.Text", keyChain.getNext().toString());
        assertNull(RMKeyChain.getKeyChain("Orders").getNext());
    }
}
