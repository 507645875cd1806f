package solvitix.gui.actions;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.KeyStroke;

import solvitix.util.Language;

import torn.gui.GenericAction;

/**
 * An action named after its key in the Designer's texts; the text under "key.accelerator", when
 * there is one, is its accelerator, bound on the component that is given among the parts.
 */
public class PreferencedGenericAction extends GenericAction {

    public PreferencedGenericAction(String key, Object... parts) {
        super(Language.getText(key));
        addParts(parts);
        putValue(ACTION_COMMAND_KEY, key);
        if (Language.hasText(key + ".accelerator")) {
            KeyStroke accelerator = KeyStroke.getKeyStroke(Language.getText(key + ".accelerator"));
            putValue(Action.ACCELERATOR_KEY, accelerator);
            for (Object part : parts) {
                if (part instanceof JComponent) {
                    ((JComponent) part).getInputMap(JComponent.WHEN_FOCUSED).put(accelerator, key);
                    ((JComponent) part).getActionMap().put(key, this);
                }
            }
        }
    }
}
