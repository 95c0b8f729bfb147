package com.evnevex.swing.shape;

import com.evnevex.binder.RMBinding;
import com.evnevex.graphics.RMColor;
import com.evnevex.shape.RMShapeLayout;
import com.evnevex.shape.RMShapePainter;
import com.evnevex.shape.RMText;
import com.evnevex.swing.Ribs;
import com.evnevex.swing.helpers.JTextComponentHpr;
import com.evnevex.text.RMFont;

import java.awt.Graphics2D;
import java.awt.Insets;

import javax.swing.JComponent;
import javax.swing.text.JTextComponent;

/**
 * This RMShape subclass represents a Swing JTextComponent.
 */
public class JTextComponentShape extends JComponentShape {
    
    // The Swing style RMText which is the sole child of this shape
    RMText       _text;
    
/**
 * Creates a new JTextComponentShape.
 */
public JTextComponentShape()  { }

/**
 * Creates a new JTextComponentShape with a JTextComponent.
 */
public JTextComponentShape(JComponent aComponent)  { super(aComponent); }

/**
 * Returns the JTextComponent that this shape represents.
 */
public JTextComponent getTextComponent()  { return (JTextComponent)getComponent(); }

/**
 * Returns the JTextComponent helper.
 */
public JTextComponentHpr getTextComponentHpr()  { return (JTextComponentHpr)Ribs.getHelper(getTextComponent()); }

/**
 * Returns the "SendActionOnReturn" attribute.
 */
public boolean getSendActionOnReturn()  { return getTextComponentHpr().getSendActionOnReturn(getTextComponent()); }

/**
 * Sets the "SendActionOnReturn" attribute.
 */
public void setSendActionOnReturn(boolean aValue)  { getTextComponentHpr().setSendActionOnReturn((javax.swing.JTextField)getTextComponent(), aValue); }

/**
 * Returns the RMText that this shape represents.
 */
public RMText getRMText()  { return _text; } 

/**
 * Sets the RMText that this shape represents.
 */
public void setRMText(RMText aText)
{
    // The RMText is this shape's only child. Setting it removes all other children, and null
    // leaves no children.
    _text = aText;
    removeChildren();
    if(_text!=null) addChild(aText);
}

/**
 * Returns the value of the text string.
 */
public String getText()  { return _text.getText(); }

/**
 * Sets the value of the text string.
 */
public void setText(String aString)  { _text.setText(aString); }

/**
 * Returns the text alignment.
 */
public byte getAlign()  { return _text.getAlign(); }

/**
 * Sets the text alignment.
 */
public void setAlign(int align)  { if(_text!=null) _text.setAlign(align); }

/**
 * Returns the font.
 */
public RMFont getFont()  { return getRMText()!=null? getRMText().getFont() : super.getFont(); }

/**
 * Sets the font.
 */
public void setFont(RMFont aFont)
{ 
    // The font is also kept on this shape, so getFont() can fall back to it when there is no
    // RMText.
    super.setFont(aFont); 
    if(_text!=null) _text.setFont(aFont); 
}

/**
 * Override to paint binding if there is one.
 */
public void paintShape(RMShapePainter aPntr, Graphics2D g2d)
{
    super.paintShape(aPntr, g2d);
    RMBinding binding = getBinding("Text");
    // The binding key is shown only while editing, as a temporary text that is never added as a
    // child. For key "Name" it draws "{ Name }".
    if(binding!=null && isEditing()) { RMText t = new RMText();
        t.setBounds(getBounds());
        t.setText("{ " + binding.getKey() + " }");
        t.setFont(getFont());
        t.setTextColor(RMColor.darkGray);
        // The insets are top 3, left 6, bottom 2 and right 2.
        t.setMargin(new Insets(3,6,2,2));
        t.paintShape(aPntr, g2d);
    }
}

/**
 * Override to return Frame layout.
 */
public RMShapeLayout createLayout()  { return new RMShapeLayout.FrameLayout(); }

/**
 * Returns whether this shape can be "super selected" by ShapeEditor.
 */
public boolean superSelectable()  { return true; }

/**
 * Returns whether the shape's children are to be immediately super-selected.
 */
public boolean childrenSuperSelectImmediately()  { return true; }
    
}
