package com.evnevex.swing.shape;

import com.evnevex.base.RMSize;

/**
 * A shape whose minimum and maximum sizes can be set (null when not set).
 */
public interface RJMinMaxSizeSettable {

    /** Returns the maximum size, or null if not set. */
    public RMSize getMaximumSize();

    /** Sets the maximum size (null clears it). */
    public void setMaximumSize(RMSize aSize);

    /** Returns the minimum size, or null if not set. */
    public RMSize getMinimumSize();

    /** Sets the minimum size (null clears it). */
    public void setMinimumSize(RMSize aSize);

    /** Returns the minimum size the shape has when none is set. */
    public RMSize getDefaultMinimumSize();

    /** Returns the maximum size the shape has when none is set. */
    public RMSize getDefaultMaximumSize();

}
