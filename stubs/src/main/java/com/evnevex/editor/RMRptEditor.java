// Plain stand-in for the report engine (not this program's own code): only what DataBox calls, done simply.
package com.evnevex.editor;

/**
 * The report editor (the stand-in's editor as it is).
 */
public class RMRptEditor extends RMEditor {

    /** Creates a report editor. */
    public RMRptEditor()  { }

}
