// Plain stand-in for the report engine (not this program's own code): only what DataBox calls, done simply.
package com.evnevex.editor;

/**
 * Editor pane utilities.
 */
public class RMEditorPaneUtils {

    /**
     * Makes the given editor pane the one editor keys go to (its editor takes the focus).
     */
    public static void setMainEditorPane(RMEditorPane aPane)  { aPane.getEditor().requestFocusInWindow(); }

}
