package com.evnevex.swing;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;

/**
 * Icon helpers.
 */
public class RMIconUtils {

    /**
     * An icon that draws another icon centred inside a border of the given color and size.
     */
    public static class BorderIcon implements Icon {
    
        // The border color, inner icon and size
        Color  _color;
        Icon   _icon;
        int    _width, _height;
        
        /**
         * Creates a border icon of the given color and size around the given icon.
         */
        public BorderIcon(Color aColor, Icon anIcon, int aWidth, int aHeight)
        {
            _color = aColor; _icon = anIcon; _width = aWidth; _height = aHeight;
        }
        
        /** Returns the icon width. */
        public int getIconWidth()  { return _width; }
        
        /** Returns the icon height. */
        public int getIconHeight()  { return _height; }
        
        /** Paints the inner icon centred, then the border. */
        public void paintIcon(Component aComponent, Graphics g, int x, int y)
        {
            _icon.paintIcon(aComponent, g, x + (_width - _icon.getIconWidth())/2, y + (_height - _icon.getIconHeight())/2);
            g.setColor(_color);
            g.drawRect(x, y, _width - 1, _height - 1);
        }
    }
}
