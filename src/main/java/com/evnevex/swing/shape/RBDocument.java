package com.evnevex.swing.shape;

import com.evnevex.archiver.RXArchiver;
import com.evnevex.archiver.RXElement;
import com.evnevex.base.RMRect;
import com.evnevex.datasource.RMDataSource;
import com.evnevex.shape.RMDocument;
import com.evnevex.shape.RMPage;
import com.evnevex.swing.RibsArchiver;

/**
 * A doc type to hold a single panel.
 */
public class RBDocument extends RMDocument {

/**
 * Constructor.
 */
public RBDocument()  { }

/**
 * Constructor.
 */
public RBDocument(int aWidth, int aHeight)  { super(aWidth, aHeight); }

/**
 * Returns the page at index.
 */
public RBPage getPage(int anIndex)  { return (RBPage)super.getPage(anIndex); }

/**
 * Returns the currently selected page.
 */
public RBPage getSelectedPage()  { return (RBPage)super.getSelectedPage(); }

/**
 * Creates a page.
 */
protected RMPage createPageImpl()  { return new RBPage(); }

/**
 * Returns a default margin.
 */
public RMRect getMarginRectDefault()  { return new RMRect(); }

/**
 * Sets the data source.
 */
public void setDataSource(final RMDataSource aDataSource)
{
    super.setDataSource(aDataSource);
    // The document holds a single page. The data source is also given to that page's panel, so the
    // panel uses the same source.
    getPage(0).getPanel().setDataSource(aDataSource);
}

/**
 * Standard toXML implementation - return page.
 */
public RXElement toXML()  { return new RibsArchiver().toXML(getPage(0)); }

/**
 * Standard toXML implementation - return page xml.
 */
public RXElement toXML(RXArchiver anArchiver, Object aDoc)
{
    // Only page 0 is archived. No element of its own is written for the document.
    return getPage(0).toXML(anArchiver, this);
}

/**
 * Standard fromXML implementation - load element into page.
 */
public Object fromXML(RXArchiver anArchiver, RXElement anElement, Object aDoc)
{
    // Loading fills the existing page 0 and returns this document, not a new object.
    getPage(0).fromXML(anArchiver, anElement, this);
    return this;
}

}
