// Stand-in for torn.editor.features.TextInsertionModeSwitch, written from this project's calls.
package torn.editor.features;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.KeyStroke;
import javax.swing.text.JTextComponent;

/**
 * Insert and overwrite typing, switched by the Insert key; the mode is the text component's client
 * property {@link #OVERWRITE} (true when overwriting).
 */
public class TextInsertionModeSwitch {

    public static final String OVERWRITE = "overwrite-mode";

    public void install(final JTextComponent component) {
        component.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_INSERT, 0), OVERWRITE);
        component.getActionMap().put(OVERWRITE, new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                component.putClientProperty(OVERWRITE, !isOverwriting(component));
            }
        });
    }

    public boolean isOverwriting(JTextComponent component) {
        return Boolean.TRUE.equals(component.getClientProperty(OVERWRITE));
    }

    /** When overwriting with nothing selected, selects the characters the content replaces, up to the line end. */
    public void prepareReplaceSelection(JTextComponent component, String content) {
        int start = component.getSelectionStart();
        if (isOverwriting(component) && start == component.getSelectionEnd()) {
            String text = component.getText();
            int end = start;
            while (end < text.length() && end - start < content.length() && text.charAt(end) != '\n') {
                end++;
            }
            component.select(start, end);
        }
    }
}
