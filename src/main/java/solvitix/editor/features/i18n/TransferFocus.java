package solvitix.editor.features.i18n;

import java.awt.KeyboardFocusManager;

import javax.swing.JTextArea;

public class TransferFocus {

    /**
     * Makes Tab and Shift+Tab move the focus instead of typing a tab: the text area inherits the default
     * traversal keys in place of the Ctrl+Tab ones a JTextArea sets.
     */
    public static void patch(JTextArea textArea) {
        textArea.setFocusTraversalKeys(KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS, null);
        textArea.setFocusTraversalKeys(KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS, null);
    }
}
