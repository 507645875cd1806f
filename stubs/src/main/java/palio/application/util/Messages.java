// Stand-in for palio.application.util.Messages, written from this project's calls.
package palio.application.util;

import java.awt.KeyboardFocusManager;

import javax.swing.JOptionPane;

/** The application's error messages, over the active window. */
public class Messages {

    public static void showErrorMessage(Throwable error) {
        JOptionPane.showMessageDialog(KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow(),
                error.getMessage() != null ? error.getMessage() : error.toString(),
                CommonsLanguage.getText("generics.error"), JOptionPane.ERROR_MESSAGE);
    }
}
