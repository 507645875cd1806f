// Stand-in for torn.gui.ExtendedAction, written from this project's calls.
package torn.gui;

import torn.util.Property;

/** An action set up by its properties; a subclass gives what it does. */
public abstract class ExtendedAction extends GenericAction {

    public ExtendedAction(Property... properties) {
        super((Object[]) properties);
    }
}
