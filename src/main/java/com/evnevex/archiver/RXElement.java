package com.evnevex.archiver;

import com.evnevex.base.RMCodec;
import com.evnevex.base.RMException;
import com.evnevex.base.RMFileUtils;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import javax.xml.parsers.SAXParserFactory;
import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * An XML element: a name, attributes in order, child elements and a text value (a binary value is kept as base64).
 */
public class RXElement {

    // The name
    String                  _name;
    
    // The attributes, in order
    Map<String,String>      _attributes = new LinkedHashMap<>();
    
    // The child elements
    List<RXElement>         _elements = new ArrayList<>();
    
    // The text value
    String                  _value;

/**
 * Creates an element with the given name.
 */
public RXElement(String aName)  { _name = aName; }

/**
 * Creates an element with the given name and text value.
 */
public RXElement(String aName, String aValue)  { _name = aName; _value = aValue; }

/**
 * Returns the root element parsed from XML bytes.
 */
public static RXElement getElement(byte bytes[])
{
    Parser parser = new Parser();
    try { SAXParserFactory.newInstance().newSAXParser().parse(new ByteArrayInputStream(bytes), parser); }
    catch(Exception e) { throw new RMException(e); }
    return parser._root;
}

/**
 * Returns the name.
 */
public String getName()  { return _name; }

/**
 * Sets the name.
 */
public void setName(String aName)  { _name = aName; }

/**
 * Adds (or replaces) an attribute and returns this element. A null value adds nothing.
 */
public RXElement add(String aName, String aValue)
{
    if(aValue!=null) _attributes.put(aName, aValue);
    return this;
}

/**
 * Adds an int attribute and returns this element.
 */
public RXElement add(String aName, int aValue)  { return add(aName, String.valueOf(aValue)); }

/**
 * Adds a boolean attribute and returns this element.
 */
public RXElement add(String aName, boolean aValue)  { return add(aName, String.valueOf(aValue)); }

/**
 * Adds a child element and returns this element.
 */
public RXElement add(RXElement anElement)  { _elements.add(anElement); return this; }

/**
 * Inserts a child element at the given index.
 */
public void addElement(RXElement anElement, int anIndex)  { _elements.add(anIndex, anElement); }

/**
 * Copies all attributes and child elements of another element into this one (and its value if this has none).
 */
public void addAll(RXElement anElement)
{
    _attributes.putAll(anElement._attributes);
    _elements.addAll(anElement._elements);
    if(_value==null) _value = anElement._value;
}

/**
 * Returns whether the element has the attribute.
 */
public boolean hasAttribute(String aName)  { return _attributes.containsKey(aName); }

/**
 * Returns the attribute value, or null.
 */
public String getAttribute(String aName)  { return _attributes.get(aName); }

/**
 * Returns the attribute value, or null.
 */
public String getAttributeValue(String aName)  { return _attributes.get(aName); }

/**
 * Returns the attribute value, or the default if absent.
 */
public String getAttributeValue(String aName, String aDefault)
{
    String value = _attributes.get(aName);
    return value!=null? value : aDefault;
}

/**
 * Returns whether the attribute is "true" (false if absent).
 */
public boolean getAttributeBoolValue(String aName)  { return getAttributeBoolValue(aName, false); }

/**
 * Returns whether the attribute is "true", or the default if absent.
 */
public boolean getAttributeBoolValue(String aName, boolean aDefault)
{
    String value = _attributes.get(aName);
    return value!=null? value.trim().equalsIgnoreCase("true") : aDefault;
}

/**
 * Returns the attribute as an int (0 if absent).
 */
public int getAttributeIntValue(String aName)  { return getAttributeIntValue(aName, 0); }

/**
 * Returns the attribute as an int, or the default if absent or not a number.
 */
public int getAttributeIntValue(String aName, int aDefault)
{
    String value = _attributes.get(aName); if(value==null) return aDefault;
    try { return (int)Double.parseDouble(value.trim()); }
    catch(NumberFormatException e) { return aDefault; }
}

/**
 * Removes an attribute.
 */
public void removeAttribute(String aName)  { _attributes.remove(aName); }

/**
 * Removes the attribute and all child elements of the given name.
 */
public void remove(String aName)
{
    _attributes.remove(aName);
    _elements.removeIf(e -> aName.equals(e.getName()));
}

/**
 * Removes and returns the first child element of the given name, or null.
 */
public RXElement removeElement(String aName)
{
    int index = indexOf(aName);
    return index>=0? _elements.remove(index) : null;
}

/**
 * Returns the number of child elements.
 */
public int getElementCount()  { return _elements.size(); }

/**
 * Returns the child element at the given index.
 */
public RXElement get(int anIndex)  { return _elements.get(anIndex); }

/**
 * Returns the first child element of the given name, or null.
 */
public RXElement get(String aName)
{
    int index = indexOf(aName);
    return index>=0? _elements.get(index) : null;
}

/**
 * Returns the first child element of the given name, or null.
 */
public RXElement getElement(String aName)  { return get(aName); }

/**
 * Returns the index of the first child element of the given name, or -1.
 */
public int indexOf(String aName)  { return indexOf(aName, 0); }

/**
 * Returns the index of the next child element of the given name from the start index, or -1.
 */
public int indexOf(String aName, int aStart)
{
    for(int i=aStart; i<_elements.size(); i++) if(_elements.get(i).getName().equals(aName)) return i;
    return -1;
}

/**
 * Returns the text value.
 */
public String getValue()  { return _value; }

/**
 * Returns the value decoded from base64, or null.
 */
public byte[] getValueBytes()  { return _value==null? null : RMCodec.bytesForBase64(_value); }

/**
 * Sets the value to the base64 encoding of the bytes.
 */
public void setValueBytes(byte bytes[])
{
    _value = bytes==null? null : Base64.getMimeEncoder(76, new byte[] { '\n' }).encodeToString(bytes);
}

/**
 * Returns the XML as UTF-8 bytes.
 */
public byte[] getBytes()  { return toString().getBytes(StandardCharsets.UTF_8); }

/**
 * Writes the XML to the file at the given path.
 */
public void write(String aPath)  { write(new File(aPath)); }

/**
 * Writes the XML to the given file.
 */
public void write(File aFile)  { RMFileUtils.writeBytes(aFile, getBytes()); }

/**
 * Returns the XML text (with an XML declaration; characters beyond ASCII are written as character references).
 */
public String toString()
{
    StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
    append(sb, 0);
    return sb.toString();
}

/**
 * Appends this element's XML at the given indent level.
 */
private void append(StringBuilder sb, int anIndent)
{
    String indent = "  ".repeat(anIndent);
    sb.append(indent).append('<').append(_name);
    for(Map.Entry<String,String> entry : _attributes.entrySet())
        sb.append(' ').append(entry.getKey()).append("=\"").append(escape(entry.getValue(), true)).append('"');
    if(_value==null && _elements.isEmpty()) { sb.append("/>\n"); return; }
    sb.append('>');
    if(_value!=null) sb.append(escape(_value, false));
    if(!_elements.isEmpty()) {
        sb.append('\n');
        for(RXElement element : _elements) element.append(sb, anIndent+1);
        sb.append(indent);
    }
    sb.append("</").append(_name).append(">\n");
}

/**
 * Returns the string with XML special characters escaped (and line breaks too in attribute values).
 */
private static String escape(String aString, boolean isAttribute)
{
    StringBuilder sb = new StringBuilder();
    aString.codePoints().forEach(c -> {
        if(c=='<') sb.append("&lt;");
        else if(c=='>') sb.append("&gt;");
        else if(c=='&') sb.append("&amp;");
        else if(c=='"' && isAttribute) sb.append("&quot;");
        else if(c>126 || c=='\r' || c<' ' && isAttribute) sb.append("&#").append(c).append(';');
        else sb.appendCodePoint(c);
    });
    return sb.toString();
}

/**
 * A SAX handler that builds elements.
 */
private static class Parser extends DefaultHandler {

    // The root element, the open elements and their text so far
    RXElement               _root;
    List<RXElement>         _open = new ArrayList<>();
    List<StringBuilder>     _texts = new ArrayList<>();

    /** Opens an element and adds it to its parent. */
    public void startElement(String aURI, String aLocalName, String aName, Attributes theAttributes)
    {
        RXElement element = new RXElement(aName);
        for(int i=0; i<theAttributes.getLength(); i++) element.add(theAttributes.getQName(i), theAttributes.getValue(i));
        if(_open.isEmpty()) _root = element;
        else _open.get(_open.size()-1).add(element);
        _open.add(element); _texts.add(new StringBuilder());
    }

    /** Collects text of the open element. */
    public void characters(char theChars[], int aStart, int aLength)
    {
        _texts.get(_texts.size()-1).append(theChars, aStart, aLength);
    }

    /** Closes an element: text that isn't only white space becomes its value (trimmed if it has children). */
    public void endElement(String aURI, String aLocalName, String aName)
    {
        RXElement element = _open.remove(_open.size()-1);
        String text = _texts.remove(_texts.size()-1).toString();
        if(text.trim().length()>0) element._value = element._elements.isEmpty()? text : text.trim();
    }
}

}
