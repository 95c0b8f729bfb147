// Plain stand-in for the report engine (not this program's own code): only what DataBox calls, done simply.
package com.evnevex.shape;

import java.util.ArrayList;
import java.util.List;

/**
 * The undo list of a document's edits.
 */
public class RMUndoer {

    // The undo actions, last edit last
    List<Runnable>      _undos = new ArrayList();

    /**
     * Adds the action that undoes an edit.
     */
    public void addUndo(Runnable anUndo)  { _undos.add(anUndo); }

    /**
     * Returns whether there are edits to undo.
     */
    public boolean hasUndos()  { return !_undos.isEmpty(); }

    /**
     * Undoes the last edit.
     */
    public void undo()  { if (hasUndos()) _undos.remove(_undos.size()-1).run(); }

    /**
     * Forgets all edits (after a save).
     */
    public void reset()  { _undos.clear(); }

}
