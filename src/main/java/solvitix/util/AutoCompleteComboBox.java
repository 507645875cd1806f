/*
 * Edits are watched once the combo is made editable: each insertion schedules complete() on the
 * event thread, which replaces the text with the first model item that starts with it, ignoring
 * case, and selects the added tail so that further typing overwrites it.
 */
package solvitix.util;

import javax.swing.ComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.JTextComponent;

/**
 * An editable combo that completes the typed text with the first item that starts with it.
 */
public class AutoCompleteComboBox extends JComboBox {

    private boolean completing;

    public AutoCompleteComboBox(ComboBoxModel model) {
        super(model);
    }

    @Override
    public void setEditable(boolean editable) {
        super.setEditable(editable);
        if (editable) {
            editorText().getDocument().addDocumentListener(new DocumentListener() {
                public void insertUpdate(DocumentEvent e) {
                    // Deferred because a document must not be changed from inside its own change
                    // notification.
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            complete();
                        }
                    });
                }

                // Deletions are not completed, so backspace removes a suggested tail without it
                // coming back.
                public void removeUpdate(DocumentEvent e) {
                }

                public void changedUpdate(DocumentEvent e) {
                }
            });
        }
    }

    private JTextComponent editorText() {
        return (JTextComponent) getEditor().getEditorComponent();
    }

    private void complete() {
        JTextComponent text = editorText();
        String typed = text.getText();
        // Completion runs only with the caret at the end of the text, so typing in the middle is
        // left alone.
        if (completing || typed.isEmpty() || text.getCaretPosition() != typed.length()) {
            return;
        }
        Object item = firstStartingWith(typed);
        if (item != null && !item.toString().equals(typed)) {
            completing = true;
            text.setText(item.toString());
            // Typed "ab" with item "Abcd" gives the text "Abcd" with "cd" selected; the insertion
            // this causes schedules another run, which finds the text equal to the item and stops.
            text.select(typed.length(), item.toString().length());
            completing = false;
        }
    }

    private Object firstStartingWith(String prefix) {
        for (int i = 0; i < getModel().getSize(); i++) {
            Object item = getModel().getElementAt(i);
            if (item != null && item.toString().toLowerCase().startsWith(prefix.toLowerCase())) {
                return item;
            }
        }
        return null;
    }

    /** Puts the text in the editor and opens the list at the items that start with it. */
    public void startFromNeighborhood(String text) {
        editorText().setText(text);
        if (firstStartingWith(text) != null && isShowing()) {
            showPopup();
        }
    }
}
