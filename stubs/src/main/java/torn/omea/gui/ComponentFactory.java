// Stand-in for torn.omea.gui.ComponentFactory, written from this project's calls.
package torn.omea.gui;

import javax.swing.JTabbedPane;

import torn.omea.gui.editors.Editor;

public class ComponentFactory {

    /** The editor shown in the tabbed pane (which holds the editor's own pane) instead. */
    public static Editor replaceEditorPane(Editor editor, final JTabbedPane pane) {
        return () -> pane;
    }
}
