// Stand-in for palio.application.util.Utils, written from this project's calls.
package palio.application.util;

import java.awt.Color;
import java.awt.Frame;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.KeyStroke;
import javax.swing.text.AbstractDocument;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;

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

    /**
     * The component's actions and menu capables (client properties) by name, in order; other items as
     * they are. Names the component lacks are left out, and so are separators with nothing between.
     */
    public static Object[] lookupActions(JTextComponent component, Object[] names) {
        List<Object> found = new ArrayList<Object>();
        for (Object name : names) {
            Object item = name;
            if (name instanceof String && !"-".equals(name)) {
                item = component.getActionMap().get(name);
                if (item == null) {
                    item = component.getClientProperty(name);
                }
            }
            if (item != null && !("-".equals(item) && (found.isEmpty() || "-".equals(found.get(found.size() - 1))))) {
                found.add(item);
            }
        }
        if (!found.isEmpty() && "-".equals(found.get(found.size() - 1))) {
            found.remove(found.size() - 1);
        }
        return found.toArray();
    }

    /** The colour moved towards white: the factor is how much of its distance from white is left. */
    public static Color brighter(Color color, double factor) {
        return new Color(255 - (int) ((255 - color.getRed()) * factor), 255 - (int) ((255 - color.getGreen()) * factor),
                255 - (int) ((255 - color.getBlue()) * factor));
    }

    public static String getText(Document document) {
        try {
            return document.getText(0, document.getLength());
        } catch (BadLocationException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void setText(Document document, String text) {
        try {
            ((AbstractDocument) document).replace(0, document.getLength(), text, null);
        } catch (BadLocationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A showing frame of the application, or null when there is none. */
    public static JFrame getArbitraryParentFrame() {
        for (Frame frame : Frame.getFrames()) {
            if (frame instanceof JFrame && frame.isShowing()) {
                return (JFrame) frame;
            }
        }
        return null;
    }
}
