package com.evnevex.databox;

import com.evnevex.base.RMStringUtils;
import com.evnevex.binder.RMBinder;
import com.evnevex.shape.RMDocument;
import com.evnevex.viewer.RMViewer;
import com.evnevex.viewer.RMViewerPane;

/**
 * This class implements a viewer pane specific for DataBox reports.
 */
public class RMDBViewerPane extends RMViewerPane {

    // The RMDataBoxTableResource
    RMDataBoxTableResource _tableResource;

/**
 * Creates a new RMDBViewerPane.
 */
public RMDBViewerPane(RMDataBoxTableResource aResource)
{
    super(aResource.getDocument());
    _tableResource = aResource;
    getViewer().swapBinders();
    getViewer().setZoomMode(RMViewer.ZoomMode.ZoomAsNeeded);
}

/**
 * Override to return RMDBViewer.
 */
public RMDBViewer getViewer()  { return (RMDBViewer)super.getViewer(); }

/**
 * Override to return RMDBViewer.
 */
public RMViewer createViewer()  { return new RMDBViewer(); }

/**
 * Returns the DataBox for this ViewerPane.
 */
public RMDataBox getDataBox()  { return getTableResource().getDataBox(); }

/**
 * Returns the DataBoxTable for this ViewerPane.
 */
public RMDataBoxTable getDataBoxTable()  { return getTableResource().getTable(); }

/**
 * Returns the RMDataBoxTableResource.
 */
public RMDataBoxTableResource getTableResource()  { return _tableResource; }

/**
 * Sets the table resource and shows its document.
 */
public void setTableResource(RMDataBoxTableResource aResource)
{
    _tableResource = aResource;
    getViewer().setSource(aResource.getDocument());
}

/**
 * A viewer subclass that shows generated reports bound to the DataBox table.
 */
public class RMDBViewer extends RMViewer {

    // Keep reference to original document
    RMDocument _originalDocument;

    /** Returns the original, untouched document. */
    public RMDocument getOriginalDocument()  { return _originalDocument; }

    /**
     * Override to set DataBox document.
     */
    public void setDocument(RMDocument aDocument)
    {
        _originalDocument = aDocument;
        aDocument = aDocument.generateReport();
        super.setDocument(aDocument);
        swapBinders();
    }

    /**
     * Replaces the document's binder for the table with the DataBoxTable row binder.
     */
    private void swapBinders()
    {
        if (getTableResource()==null) return;
        RMBinder binder = getDocument().getBinder(getDataBoxTable().getName());
        getDocument().removeBinder(binder);
        getDocument().addBinder(getDataBoxTable().getRowBinder());
    }

    /**
     * Performs action URL action passed in URL.
     */
    public void performActionURLClick(String aURL)
    {
        // If URL is a DataBox URL, show the referenced table resource
        if (aURL.startsWith("dbox:")) {
            String url = aURL.substring("dbox:".length());
            String filename = RMStringUtils.getFileName(url);
            String tableName = RMStringUtils.delete(RMStringUtils.delete(url, filename), "/"); // "T/f" names table T
            RMDataBoxTable table = tableName.length()>0 ? getDataBox().getTable(tableName) : getDataBoxTable();
            RMDataBoxTableResource resource = table.getResource(filename);
            setTableResource(resource);
        }

        // Do normal version
        else super.performActionURLClick(aURL);
    }

}

}
