package com.evnevex.databox;

import com.evnevex.base.RMClassUtils;
import com.evnevex.base.RMKeyChain;
import com.evnevex.base.RMListUtils;
import com.evnevex.base.RMStringUtils;
import com.evnevex.binder.RMBinder;
import com.evnevex.binder.RMBinderManager;
import com.evnevex.binder.RMChildBinder;
import com.evnevex.datasource.RMQuery;
import com.evnevex.shape.RMDocument;
import com.evnevex.shape.RMShape;
import com.evnevex.shape.RMTable;
import com.evnevex.viewer.RMViewer;
import com.evnevex.viewer.RMViewerPane;

/**
 * A RMViewerPane to display RMDBoxFiles.
 */
public class RMDBoxViewerPane extends RMViewerPane {

/**
 * Constructor with source.
 */
public RMDBoxViewerPane(Object aSource)
{
    super(aSource);
    // The cast in getViewer() holds because createViewer() returns an RMDBViewer.
    getViewer().setZoomMode(RMViewer.ZoomMode.ZoomAsNeeded);
}

/**
 * Overridden to return RMDBViewer.
 */
public RMDBViewer getViewer()  { return (RMDBViewer)super.getViewer(); }

/**
 * Returns the DataBox.
 */
public RMDataBox getDataBox()  { return getFile().getDataBox(); }

/**
 * Returns the data set.
 */
public RMQuery getQuery()
{
    // A document binder whose name matches a query wins first; otherwise the first table's dataset
    // key that names a query is used.
    for(RMBinder binder : getDocument().getBinders()) {
        RMQuery query = getQuery(binder.getName()); if(query!=null) return query;
    }
    
    // This uses the original document, not the generated report.
    for(RMTable table : getViewer().getOriginalDocument().getChildrenWithClass(RMTable.class)) {
        RMQuery query = getQuery(table.getDatasetKey());
        if(query!=null)
            return query;
    }
    
    // Null when neither binders nor tables name a query.
    return null;
}

/**
 * Returns the dataset for a given name.
 */
public RMDBoxQuery getQuery(String aName)  { return getDataBox().getQuery(aName, true); }

/**
 * Returns the current file.
 */
public RMDBoxFile getFile()  { return (RMDBoxFile)getViewer().getSource(); }

/**
 * Searches the given text.
 */
public void search(String aString)
{
    RMQuery query = getQuery(); if(query==null) return;
    query.setFilter(aString);
    // Setting the original document again regenerates the report with the new filter.
    setDocument(getViewer().getOriginalDocument());
}

/**
 * Creates a RMViewer.
 */
public RMViewer createViewer() { return new RMDBViewer(); }

/**
 * This class implements action handling specific to the RMDBoxViewerPane.
 */
public class RMDBViewer extends RMViewer {

    // The document to reset to when parameters change
    RMDocument  _originalDocument;
    
    /** Override reload file. */
    public void reloadSource()
    {
        // The query and file are refreshed before super.reloadSource(), so the reload picks up
        // fresh data.
        RMQuery query = getQuery();
        if(query!=null) query.refresh();
        getFile().refresh();
        super.reloadSource();
    }
    
    /**
     * Override to swap out binders with raw data binders.
     */
    public void setDocument(RMDocument aDocument)
    {
        // Set ActualDocument
        _originalDocument = aDocument;
        // The original is kept so that search and parameter changes can regenerate from it.
        RMDocument document = aDocument;

        // If Document has no binders, generate report
        if(document.getBinderCount()==0)
            document = document.generateReport();

        // Do normal version
        super.setDocument(document);

        // Get binders of this document that are not child binders
        for(RMBinder binder : RMListUtils.clone(document.getBinders())) {
            // RowBinders are skipped because they are the ones this loop adds, so a later
            // setDocument() call will not replace them again.
            if(binder instanceof RMChildBinder || binder instanceof RMDBoxQuery.RowBinder)
                continue;

            // If binder claims to be a data set (by name), unhook and add a clean binder
            RMDBoxQuery dataSet = getQuery(binder.getName());
            if(dataSet!=null) {
                // Swap the named binder for the query's row binder.
                removeBinder(binder);
                addBinder(dataSet.getRowBinder());
            }
        }
    }

