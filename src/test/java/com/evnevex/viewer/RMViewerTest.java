package com.evnevex.viewer;

import com.evnevex.shape.RMDocument;
import com.evnevex.shape.RMDocumentTest;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import static org.junit.Assert.*;

/**
 * The viewer stand-in showing a generated report.
 */
public class RMViewerTest {

    @Rule public TemporaryFolder _folder = new TemporaryFolder();

    /** A viewer pane given a generated report shows it: each generated row's text is painted, and nothing past them. */
    @Test public void showsGeneratedReport()
    {
        RMDocument doc = RMDocumentTest.newDocument(); doc.setDataSource(RMDocumentTest.newDataSource(_folder.getRoot()));
        RMViewerPane pane = new RMViewerPane(doc.generateReport());
        RMViewer viewer = pane.getViewer(); viewer.setSize(400, 300);
        assertEquals(List.of("People", "Name: Ann", "Name: Bob", "Name: Cy"), RMDocumentTest.getTexts(viewer.getDocument()));

        BufferedImage image = new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics(); viewer.paint(g); g.dispose();
        for (int row=0; row<4; row++)
            assertEquals("row " + row, row<3, hasDarkPixels(image, 10, 40 + row*20, 300, 20));
    }

    /** Returns whether the image has dark (text) pixels in the rectangle. */
    static boolean hasDarkPixels(BufferedImage anImage, int x, int y, int w, int h)
    {
        for (int i=x; i<x+w; i++) for (int j=y; j<y+h; j++)
            if (new Color(anImage.getRGB(i, j)).getRed()<100) return true;
        return false;
    }

}
