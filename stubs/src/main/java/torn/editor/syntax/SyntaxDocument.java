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
import javax.swing.undo.AbstractUndoableEdit;

/**
 * A styled document highlighted by its tokenizer after each change: a token's characters take the style
 * context's style named after its kind. Highlighting is no undoable edit, so an insertion or removal is undone
 * and redone by the opposite change, which fits the leaf elements as highlighting left them.
 */
public class SyntaxDocument extends DefaultStyledDocument {

    private final StyleContext styles;
    private Tokenizer<?> tokenizer;
    private boolean highlighting;
    private boolean replaying;
    private String removed;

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

    protected void removeUpdate(DefaultDocumentEvent change) {
        removed = text(change.getOffset(), change.getLength());
        super.removeUpdate(change);
    }

    protected void fireUndoableEditUpdate(UndoableEditEvent e) {
        if (!highlighting && !replaying) {
            super.fireUndoableEditUpdate(new UndoableEditEvent(this, new TextEdit((DocumentEvent) e.getEdit())));
        }
    }

    private String text(int offset, int length) {
        try {
            return getText(offset, length);
        } catch (BadLocationException e) {
            throw new IllegalStateException(e);
        }
    }

    private void highlight() {
        String[] kinds = tokenizer.tokenize(text(0, getLength()));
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

    private class TextEdit extends AbstractUndoableEdit {
        private final boolean insert;
        private final int offset;
        private final String text;

        TextEdit(DocumentEvent e) {
            insert = e.getType() == DocumentEvent.EventType.INSERT;
            offset = e.getOffset();
            text = insert ? text(offset, e.getLength()) : removed;
        }

        public void undo() {
            super.undo();
            change(!insert);
        }

        public void redo() {
            super.redo();
            change(insert);
        }

        private void change(boolean insert) {
            replaying = true;
            try {
                if (insert) {
                    insertString(offset, text, null);
                } else {
                    remove(offset, text.length());
                }
            } catch (BadLocationException e) {
                throw new IllegalStateException(e);
            } finally {
                replaying = false;
            }
        }
    }
}
