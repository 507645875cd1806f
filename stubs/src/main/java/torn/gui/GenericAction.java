// Stand-in for torn.gui.GenericAction, written from this project's calls.
package torn.gui;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import torn.util.Function;
import torn.util.Property;

/**
 * An action built from parts: a String is its name, a Property one of its values, and a
 * Function what it does.
 */
public class GenericAction extends AbstractAction {

    private Function invocation;

    public GenericAction(Object... parts) {
        addParts(parts);
    }

    protected final void addParts(Object... parts) {
        for (Object part : parts) {
            if (part instanceof String) {
                putValue(NAME, part);
            } else if (part instanceof Property) {
                putValue(((Property) part).getKey(), ((Property) part).getValue());
            } else if (part instanceof Function) {
                invocation = (Function) part;
            }
        }
    }

    public void actionPerformed(ActionEvent e) {
        if (invocation != null) {
            invocation.invoke();
        }
    }
}
