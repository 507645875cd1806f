package solvitix.editor.features.refactoring;

import java.awt.Component;

import javax.swing.JOptionPane;

import solvitix.util.Language;

import palio.application.util.Messages;

/**
 * Asks the refactorings of an editor for names and tells why one is refused.
 */
public class RefactorManager {

    public static final String IDENTIFIER = "[A-Za-z_]\\w*";
    public static final String CODE = IDENTIFIER + "(\\." + IDENTIFIER + ")*";

    /**
     * Asks for a name in a dialog titled by the refactoring's text (its ".name" text is the question);
     * a name that does not match the pattern is refused.
     *
     * @return the name, or null when cancelled or refused
     */
    public String askName(Component parent, String key, String initial, String pattern) {
        String name = (String) JOptionPane.showInputDialog(parent, Language.getText(key + ".name"),
                Language.getText(key), JOptionPane.QUESTION_MESSAGE, null, null, initial);
        if (name != null && !name.matches(pattern)) {
            refuse("refactor.invalid-name", name);
            return null;
        }
        return name;
    }

    public void refuse(String key, Object... args) {
        Messages.showErrorMessage(new Exception(Language.getText(key, args)));
    }
}
