package com.evnevex.base;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * Tests the path rules the callers state and the unique-name number RMDataBoxPaneTree reads with RMUtils.intValue.
 */
public class RMPathRulesTest {

/** Sister paths swap the extension, as for a report's script, HTML and JNLP files. */
@Test
public void pathSister()
{
    assertEquals("a.groovy", RMStringUtils.getPathSister("a.rpt", ".groovy"));
    assertEquals("/Reports/Sales.html", RMStringUtils.getPathSister("/Reports/Sales.rpt", ".html"));
    assertEquals("/Reports/Notes.jnlp", RMStringUtils.getPathSister("/Reports/Notes", ".jnlp"));
}

/** The extension comes without the dot, and "" when there is none (also for a dot in a folder name). */
@Test
public void pathExtension()
{
    assertEquals("rpt", RMStringUtils.getPathExtension("Sales.rpt"));
    assertEquals("", RMStringUtils.getPathExtension("Sales"));
    assertEquals("", RMStringUtils.getPathExtension("/v1.2/Sales"));
}

/** The simple file name is the last component without extension; the simple path keeps the folders. */
@Test
public void pathFileNameSimpleAndPathSimple()
{
    assertEquals("Orders", RMStringUtils.getPathFileNameSimple("Orders.qry"));
    assertEquals("Orders", RMStringUtils.getPathFileNameSimple("/Queries/Orders.qry"));
    assertEquals("/Reports/Sales", RMStringUtils.getPathSimple("/Reports/Sales.rpt"));
}

/** Parent and child are joined with a single "/". */
@Test
public void pathChild()
{
    assertEquals("/Reports/a.rpt", RMStringUtils.getPathChild("/Reports", "a.rpt"));
    assertEquals("http://host/root/Reports/a.rpt", RMStringUtils.getPathChild("http://host/root/", "/Reports/a.rpt"));
    assertEquals("/a.rpt", RMStringUtils.getPathChild("/", "a.rpt"));
}

/** Names like "Orders-2" give their number with sign, so Math.abs(n)+1 makes the next unique suffix. */
@Test
public void intValueOfNames()
{
    assertEquals(-2, RMUtils.intValue("Orders-2"));
    assertEquals(-3, RMUtils.intValue("a-3.rpt"));
    assertEquals(0, RMUtils.intValue("Orders"));
    String name = "a-3.rpt";
    assertEquals("a-4.rpt", name.replaceFirst("-?\\d*\\.", "-" + (Math.abs(RMUtils.intValue(name))+1) + "."));
}

}
