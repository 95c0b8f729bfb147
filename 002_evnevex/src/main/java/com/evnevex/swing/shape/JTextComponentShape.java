package com.evnevex.swing.shape;

import com.evnevex.shape.RMText;
import com.evnevex.text.RMFont;

import javax.swing.JComponent;

/**
 * An RMShape subclass to wrap JTextComponent.
 */
public class JTextComponentShape extends JComponentShape {
    
    // The text shape
    RMText              _text;

    /**
     * Creates a JTextComponentShape.
     */
    public JTextComponentShape()  { }

    /**
     * Creates a JTextComponentShape with given component.
     */
    public JTextComponentShape(JComponent aComponent)
    {
        super(aComponent);
    }
    
    /**
     * Returns the RMText.
     */
    public RMText getRMText()  { return _text; }

    /**
     * Sets the RMText.
     */
    public void setRMText(RMText aText)
    {
        _text = aText;
        // Removes every child, not only the previous text. A null text leaves the shape with no
        // children.
        removeChildren();
        if (_text!=null) addChild(aText);
    }
    
    /**
     * Returns the text string.
     */
    public String getText()  { return _text.getText(); }
    
    /**
     * Sets the text string.
     */
    public void setText(String aValue)
    {
        // getText, setText and getAlign require a text, unlike setAlign and setFont.
        _text.setText(aValue);
    }
    
    /**
     * Returns the align.
     */
    public byte getAlign()  { return _text.getAlign(); }

    /**
     * Sets the align.
     */
    public void setAlign(int align)
    {
        if (_text!=null) _text.setAlign(align);
    }
    
    /**
     * Returns the text's font.
     */
    public RMFont getFont()
    {
        // When a text exists, its font takes precedence over the component's font.
        if (getRMText()!=null) return getRMText().getFont();
        return super.getFont();
    }
    
    /**
     * Sets the text's font.
     */
    public void setFont(RMFont aFont)
    {
        super.setFont(aFont);
        // The font is set on both the component and the text, so the two stay in step.
        if (_text!=null) _text.setFont(aFont);
    }
    
    /** RMShape method */
    public boolean superSelectable()  { return true; }
    
    /** RMShape method */
    public boolean childrenSuperSelectImmediately()  { return true; }
    
}
