package com.evnevex.databox;

import com.evnevex.base.RMClassUtils;
import com.evnevex.base.RMMethodUtils;
import com.evnevex.base.RMUtils;
import com.evnevex.binder.RMBinder;
import com.evnevex.shape.RMDocument;
import com.evnevex.shape.RMShape;
import com.evnevex.swing.Ribs;
import com.evnevex.swing.shape.JComponentShape;

import java.awt.Color;

import javax.imageio.ImageIO;
import javax.swing.JComponent;

/**
 * Defines a document that can be consumed by Java.
 */
public class DocOwner {
    
    RMDocument      _document;
    byte            _bytes[];
    
    /**
     * Constructor.
     */
    public DocOwner()  { }

    /**
     * Returns the document represented by this DocOwner.
     */
    public RMDocument getUI()
    {
        // If document not set, create it
        if(_document==null) _document = createUI();
        return _document;
    }
    
    /**
     * Creates the document represented by this DocOwner.
     */
    public RMDocument createUI()
    {
        // Temporarily turn off ImageIO cache if owner is real subclass
        boolean useCache = ImageIO.getUseCache();
        if(getClass()!=DocOwner.class) ImageIO.setUseCache(false);
        
        // Load document from bytes
        _document = RMDocument.getDoc(getBytes());
        
        // Restore useCache
        ImageIO.setUseCache(useCache);
        
        // Set owner document
        Ribs.getHelper(_document).setOwner(_document, this);
        return _document;
        
    }
    
    /**
     * Returns the byte array of the stored document.
     */
    public byte[] getBytes()  { return _bytes; }
    
    /**
     * Set the byte array.
     */
    public void setBytes(byte theBytes[])  { _bytes = theBytes; }
    
    /**
     * Resets the UI.
     */
    public void resetUI()
    {
    }
    
    /**
     * Respond method.
     */
    public void respondUI(Object anObj)  { }
    
    /**
     * Returns a shape in the UI with the given name.
     */
    public RMShape get(String aName)  { return getUI().getChildWithName(aName); }

    /**
     * Returns the component of the shape in the UI with the given name.
     */
    public JComponent getComponent(String aName)
    {
        JComponentShape shape = RMClassUtils.getInstance(get(aName), JComponentShape.class);
        return shape!=null? shape.getComponent() : null;
    }
    
    /**
     * Returns the real value for the given node name.
     */
    public Object getValue(String aName)  { return getValue(get(aName)); }

    /**
     * Returns the real value for the given node object.
     */
    public Object getValue(Object anObj)
    {
        return Ribs.getHelper(anObj).getValue(anObj, "Value");
    }
    
    /**
     * Sets the real value for the given node name.
     */
    public void setValue(String aName, Object aValue)  { setValue(get(aName), aValue); }
    
    /**
     * Sets the real value for the given node object.
     */
    public void setValue(Object anObj, Object aValue)
    {
        Ribs.getHelper(anObj).setValue(anObj, "Value", aValue);
    }
    
    /**
     * Returns the string value for the given node name.
     */
    public String getStringValue(String aName)  { return getStringValue(get(aName)); }
    
    /**
     * Returns the string value for the given node object.
     */
    public String getStringValue(Object anObj)  { return RMUtils.stringValue(getValue(anObj)); }
    
    /**
     * Returns the boolean value for the given node name.
     */
    public Boolean getBooleanValue(String aName)  { return getBooleanValue(get(aName)); }
    
    /**
     * Returns the boolean value for the given node object.
     */
    public Boolean getBooleanValue(Object anObj)  { return RMUtils.booleanValue(getValue(anObj)); }
    
    /**
     * Returns the boolean value for the given node name.
     */
    public boolean getBoolValue(String aName)  { return getBoolValue(get(aName)); }
    
    /**
     * Returns the boolean value for the given node object.
     */
    public boolean getBoolValue(Object anObj)  { return RMUtils.boolValue(getValue(anObj)); }

    /**
     * Returns the integer value for the given node name.
     */
    public int getIntValue(String aName)  { return getIntValue(get(aName)); }
    
    /**
     * Returns the integer value for the given node object.
     */
    public int getIntValue(Object anObj)  { return RMUtils.intValue(getValue(anObj)); }