    /**
     * Returns the actual document.
     */
    public RMDocument getOriginalDocument() { return _originalDocument; }
    
    /**
     * Override to handle file links.
     */
    public void performActionURLClick(String aURL)
    {
        RMDBoxFile newFile = getURLFile(aURL, RMDBoxViewerPane.this);
        // Links that resolve to a DataBox file open in this pane; anything else goes to the
        // default handling.
        if(newFile!=null) { setSource(newFile); return; }
        super.performActionURLClick(aURL);
    }

    /**
     * Override to handle file links.
     */
    public RMShape getHoverShape(String aString)
    {
        // Handle link to file: get file implied by link and, if found, return file's top level shape
        RMDBoxFile file = getURLFile(aString, new RMDBoxViewerPane(null));
        // For hover previews the link loads into a throwaway pane, and its first page is returned.
        if(file!=null) return file.getDocument().getPage(0);

        // Do normal version
        return super.getHoverShape(aString);
    }
    
    /**
     * Returns the site file implied by the given link.
     */
    public RMDBoxFile getURLFile(String aURL, RMDBoxViewerPane aViewerPane)
    {
        // Get target path for link, replacing "dbox:" and any "?..." stuff
        String path = aURL; if(aURL.indexOf("?")>0) path = path.substring(0, aURL.indexOf("?"));
        // For example, "dbox:docs/a.rpt?x=1" becomes "docs/a.rpt".
        if(aURL.startsWith("dbox:")) path = path.substring("dbox:".length());
        
        // Get Current file path
        if(!path.startsWith("/")) {
            // A relative path is resolved against the parent folder of the current file.
            RMDBoxFile file = RMClassUtils.getInstance(getSource(), RMDBoxFile.class);
            if(file!=null)
                path = RMStringUtils.getPathChild(file.getParent().getPath(), path);
        }

        // Get file for link
        RMDBoxFile file = getDataBox().getFile(path);
        if(file!=null) {

            // Set SiteFile in HoverShape pane and refresh binders
            aViewerPane.getViewer().setSource(file);
            // Binders are refreshed immediately so the document's binders exist before the
            // parameters are set.
            RMBinderManager.refreshBindersAndBindingsImmediately();

            // Set any parameters in pane
            if(aURL.indexOf("?")>0)
                setParameters(aViewerPane.getViewer().getDocument(), aURL.substring(aURL.indexOf("?")+1));
        }
        
        // Return file
        return file;
    }
    
    /**
     * From an action URL, tries to set parameter on binder before passing to action.
     */
    public void setParameters(RMDocument aDocument, String aParameterString)
    {
        // Pairs without "=" are skipped, and the value is everything after the first "=". For
        // example, "A.B=c=d" gives key "A.B" and value "c=d". No URL decoding is done.
        String pairs[] = aParameterString.split("&");
        for(String pair : pairs) {
            int eqIndex = pair.indexOf("=");
            if(eqIndex<0) continue;
            String key = pair.substring(0, eqIndex);
            String value = pair.substring(eqIndex + 1);
            setParameter(aDocument, key, value);
        }
    }
    
    /** Sets a value on the document binder named by the first key of the given key chain. */
    public void setParameter(RMDocument aDocument, String aKey, String aValue)
    {
        RMKeyChain keyChain = RMKeyChain.getKeyChain(aKey);
        // Only a plain key followed by more keys is used. For "Orders.Filter" the binder is
        // "Orders", and the remaining "Filter" is passed to setObjectValues together with the
        // value.
        if(keyChain.getOperator()==RMKeyChain.Operator.Key && keyChain.getNext()!=null) {
            RMBinder binder = aDocument.getBinder(keyChain.getValueString());
            if(binder!=null)
                binder.setObjectValues("Value", keyChain.getNext().toString(), aValue);
        }
    }
}

}
