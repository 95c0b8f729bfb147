// Plain stand-in for the report engine (not this program's own code): only what DataBox calls, done simply.
package com.evnevex.shape;

import com.evnevex.archiver.RMArchiver;
import com.evnevex.archiver.RXArchiver;
import com.evnevex.archiver.RXElement;
import com.evnevex.base.RMException;
import com.evnevex.base.RMListUtils;
import com.evnevex.base.RMRect;
import com.evnevex.binder.RMBinder;
import com.evnevex.binder.RMBinding;
import com.evnevex.datasource.RMDataSource;
import com.evnevex.swing.shape.RBDocument;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A document: pages of shapes, named binders, a data source, a filename and an undoer. It is saved as XML, and a report
 * is generated from it by filling its tables and @Key@ texts from the data source's dataset.
 */
public class RMDocument extends RMShape {

    // The filename, data source, binders, undoer, selected page index and the viewer showing the document
    String             _filename;
    RMDataSource       _dataSource;
    List<RMBinder>     _binders = new ArrayList();
    RMUndoer           _undoer = new RMUndoer();
    int                _selectedPage;
    Object             _docListener;

    /**
     * An object that a viewer can show as a document.
     */
    public interface Source {

        /** Returns the document. */
        RMDocument getDocument();
    }

    /** Creates a document with one letter-size page. */
    public RMDocument()  { this(612, 792); }

    /**
     * Creates a document with one page of the given size.
     */
    public RMDocument(int aWidth, int aHeight)
    {
        _width = aWidth; _height = aHeight;
        RMPage page = createPageImpl(); addChild(page);
        page.setBounds(0, 0, aWidth, aHeight);
    }

    /**
     * Creates a document from XML bytes, an input stream, a file or a path ("Jar:/..." for a class path resource).
     */
    public RMDocument(Object aSource)
    {
        this();
        fromXML(new RMArchiver(), RXElement.getElement(getBytes(aSource)), null);
        if (aSource instanceof String) _filename = (String)aSource;
    }

    /**
     * Returns the document for a source (a document, or what RMDocument(Object) reads). A root element other than
     * "document" is read as a Ribs panel document.
     */
    public static RMDocument getDoc(Object aSource)
    {
        if (aSource instanceof RMDocument) return (RMDocument)aSource;
        RXElement e = RXElement.getElement(getBytes(aSource));
        RMDocument doc = e.getName().equals("document")? new RMDocument() : new RBDocument();
        doc.fromXML(new RMArchiver(), e, null);
        if (aSource instanceof String) doc._filename = (String)aSource;
        return doc;
    }

    /**
     * Returns the bytes of a source.
     */
    static byte[] getBytes(Object aSource)
    {
        try {
            if (aSource instanceof byte[]) return (byte[])aSource;
            if (aSource instanceof InputStream) { InputStream is = (InputStream)aSource; try { return is.readAllBytes(); } finally { is.close(); } }
            if (aSource instanceof File) return Files.readAllBytes(((File)aSource).toPath());
            String path = (String)aSource;
            if (path.startsWith("Jar:")) return getBytes(RMDocument.class.getResourceAsStream(path.substring(4)));
            return Files.readAllBytes(new File(path).toPath());
        }
        catch (IOException | RuntimeException e) { throw new RMException("Can't read document " + aSource, e); }
    }

    /** Returns the filename. */
    public String getFilename()  { return _filename; }

    /** Sets the filename. */
    public void setFilename(String aName)  { _filename = aName; }

    /** Returns the data source. */
    public RMDataSource getDataSource()  { return _dataSource; }

    /** Sets the data source. */
    public void setDataSource(RMDataSource aDataSource)  { _dataSource = aDataSource; }

    /** Returns the undoer. */
    public RMUndoer getUndoer()  { return _undoer; }

    /** Returns the page at index. */
    public RMPage getPage(int anIndex)  { return (RMPage)getChild(anIndex); }

    /** Returns the selected page. */
    public RMPage getSelectedPage()  { return getPage(_selectedPage); }

    /** Creates a page. */
    protected RMPage createPageImpl()  { return new RMPage(); }

    /** Returns the default page margin (36 points). */
    public RMRect getMarginRectDefault()
    {
        RMRect r = new RMRect(); r.setRect(36, 36, getWidth() - 72, getHeight() - 72); return r;
    }