    /**
     * Returns the float value for the given node name.
     */
    public float getFloatValue(String aName)  { return getFloatValue(get(aName)); }
    
    /**
     * Returns the float value for the given node object.
     */
    public float getFloatValue(Object anObj)  { return RMUtils.floatValue(getValue(anObj)); }

    /**
     * Returns the color value for the given node name.
     */
    public Color getColorValue(String aName)  { return getColorValue(get(aName)); }
    
    /**
     * Returns the Color value for the given node object.
     */
    public Color getColorValue(Object anObj)  { return (Color)Ribs.getHelper(anObj).getValue(anObj, "Color"); }
    
    /**
     * Sets the color value for the given node name.
     */
    public void setValue(String aName, Color aValue)  { setValue(get(aName), aValue); }
    
    /**
     * Sets the Color value for the given node object.
     */
    public void setValue(Object anObj, Color aValue)
    {
        Ribs.getHelper(anObj).setValue(anObj, "Color", aValue);
    }
    
    /**
     * Returns the text value for the given node name.
     */
    public String getText(String aName)  { return getText(get(aName)); }
    
    /**
     * Returns the text value for the given node object.
     */
    public String getText(Object anObj)
    {
        return Ribs.getHelper(anObj).getText(anObj);
    }
    
    /**
     * Sets the text value for the given node name.
     */
    public void setText(String aName, String aValue)  { setText(get(aName), aValue); }
    
    /**
     * Sets the text value for the given node object.
     */
    public void setText(Object anObj, String aValue)
    {
        Ribs.getHelper(anObj).setText(anObj, aValue);
    }
    
    /**
     * Returns the integer of a selection node name.
     */
    public int getSelectedIndex(String aName)  { return getSelectedIndex(get(aName)); }
    
    /**
     * Returns the integer of a selection node object.
     */
    public int getSelectedIndex(Object anObj)
    {
        return Ribs.getHelper(anObj).getSelectedIndex(anObj);
    }
    
    /**
     * Sets the selected index for the given node name.
     */
    public void setSelectedIndex(String aName, int aValue)  { setSelectedIndex(get(aName), aValue); }
    
    /**
     * Sets the selected index for the given node object.
     */
    public void setSelectedIndex(Object anObj, int aValue)
    {
        Ribs.getHelper(anObj).setSelectedIndex(anObj, aValue);
    }

    /**
     * Returns the selected object of a selection node name.
     */
    public Object getSelectedObject(String aName)  { return getSelectedObject(get(aName)); }
    
    /**
     * Returns the selected Object of a selection node object.
     */
    public Object getSelectedObject(Object anObj)
    {
        return Ribs.getHelper(anObj).getSelectedObject(anObj);
    }
    
    /**
     * Sets the selected object for the given node object.
     */
    public void setSelectedObject(Object anObj, Object aValue)
    {
        Ribs.getHelper(anObj).setSelectedObject(anObj, aValue);
    }
    
    /**
     * Returns whether node value is adjusting.
     */
    public boolean getValueIsAdjusting(String aName)  { return getValueIsAdjusting(get(aName)); }
    
    /**
     * Returns the whether node value is adjusting.
     */
    public boolean getValueIsAdjusting(Object anObj)
    {
        return RMUtils.boolValue(RMMethodUtils.invoke(anObj, "getValueIsAdjusting"));
    }
    
    /**
     * Sets whether the component for the given node name is enabled.
     */
    public void setEnabled(String aName, boolean aValue)  { setEnabled(getComponent(aName), aValue); }
    
    /**
     * Sets whether the given node object is enabled.
     */
    public void setEnabled(Object anObj, boolean aValue)
    {
        if(anObj instanceof JComponent)
            ((JComponent)anObj).setEnabled(aValue);
    }
    
    /**
     * Returns whether given object equals given name.
     */
    public boolean equals(Object anObj, String aName)  { return RMUtils.equals(Ribs.getHelper(anObj).getName(anObj), aName); }

    /**
     * Returns the binder of given name.
     */
    public RMBinder getBinder(String aName)
    {
        return getUI().getBinder(aName);
    }
    
    /**
     * Returns the selected object of given binder name.
     */
    public Object getSelected(String aName)
    {
        RMBinder binder = getBinder(aName);
        return binder!=null? binder.getSelectedObject() : null;
    }
    
}
