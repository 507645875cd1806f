// Stand-in for torn.editor.syntax.SyntaxDocument, written from this project's calls.
package torn.editor.syntax;

import java.util.Objects;

import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.UndoableEditEvent;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleContext;

/**
 * A styled document highlighted by its tokenizer after each change: a token's characters take the style
 * context's style named after its kind. Highlighting is no undoable edit.
 */
public class SyntaxDocument extends DefaultStyledDocument {

    private final StyleContext styles;
    private Tokenizer<?> tokenizer;
    private boolean highlighting;

    public SyntaxDocument(StyleContext styles, Tokenizer<?> tokenizer) {
        super(styles);
        this.styles = styles;
        this.tokenizer = tokenizer;
    }

    public void setTokenizer(Tokenizer<?> tokenizer) {
        this.tokenizer = tokenizer;
        highlight();
    }

    protected void fireInsertUpdate(DocumentEvent e) {
        super.fireInsertUpdate(e);
        SwingUtilities.invokeLater(this::highlight);
    }

    protected void fireRemoveUpdate(DocumentEvent e) {
        super.fireRemoveUpdate(e);
        SwingUtilities.invokeLater(this::highlight);
    }

    protected void fireUndoableEditUpdate(UndoableEditEvent e) {
        if (!highlighting) {
            super.fireUndoableEditUpdate(e);
        }
    }

    private void highlight() {
        String[] kinds;
        try {
            kinds = tokenizer.tokenize(getText(0, getLength()));
        } catch (BadLocationException e) {
            throw new IllegalStateException(e);
        }
        highlighting = true;
        try {
            for (int start = 0, end; start < kinds.length; start = end) {
                for (end = start + 1; end < kinds.length && Objects.equals(kinds[end], kinds[start]); end++) {
                }
                SimpleAttributeSet style = new SimpleAttributeSet();
                if (kinds[start] != null && styles.getStyle(kinds[start]) != null) {
                    style.setResolveParent(styles.getStyle(kinds[start]));
                }
                setCharacterAttributes(start, end - start, style, true);
            }
        } finally {
            highlighting = false;
        }
    }
}
