package solvitix.editor.features;

import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.JTextComponent;

/**
 * Edits of whole lines.
 */
public class AutomatedTextManagement {

    /** Indents the lines of the selection (or the caret's line) by a tab and selects them. */
    public static void shiftLineRight(JTextComponent textComponent) {
        Element root = textComponent.getDocument().getDefaultRootElement();
        int start = textComponent.getSelectionStart();
        int end = textComponent.getSelectionEnd();
        int first = root.getElementIndex(start);
        int last = root.getElementIndex(end > start ? end - 1 : end);
        try {
            for (int line = last; line >= first; line--) {
                textComponent.getDocument().insertString(root.getElement(line).getStartOffset(), "\t", null);
            }
        } catch (BadLocationException e) {
            throw new IllegalStateException(e);
        }
        textComponent.select(root.getElement(first).getStartOffset(), root.getElement(last).getEndOffset() - 1);
    }
}
