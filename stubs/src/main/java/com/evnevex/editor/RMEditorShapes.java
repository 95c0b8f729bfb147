// Plain stand-in for the report engine (not this program's own code): only what DataBox calls, done simply.
package com.evnevex.editor;

import com.evnevex.binder.RMBinder;

/**
 * Shape operations of an editor.
 */
public class RMEditorShapes {

    // The editor
    RMEditor       _editor;

    /** Creates the helper for an editor. */
    public RMEditorShapes(RMEditor anEditor)  { _editor = anEditor; }

    /**
     * Returns the binder to bind a key path with: the document's binder of the given name, or null.
     */
    public RMBinder getBinder(String aName, String aKeyPath)  { return _editor.getDocument().getBinder(aName); }

}
