// Plain stand-in for the report engine (not this program's own code): only what DataBox calls, done simply.
package com.evnevex.shape;

import com.evnevex.archiver.RXArchiver;
import com.evnevex.archiver.RXElement;

/**
 * A layout that moves and resizes children by their autosizing springs when the shape's size changes: of a child's
 * left margin, width and right margin ("-" rigid, "~" flexible) the flexible parts share the change in proportion.
 */
public class RMShapeSpringsLayout extends RMShapeLayout {

    // The shape size at the last layout (-1 before the first)
    float          _width = -1, _height = -1;

    /**
     * Moves and resizes the children for the change of the shape's size since the last layout.
     */
    public void layoutShape(RMShape aShape)
    {
        float ow = _width, oh = _height; _width = aShape.getWidth(); _height = aShape.getHeight();
        if (ow<0 || ow==_width && oh==_height) return;
        for (RMShape child : aShape.getChildren()) {
            String springs[] = (child.getAutosizing() + ",--~").split(",");
            float h[] = spring(springs[0], child.getX(), child.getWidth(), ow, _width - ow);
            float v[] = spring(springs[1], child.getY(), child.getHeight(), oh, _height - oh);
            child.setBounds(h[0], v[0], h[1], v[1]);
        }
    }

    /**
     * Returns the new position and size along one axis for the springs, old position, size and parent size and change.
     */
    static float[] spring(String theSprings, float aPos, float aSize, float aParentSize, float aChange)
    {
        float parts[] = { aPos, aSize, aParentSize - aPos - aSize }, flex = 0; int count = 0;
        for (int i=0; i<3; i++) if (theSprings.length()>i && theSprings.charAt(i)=='~') { flex += Math.max(parts[i], 0); count++; }
        if (count==0) return new float[] { aPos, aSize };
        for (int i=0; i<3; i++) if (theSprings.length()>i && theSprings.charAt(i)=='~')
            parts[i] += flex>0? aChange*Math.max(parts[i], 0)/flex : aChange/count;
        return new float[] { parts[0], Math.max(parts[1], 0) };
    }

    /**
     * Returns the layout element.
     */
    public RXElement toXML(RXArchiver anArchiver, Object anOwner)  { return new RXElement("layout"); }

}
