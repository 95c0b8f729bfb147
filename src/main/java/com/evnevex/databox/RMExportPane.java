package com.evnevex.databox;

import com.evnevex.archiver.RXElement;
import com.evnevex.base.RMXMLWriter;
import com.evnevex.datasource.RMDataSource;
import com.evnevex.datasource.RMEntity;
import com.evnevex.datasource.RMFile;
import com.evnevex.datasource.RMFileDataSource;
import com.evnevex.datasource.RMRow;
import com.evnevex.datasource.RMSchema;
import com.evnevex.swing.RMFileChooserUtils;

import java.util.HashMap;
import java.util.Map;

import javax.swing.JOptionPane;

/**
 * This class attempts to export a databox as an XML file or server CSV files.
 */
public class RMExportPane {

	// The DataBoxPane
	RMDataBoxPane       _dataBoxPane;
	
	// Some constants for export types
	public enum ExportType { XML, CSV }
	
	// The export type
	ExportType             _exportType = ExportType.XML;
	
/**
 * Constructor.
 */
public RMExportPane(RMDataBoxPane aDataBoxPane)
{
	_dataBoxPane = aDataBoxPane;
}

/**
 * Returns the DataBoxPane.
 */
public RMDataBoxPane getDataBoxPane()  { return _dataBoxPane; }

/**
 * Returns the selected DataBox.
 */
public RMDataBox getDataBox()  { return getDataBoxPane().getSelectedDataBox(); }

/**
 * Returns the export type.
 */
public ExportType getExportType()  { return _exportType; }

/**
 * Sets the export type.
 */
public void setExportType(ExportType aType)  { _exportType = aType; }

/**
 * Asks the export type, shows a file chooser and exports the selected DataBox to the chosen path.
 */
public boolean showPanel()
{
	// Ask for the export type first (nothing else sets it): an XML file, or a folder for the CSV files
	Object type = JOptionPane.showInputDialog(getDataBoxPane().getUI(), "Export as:", "Export Data", JOptionPane.QUESTION_MESSAGE, null, ExportType.values(), getExportType());
	if(type==null) return false; setExportType((ExportType)type);
	String exportPath = getExportType()==ExportType.XML? RMFileChooserUtils.showChooser(true, getDataBoxPane().getUI(), "XML File", ".xml") :
		RMFileChooserUtils.showChooser(true, getDataBoxPane().getUI(), "CSV Folder");
	if(exportPath==null) return false;
	if(getExportType()==ExportType.XML) writeXML(exportPath);
	else writeCSV(exportPath);
	return true;
}

/**
 * Writes the selected DataBox as XML file to given path.
 */
public void writeXML(String aPath)
{
	// Get XML
	RXElement xml = getXML();
	
	// Write to file
	xml.write(aPath);
}

/**
 * Returns XML for the selected DataBox.
 */
public RXElement getXML()
{
	// Get the site and clone its schema
	RMDataBox site = getDataBox();
	RMSchema schema = site.getSchema().clone();
	if(schema.getEntity("DBOX_FILES")!=null) schema.removeEntity(schema.getEntity("DBOX_FILES"));
	
	// Get all data for entities
	Map map = new HashMap();
	for(RMEntity entity : schema.getEntities())
		map.put(entity.getName(), getDataBox().getRows(entity.getProperties(), null));
		
	// Create export XML
	RXElement xml = new RMXMLWriter().getXML(map, schema, 5);
	
	// Add resource files
	addFile(getDataBox().getRootDirectory(), xml);
	RMFile queryDir = getDataBox().getFile("/DBOX_FILES/Queries", true, true);
	for(RMFile queryFile : queryDir.getChildren()) addFile(queryFile, xml);
	
	// Return XML
	return xml;
}

/**
 * Adds a file.
 */
public void addFile(RMFile aFile, RXElement anElement)
{
	// If directory, iterate over children
	if(aFile.isDirectory()) {
		if(!aFile.getName().equals("DBOX_FILES")) {
			for(RMFile file : aFile.getChildren())
				addFile(file, anElement);
		}
	}
	
	// Add file
	else {
		if(aFile.getBytes()!=null && aFile.getBytes().length>0) {
			RXElement resourceXML = new RXElement("RMResource");
			resourceXML.add("path", aFile.getPath());
			resourceXML.setValueBytes(aFile.getBytes());
			anElement.add(resourceXML);
		}
	}
}

/**
 * Writes the selected DataBox as CSV files to given path.
 */
public void writeCSV(String aPath)
{
	// Get file data source and write files
	RMDataSource fileDS = new RMFileDataSource(getDataBox().getName(), aPath);
	fileDS.writeFile(getDataBox().getFile("/"));
	
	// Iterate over entities for databox
	for(RMEntity entity : getDataBox().getSchema().getEntities()) {
		
		// Create copy of entity in file dataset
		RMEntity fileEntity = fileDS.createEntity(entity);
		
		// Iterate over rows for entity and copy to file dataset
		for(RMRow row : getDataBox().getRows(entity.getProperties(), null)) {
			RMRow fileRow = new RMRow(fileEntity);
			fileRow.putAll(row);
			fileDS.insertRow(fileRow);
		}
	}
}

}
