package com.evnevex.swing;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.image.BufferedImage;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

/**
 * Static Swing helpers.
 */
public class RMSwingUtils {

    // The horizontal alignment names and their values
    static String  _alignNames[] = { "left", "center", "right", "leading", "trailing" };
    static int     _alignValues[] = { SwingConstants.LEFT, SwingConstants.CENTER, SwingConstants.RIGHT,
        SwingConstants.LEADING, SwingConstants.TRAILING };

    /**
     * Returns the name of a text field's horizontal alignment ("left", "center", "right", "leading", "trailing").
     */
    public static String getHorizontalAlignmentString(JTextField aTextField)
    {
        for(int i=0; i<_alignValues.length; i++)
            if(_alignValues[i]==aTextField.getHorizontalAlignment()) return _alignNames[i];
        return "left";
    }
    
    /**
     * Sets a text field's horizontal alignment from its name (unknown names give left).
     */
    public static void setHorizontalAlignmentString(JTextField aTextField, String aName)
    {
        int align = SwingConstants.LEFT;
        for(int i=0; i<_alignNames.length; i++) if(_alignNames[i].equalsIgnoreCase(aName)) align = _alignValues[i];
        aTextField.setHorizontalAlignment(align);
    }
    
    /**
     * Returns an icon of the given size with the given shape filled in the given color.
     */
    public static Icon getImageIcon(Shape aShape, Color aColor, int aWidth, int aHeight)
    {
        BufferedImage image = new BufferedImage(aWidth, aHeight, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setColor(aColor);
        g.fill(aShape);
        g.dispose();
        return new ImageIcon(image);
    }
}
