// Plain stand-in for the report engine (not this program's own code): only what DataBox calls, done simply.
package com.evnevex.shape;

import com.evnevex.viewer.RMViewer;

import java.awt.event.MouseEvent;

/**
 * A viewer mouse event in the coordinates of the shape it is sent to.
 */
public class RMShapeMouseEvent extends MouseEvent {

    /**
     * Creates a shape event for a viewer mouse event at the given point in shape coordinates.
     */
    public RMShapeMouseEvent(RMViewer aViewer, MouseEvent anEvent, int x, int y)
    {
        super(aViewer, anEvent.getID(), anEvent.getWhen(), anEvent.getModifiersEx(), x, y, anEvent.getClickCount(),
            anEvent.isPopupTrigger(), anEvent.getButton());
    }

    /**
     * Returns the viewer.
     */
    public RMViewer getViewer()  { return (RMViewer)getSource(); }

}
