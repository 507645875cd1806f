// Stand-in for palio.application.util.Utils, written from this project's calls.
package palio.application.util;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.KeyStroke;

import torn.gui.form.FieldValidationException;
import torn.omea.framework.core.ObjectContext;
import torn.omea.framework.core.OmeaObjectId;
import torn.omea.framework.errors.OmeaException;

public class Utils {

    /** Refuses a new parent (in the reference field) that is the object itself or one of its descendants. */
    public static void checkForCircularity(ObjectContext context, OmeaObjectId object, OmeaObjectId parent, String field)
            throws OmeaException, FieldValidationException {
        for (OmeaObjectId ancestor = parent; ancestor != null; ancestor = context.get(ancestor).getReference(field)) {
            if (ancestor.equals(object)) {
                throw new FieldValidationException(CommonsLanguage.getText("errors.circularity"));
            }
        }
    }

    /** Binds the action's accelerator key, on the focused component, to the action under the name. */
    public static void registerActionKeyBinding(JComponent component, String name, Action action) {
        component.getInputMap().put((KeyStroke) action.getValue(Action.ACCELERATOR_KEY), name);
        component.getActionMap().put(name, action);
    }
}
