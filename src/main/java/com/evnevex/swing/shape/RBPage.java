package com.evnevex.swing.shape;

import com.evnevex.archiver.RXArchiver;
import com.evnevex.archiver.RXElement;
import com.evnevex.shape.RMPage;
import com.evnevex.shape.RMShapePainter;
import com.evnevex.swing.RJPanel;
import com.evnevex.swing.Ribs;
import com.evnevex.text.RMFont;
import com.evnevex.text.RMFontUtils;

import java.awt.Font;
import java.awt.Graphics2D;
import java.util.Locale;

/**
 * A page to hold a swing component.
 */
public class RBPage extends RMPage {
    
    // The panel
    RJPanel            _panel = new RJPanel();

    /** Creates a new page with default panel font. */
    public RBPage()  { setFont(RMFont.getFont("Arial", 11)); }

    /**
     * Returns the page RJPanel.
     */
    public RJPanel getPanel()  { return _panel; }

    /**
     * Sets the page RJPanel.
     */
    public void setPanel(RJPanel aPanel)
    {
        // The page font is taken from the new panel, so the font the page holds matches the panel.
        _panel = aPanel;
        
        // If panel font is null, use default font
        Font font = _panel.getFont();
        // A panel with no font gets Arial 11, the same default the constructor uses.
        if(font==null) font = RMFontUtils.getFont("Arial", 11);
        setFont(RMFont.getFont(font.getFontName(), font.getSize2D()));
    }

    /**
     * Override to return page panel.
     */
    public RJPanel getComponent()  { return _panel; }
    
    /**
     * Override to call JComponent.setSize().
     */
    public void setWidth(float aValue)
    {
        // The value is rounded before it is stored, so the shape width always equals the panel's
        // integer width. For example, 100.6 becomes 101.
        aValue = Math.round(aValue);
        super.setWidth(aValue);
        getComponent().setSize(Math.round(aValue), getComponent().getHeight());
    }
    
    /**
     * Override to call JComponent.setSize().
     */
    public void setHeight(float aValue)  
    { 
        // The height is rounded for the same reason as the width, so the shape and the panel
        // always agree.
        aValue = Math.round(aValue);
        super.setHeight(aValue); 
        getComponent().setSize(getComponent().getWidth(), Math.round(aValue));
    }
    
    /** Override to get font from panel. */
    public RMFont getFont()  { Font f = getComponent().getFont(); return f==null? null : RMFont.getFont(f.getFontName(Locale.ENGLISH), f.getSize2D()); }

    /** Override to load font into panel. */
    public void setFont(RMFont aFont)  { super.setFont(aFont); getComponent().setFont(aFont.awt()); }
    
    /**
     * Standard.
     */
    public RXElement toXMLShape(RXArchiver anArchiver, Object aDoc)
    {
        // Get normal shape xml
        RXElement e = super.toXMLShape(anArchiver, aDoc);
        
        // Resync shape xml with panel xml and return
        RXElement panelXML = Ribs.getHelper(getComponent()).toXMLSwing(getComponent(), anArchiver, null);
        // The page element takes in the panel's XML and is renamed to the panel's element name, so
        // the page is archived under the panel's tag.
        e.addAll(panelXML); e.setName(panelXML.getName());
        return e;
    }
    
    /** Override to execute Ribs archiving. */
    public Object fromXMLShape(RXArchiver anArchiver, RXElement anElement, Object aDoc)
    {
        // Do normal version
        super.fromXMLShape(anArchiver, anElement, aDoc);

        // Ribs: Re-inflate Swing component hierarchy
        Ribs.getHelper(getComponent()).fromXMLSwing(getComponent(), anArchiver, anElement, null);
        
        // Return page
        return this;
    }

    /** Override to just fill with panel background. */
    public void paintShape(RMShapePainter aPntr, Graphics2D g2d)
    {
        // Only the panel background is filled. No border or stroke is drawn here.
        g2d.setColor(getPanel().getBackground());
        g2d.fillRect(0, 0, (int)getWidth(), (int)getHeight());
    }

}
