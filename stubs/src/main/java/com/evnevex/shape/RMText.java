// Plain stand-in for the report engine (not this program's own code): only what DataBox calls, done simply.
package com.evnevex.shape;

import com.evnevex.archiver.RXArchiver;
import com.evnevex.archiver.RXElement;
import com.evnevex.base.EvneVex;
import com.evnevex.base.RMAWTUtils;
import com.evnevex.base.RMSize;
import com.evnevex.base.RMUtils;
import com.evnevex.graphics.RMColor;
import com.evnevex.text.RMFont;
import com.evnevex.text.RMXString;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.image.BufferedImage;
import java.util.List;

/**
 * A text shape: lines of text drawn at the top of its bounds with a font, colour, alignment and margin. Keys written
 * as @Key@ are filled from data when a report is generated.
 */
public class RMText extends RMShape {

    // The text, alignment (0 left, 1 center, 2 right), text colour, margin and link
    String         _text = "";
    byte           _align;
    RMColor        _textColor;
    Insets         _margin = new Insets(2, 2, 2, 2);
    String         _url;

    // Alignment names in the XML, by alignment
    static final String ALIGNS[] = { "left", "center", "right" };

    /** Creates an empty text. */
    public RMText()  { }

    /** Returns the text. */
    public String getText()  { return _text; }

    /** Sets the text. */
    public void setText(String aString)
    {
        String old = _text; _text = aString!=null? aString : "";
        firePropertyChange("Text", old, _text, -1); repaint();
    }

    /** Returns the alignment (0 left, 1 center, 2 right). */
    public byte getAlign()  { return _align; }

    /** Sets the alignment (0 left, 1 center, 2 right). */
    public void setAlign(int anAlign)  { _align = (byte)anAlign; repaint(); }

    /** Returns the font (Arial 12 if none set). */
    public RMFont getFont()  { return super.getFont()!=null? super.getFont() : RMFont.getFont("Arial", 12); }

    /** Sets the text colour. */
    public void setTextColor(RMColor aColor)  { _textColor = aColor; repaint(); }

    /** Sets the margin around the text. */
    public void setMargin(Insets theInsets)  { _margin = theInsets; repaint(); }

    /** Returns whether the viewer sends mouse events: a text with a link takes clicks. */
    public boolean acceptsMouse()  { return _url!=null; }

    /** Sends a click on a text with a link to the viewer's link action. */
    public void mouseReleased(RMShapeMouseEvent anEvent)  { if (_url!=null) anEvent.getViewer().performActionURLClick(_url); }

    /**
     * Returns the width of the bounds and the height of the lines.
     */
    public RMSize getPreferredSize()
    {
        FontMetrics fm = new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB).getGraphics().getFontMetrics(getFont().awt());
        return new RMSize(getWidth(), getLines().length*fm.getHeight() + _margin.top + _margin.bottom);
    }

    /**
     * Adds the "Text" aspect.
     */
    protected void getAspects(List<String> aList)  { aList.add("Text"); super.getAspects(aList); }

    /**
     * Replaces each @Key@ in the text with the key's value on the given object.
     */
    void fill(Object anObj)
    {
        if (_text.indexOf('@')>=0) _text = new RMXString(_text).rpgClone(new EvneVex(), anObj, null).getString();
    }

    /**
     * Paints the fill and then the lines of text.
     */
    public void paintShape(RMShapePainter aPainter, Graphics2D g)
    {
        super.paintShape(aPainter, g);
        g.setFont(getFont().awt());
        g.setColor(_textColor!=null? _textColor.awt() : Color.black);
        FontMetrics fm = g.getFontMetrics();
        float y = _margin.top + fm.getAscent(), w = getWidth() - _margin.left - _margin.right;
        for (String line : getLines()) {
            float x = _margin.left + (_align==1? (w - fm.stringWidth(line))/2 : _align==2? w - fm.stringWidth(line) : 0);
            g.drawString(line, x, y); y += fm.getHeight();
        }
    }

    /** Returns the lines of the text. */
    String[] getLines()  { return _text.split("\n", -1); }

    /**
     * Returns whether the object is an equal text of equal string, alignment and colour.
     */
    public boolean equals(Object anObj)
    {
        if (!super.equals(anObj)) return false;
        RMText other = (RMText)anObj;
        return other._text.equals(_text) && other._align==_align &&
            RMUtils.equals(other._textColor!=null? other._textColor.awt() : null, _textColor!=null? _textColor.awt() : null);
    }

    /**
     * Adds text, alignment, colour and link.
     */
    public RXElement toXMLShape(RXArchiver anArchiver, Object anOwner)
    {
        RXElement e = super.toXMLShape(anArchiver, anOwner);
        e.add("text", _text);
        if (_align!=0) e.add("align", ALIGNS[_align]);
        if (_textColor!=null) e.add("color", RMAWTUtils.toStringColor(_textColor.awt()));
        if (_url!=null) e.add("url", _url);
        return e;
    }

    /**
     * Reads text, alignment, colour and link.
     */
    public Object fromXMLShape(RXArchiver anArchiver, RXElement anElement, Object anOwner)
    {
        super.fromXMLShape(anArchiver, anElement, anOwner);
        _text = anElement.getAttributeValue("text", "");
        _align = (byte)Math.max(List.of(ALIGNS).indexOf(anElement.getAttributeValue("align", "left")), 0);
        String color = anElement.getAttributeValue("color");
        if (color!=null) _textColor = new RMColor(RMAWTUtils.fromStringColor(color));
        _url = anElement.getAttributeValue("url");
        return this;
    }

}
