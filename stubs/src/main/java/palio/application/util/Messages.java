// Stand-in for palio.application.util.Messages, written from this project's calls.
package palio.application.util;

import java.awt.Component;
import java.awt.KeyboardFocusManager;

import javax.swing.JOptionPane;

/** The application's error messages, over the active window, and its questions. */
public class Messages {

    public static void showErrorMessage(Throwable error) {
        showErrorMessage(error.getMessage() != null ? error.getMessage() : error.toString());
    }

    public static void showErrorMessage(String message) {
        JOptionPane.showMessageDialog(KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow(),
                message, CommonsLanguage.getText("generics.error"), JOptionPane.ERROR_MESSAGE);
    }

    /** @return the answer of a JOptionPane of the option type: 0 yes, 1 no, 2 cancel */
    public static int showOptionDialog(Component parent, String message, int optionType) {
        return JOptionPane.showConfirmDialog(parent, message, CommonsLanguage.getText("generics.question"), optionType);
    }
}
