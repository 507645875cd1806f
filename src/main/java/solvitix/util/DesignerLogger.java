/*
 * Adds a handler to the "solvitix" logger once, when the class is first loaded. Records from
 * loggers below it reach this handler through parent handlers. Records at SEVERE or above are
 * turned into message text and shown in an error dialog, but only when a display is available.
 */
package solvitix.util;

import java.awt.GraphicsEnvironment;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * The Designer's loggers; SEVERE records are shown to the user in an error message.
 * A message that is a key of {@link Language} is shown as its text.
 */
public class DesignerLogger {

    private static final Logger root = Logger.getLogger("solvitix");

    static {
        root.addHandler(new Handler() {
            @Override
            public void publish(LogRecord record) {
                if (record.getLevel().intValue() >= Level.SEVERE.intValue() && !GraphicsEnvironment.isHeadless()) {
                    showError(record);
                }
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        });
    }

    public static Logger getLogger(String name) {
        return Logger.getLogger(name);
    }

    private static void showError(LogRecord record) {
        String message = record.getMessage();
        // A null message becomes empty text; a Language key is replaced by its text; any other
        // message is shown as it is.
        final StringBuilder text = new StringBuilder(message == null ? "" : Language.hasText(message) ? Language.getText(message) : message);
        // The exception's message is added on its own line, and only when it has one.
        if (record.getThrown() != null && record.getThrown().getMessage() != null) {
            text.append('\n').append(record.getThrown().getMessage());
        }
        // Records can be published from any thread, so the dialog is opened later on the Swing
        // event thread.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                JOptionPane.showMessageDialog(null, text.toString(), Language.getText("error.title"),
                        JOptionPane.ERROR_MESSAGE);
            }
        });
    }
}
