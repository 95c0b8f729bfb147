package com.evnevex.text;

import java.awt.Font;
import java.util.Objects;

/**
 * A font value of the shape system: a font name and a size in points. Fonts of the same name and size are equal.
 */
public class RMFont {

    // The font name
    String          _name;
    
    // The size in points
    float           _size;
    
    // The matching AWT font (created on demand)
    Font            _awt;

/**
 * Creates a font.
 */
RMFont(String aName, float aSize)  { _name = aName; _size = aSize; }

/**
 * Returns the font of the given name and size.
 */
public static RMFont getFont(String aName, float aSize)  { return new RMFont(aName, aSize); }

/**
 * Returns the matching AWT font.
 */
public Font awt()  { return _awt!=null? _awt : (_awt = RMFontUtils.getFont(_name, _size)); }

/**
 * Returns whether the object is a font of the same name and size.
 */
public boolean equals(Object anObj)
{
    if(!(anObj instanceof RMFont)) return false;
    RMFont other = (RMFont)anObj;
    return Objects.equals(other._name, _name) && other._size==_size;
}

/**
 * Returns a hash code of name and size.
 */
public int hashCode()  { return Objects.hash(_name, _size); }

}
