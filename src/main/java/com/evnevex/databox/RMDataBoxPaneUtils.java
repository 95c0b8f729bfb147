package com.evnevex.databox;

import com.evnevex.base.RMAWTUtils;
import com.evnevex.datasource.RMEntity;
import com.evnevex.datasource.RMRow;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.datatransfer.DataFlavor;
import java.io.File;
import java.util.List;
import java.util.Map;

import javax.swing.JLabel;

/**
 *  Utility methods.
 */
public class RMDataBoxPaneUtils {
	
	// The DataFlavor for RMEntity properties
	static DataFlavor RMEntityDataFlavor = new DataFlavor(RMEntity.class, "RMEntity");

/**
 * Shows the Import pane.
 */
public static void showImportDataPane(RMDataBox aDataBox, File aFile)
{
	// Create pane to import entities and files
	RMImportPane importPane = new RMImportPane();
	if(aFile!=null) importPane.setFileSource(aFile);

	// If user canceled, just return
	if(!importPane.showImportPanel()) return;
	
	// Get list of imported entities and add
	for(RMEntity entity : importPane.getEntities()) {
		RMEntity newEntity = aDataBox.createEntity(entity);
		List <Map> maps = importPane.getEntityMaps(entity);
		if(maps.size()>0 && maps.get(0) instanceof RMRow)
			for(RMRow row : (List<RMRow>)(List)maps)
				row.setEntity(newEntity);
	}
		
	// Iterate over entities
	for(RMEntity entity : importPane.getEntities()) {
		
		// Get newly created entity in databox (so rows will be added to DataBox copy)
		RMEntity newEntity = aDataBox.getEntity(entity.getName());

		// Iterate over entity maps
		for(Map map : importPane.getEntityMaps(entity)) {
			
			// Get map as row (if possible - it should always be) - if not, create row and copy data
			RMRow row = map instanceof RMRow? (RMRow)map : null;
			if(row==null) { row = new RMRow(newEntity); row.putAll(map); }
			aDataBox.insertRow(row);
		}
	}
	
	// Iterate over files and add
	for(RMImportPane.ImportFile importFile : importPane.getFiles()) {
		RMDBoxFile file = aDataBox.getFile(importFile.path, true);
		file.setBytes(importFile.bytes);
		file.save();
	}

	// Refresh DataBox pane
	aDataBox.refresh();
}

/**
 * Show a dialog to edit entity.
 */
public static void showEntityEditor(RMDataBox aDataBox, RMEntity anEntity)
{
	// Create edit data set with entity and rows
	List <Map> entityRows = (List<Map>)(List)aDataBox.getRows(anEntity.getProperties(), null);
	RMTableEditor tableEditor = new RMTableEditor(anEntity, entityRows);
	
	// Show TableBox - if it succeedes, save new table data
	if(tableEditor.showTableBox()!=null) {
	
		// Create/add new entity
		RMEntity entity = aDataBox.createEntity(tableEditor.getEntity());
		
		// Add rows
		for(Map map : tableEditor.getEntityMaps()) {
			RMRow row = new RMRow(entity); row.putAll(map);
			aDataBox.insertRow(row);
		}
			
		// Do save rows
		aDataBox.saveRowsImmediately();
	
		// If name changed, replace entity/delete old entity
		if(!entity.getName().equals(anEntity.getName())) {
		
			// Iterate over existing datasets that use old entity and reset entity to new
			for(RMDBoxQuery ds : aDataBox.getQueries())
				if(ds.getEntity()==anEntity) { ds.setEntity(entity); ds.saveQueryInfoFile(); }
			aDataBox.deleteEntity(anEntity);
		}
	
		// Refresh DataBox pane
		aDataBox.refresh();
	}
}

// A custom banner title view
public static class PrettyLabel extends JLabel {
	
	// Overridden to paint gradient
	public void paintComponent(Graphics g)
	{ Color c1 = RMAWTUtils.fromStringColor("#85B5E6"), c2 = RMAWTUtils.fromStringColor("#426FA3");
	((Graphics2D)g).setPaint(new GradientPaint(0, 0, c1, 0, getHeight()/2, c2)); g.fillRect(0, 0, getWidth(), getHeight()/2);
	((Graphics2D)g).setPaint(new GradientPaint(0, getHeight()/2, c2, 0, getHeight(), c1)); g.fillRect(0, getHeight()/2, getWidth(), getHeight()/2);
	super.paintComponent(g); }
}

}
