/*
 * Registers four editor actions that share the last searched text in one field. Find asks for the
 * text and selects the next match. Find next reuses it, or falls back to find when nothing has
 * been searched yet. Search and replace loops a dialog, and go to line moves the caret. Matching
 * is plain, case-sensitive substring search over the whole document text, starting at the caret
 * and wrapping once to the start.
 */
package solvitix.editor.features;

import java.util.regex.Pattern;

import javax.swing.Action;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.JTextComponent;

import solvitix.util.Language;

import palio.application.util.Utils;

/**
 * Find, find next, find and replace, and go to line; the dialogs ask over the editor.
 */
public class SearchFeature {

    private final JTextComponent editor;
    /**
     * Empty means nothing has been searched yet; every assignment below stores non-empty text.
     */
    private String searched = "";

    public SearchFeature(JTextComponent editor) {
        this.editor = editor;
        final Action find = Features.action(editor, "find-text", () -> {
            String text = ask("find-text", searched);
            // A cancelled dialog (null) or an empty answer keeps the previous search.
            if (text != null && !text.isEmpty()) {
                searched = text;
                findNext();
            }
        });
        Features.action(editor, "find-next", () -> {
            if (searched.isEmpty()) {
                // The null event is fine because actions made by Features.action ignore their
                // event.
                find.actionPerformed(null);
            } else {
                findNext();
            }
        });
        Features.action(editor, "search-and-replace", this::searchAndReplace);
        Features.action(editor, "go-to-line", this::goToLine);
    }

    /** Selects the next occurrence of the searched text after the caret, going on from the start; false when none. */
    private boolean findNext() {
        String text = Utils.getText(editor.getDocument());
        // Starting at the caret rather than after it works because select leaves the caret at the
        // selection end, so the next search begins past the current match.
        int found = text.indexOf(searched, editor.getCaretPosition());
        if (found < 0) {
            // This is the wrap: with the caret past the last match, the search restarts at offset
            // 0; if that fails too, there is no match anywhere.
            found = text.indexOf(searched);
        }
        if (found < 0) {
            tell("find-text", "editor.find-text.not-found", searched);
            return false;
        }
        editor.select(found, found + searched.length());
        return true;
    }

    /** Replace replaces the selected occurrence and selects the next one, asking again; replace all counts. */
    private void searchAndReplace() {
        JTextField find = new JTextField(searched, 20);
        JTextField replace = new JTextField(20);
        Object[] options = { text("search-and-replace.replace"), text("search-and-replace.replace-all"),
                Language.getText("forms.cancel") };
        int choice;
        // Loops while Replace (option 0) is chosen with non-empty find text. Replace All, Cancel,
        // closing the dialog (-1) or empty text leaves the loop.
        while ((choice = JOptionPane.showOptionDialog(editor,
                new Object[] { text("find-text.text"), find, text("search-and-replace.with"), replace },
                text("search-and-replace"), JOptionPane.DEFAULT_OPTION, JOptionPane.QUESTION_MESSAGE, null, options,
                options[0])) == 0 && !find.getText().isEmpty()) {
            searched = find.getText();
            // Text is replaced only when the selection is exactly the searched text, so the first
            // Replace press just selects the first match and the next press replaces it.
            if (searched.equals(editor.getSelectedText())) {
                editor.replaceSelection(replace.getText());
            }
            // Stops once no match is left, after the not-found message.
            if (!findNext()) {
                return;
            }
        }
        if (choice == 1 && !find.getText().isEmpty()) {
            searched = find.getText();
            Document document = editor.getDocument();
            String text = Utils.getText(document);
            // Counts by splitting on the quoted literal with limit -1, so trailing empty parts are
            // kept. For example, "aXbX" split on "X" gives 3 parts, so 2 matches.
            int count = text.split(Pattern.quote(searched), -1).length - 1;
            if (count > 0) {
                // All non-overlapping matches are replaced at once by resetting the whole text.
                // Nothing is written when the count is 0, but the count is still reported.
                Utils.setText(document, text.replace(searched, replace.getText()));
            }
            tell("search-and-replace", "editor.search-and-replace.replaced", count);
        }
    }

    private void goToLine() {
        String answer = ask("go-to-line", "");
        if (answer != null) {
            Element root = editor.getDocument().getDefaultRootElement();
            int line;
            try {
                line = Integer.parseInt(answer.trim());
            } catch (NumberFormatException e) {
                // Non-numeric input becomes 0, which the range check below refuses.
                line = 0;
            }
            // Lines are 1-based for the user and map onto the root element's 0-based line
            // elements.
            if (line < 1 || line > root.getElementCount()) {
                tell("go-to-line", "editor.go-to-line.refused", answer, root.getElementCount());
            } else {
                editor.setCaretPosition(root.getElement(line - 1).getStartOffset());
                editor.requestFocusInWindow();
            }
        }
    }

    private String ask(String name, String initial) {
        return (String) JOptionPane.showInputDialog(editor, text(name + ".text"), text(name),
                JOptionPane.QUESTION_MESSAGE, null, null, initial);
    }

    private void tell(String name, String key, Object... args) {
        JOptionPane.showMessageDialog(editor, Language.getText(key, args), text(name), JOptionPane.INFORMATION_MESSAGE);
    }

    private static String text(String name) {
        return Language.getText("editor." + name);
    }
}
