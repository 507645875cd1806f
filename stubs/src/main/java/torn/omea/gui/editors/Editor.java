// Stand-in for torn.omea.gui.editors.Editor, written from this project's calls.
package torn.omea.gui.editors;

import java.awt.Component;

/** An editor of the selected object's data, shown as a pane. */
public interface Editor {

    Component getPane();
}