    /** Returns the viewer showing this document, or null. */
    public Object getDocListener()  { return _docListener; }

    /** Sets the viewer showing this document. */
    public void setDocListener(Object aListener)  { _docListener = aListener; }

    /** Returns the binders. */
    public List<RMBinder> getBinders()  { return _binders; }

    /** Returns the number of binders. */
    public int getBinderCount()  { return _binders.size(); }

    /** Returns the binder of the given name, or null. */
    public RMBinder getBinder(String aName)
    {
        for (RMBinder binder : _binders) if (binder.getName()!=null && binder.getName().equals(aName)) return binder;
        return null;
    }

    /**
     * Adds a binder; the shapes' bindings to the binder name move to it.
     */
    public void addBinder(RMBinder aBinder)
    {
        _binders.add(aBinder);
        for (RMShape shape : getChildrenWithClass(RMShape.class)) for (int i=0, iMax=shape.getBindingCount(); i<iMax; i++) {
            RMBinding binding = shape.getBinding(i); RMBinder old = binding.getBinder();
            if (old==aBinder || aBinder.getName()==null || !aBinder.getName().equals(binding.getBinderName())) continue;
            if (old!=null) old.removeBinding(binding);
            aBinder.addBinding(binding);
        }
    }

    /** Removes a binder. */
    public void removeBinder(RMBinder aBinder)
    {
        int index = RMListUtils.indexOfId(_binders, aBinder);
        if (index>=0) _binders.remove(index);
    }

    /**
     * Returns a copy: the document read back from its own XML, with the same filename and data source.
     */
    public RMDocument cloneDeep()
    {
        RMDocument doc = getDoc(getBytes());
        doc.setFilename(getFilename()); doc.setDataSource(getDataSource());
        return doc;
    }

    /**
     * Returns the generated report: a copy whose tables repeat their rows for each object of their dataset, and whose
     * other @Key@ texts are filled from the dataset map of the data source.
     */
    public RMDocument generateReport()
    {
        RMDocument report = cloneDeep();
        Map dataset = getDataSource()!=null? getDataSource().getDataset() : null;
        if (dataset==null) return report;
        for (RMTable table : report.getChildrenWithClass(RMTable.class)) if (!isInTable(table)) table.generate(dataset);
        for (RMText text : report.getChildrenWithClass(RMText.class)) if (!isInTable(text)) text.fill(dataset);
        return report;
    }

    /** Returns whether a shape is inside a table. */
    static boolean isInTable(RMShape aShape)
    {
        for (RMShape par = aShape.getParent(); par!=null; par = par.getParent()) if (par instanceof RMTable) return true;
        return false;
    }

    /** Returns the XML bytes. */
    public byte[] getBytes()  { return toXML().getBytes(); }

    /** Returns the XML element. */
    public RXElement toXML()  { return new RMArchiver().writeObject(this); }

    /**
     * Adds the binders.
     */
    public RXElement toXMLShape(RXArchiver anArchiver, Object anOwner)
    {
        RXElement e = super.toXMLShape(anArchiver, anOwner);
        for (RMBinder binder : _binders) e.add(binder.toXML(anArchiver, this));
        return e;
    }

    /**
     * Reads the document (its pages replace the current ones); an element other than "document" is read as the page.
     */
    public Object fromXML(RXArchiver anArchiver, RXElement anElement, Object anOwner)
    {
        removeChildren(); _binders.clear(); _selectedPage = 0;
        if (anElement.getName().equals("document")) super.fromXML(anArchiver, anElement, anOwner);
        else {
            RMPage page = createPageImpl(); addChild(page); page.fromXML(anArchiver, anElement, this);
            _width = page.getWidth(); _height = page.getHeight();
        }
        resolveBindings(this);
        return this;
    }

    /**
     * Reads the binders.
     */
    public Object fromXMLShape(RXArchiver anArchiver, RXElement anElement, Object anOwner)
    {
        super.fromXMLShape(anArchiver, anElement, anOwner);
        for (int i=anElement.indexOf("binder"); i>=0; i=anElement.indexOf("binder", i+1))
            _binders.add((RMBinder)new RMBinder().fromXML(anArchiver, anElement.get(i), this));
        return this;
    }

}
