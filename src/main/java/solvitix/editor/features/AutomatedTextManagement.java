package solvitix.editor.features;

import java.util.function.UnaryOperator;

import javax.swing.text.AbstractDocument;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.JTextComponent;

import solvitix.editor.DocumentSharingContext;
import solvitix.editor.DocumentSharingContext.WebLanguage;

import palio.application.util.Utils;

import torn.omea.framework.core.OmeaObjectId;

/**
 * Edits of whole lines and comments, and the jump between related tokens.
 */
public class AutomatedTextManagement {

    private static final String BRACKETS = "()[]{}<>";

    public static void install(final JTextComponent editor, final DocumentSharingContext documentSharingContext) {
        Features.action(editor, "shift-line-left", () -> shiftLineLeft(editor));
        Features.action(editor, "shift-line-right", () -> shiftLineRight(editor));
        Features.action(editor, "comment", () -> {
            String[] syntax = commentSyntax(editor, documentSharingContext);
            edit(editor, true, text -> {
                String[] lines = text.split("\n", -1);
                boolean commented = true;
                for (String line : lines) {
                    commented &= line.isBlank() || isComment(line.trim(), syntax[0], syntax[1]);
                }
                for (int i = 0; i < lines.length; i++) {
                    if (!lines[i].isBlank()) {
                        lines[i] = commented ? uncomment(lines[i], syntax[0], syntax[1])
                                : syntax[0] + lines[i] + syntax[1];
                    }
                }
                return String.join("\n", lines);
            });
        });
        Features.action(editor, "commentBlock", () -> {
            String[] syntax = commentSyntax(editor, documentSharingContext);
            edit(editor, false, text -> isComment(text, syntax[2], syntax[3]) ? uncomment(text, syntax[2], syntax[3])
                    : syntax[2] + text + syntax[3]);
        });
        Features.action(editor, "jump-to-related-token", () -> jumpToRelatedToken(editor));
    }

    /** Indents the lines of the selection (or the caret's line) by a tab and selects them. */
    public static void shiftLineRight(JTextComponent textComponent) {
        edit(textComponent, true, text -> text.replaceAll("(?m)^", "\t"));
    }

    /** Takes a tab, or up to four spaces, from the start of the selected lines and selects them. */
    public static void shiftLineLeft(JTextComponent textComponent) {
        edit(textComponent, true, text -> text.replaceAll("(?m)^(\t| {1,4})", ""));
    }

    /**
     * Replaces the selection, widened to whole lines (also when it is empty), by what the edit makes of it,
     * and selects the result.
     */
    private static void edit(JTextComponent textComponent, boolean wholeLines, UnaryOperator<String> edit) {
        int start = textComponent.getSelectionStart();
        int end = textComponent.getSelectionEnd();
        if (wholeLines || start == end) {
            Element root = textComponent.getDocument().getDefaultRootElement();
            int last = root.getElementIndex(end > start ? end - 1 : end);
            start = root.getElement(root.getElementIndex(start)).getStartOffset();
            end = root.getElement(last).getEndOffset() - 1;
        }
        try {
            String result = edit.apply(textComponent.getDocument().getText(start, end - start));
            ((AbstractDocument) textComponent.getDocument()).replace(start, end - start, result, null);
            textComponent.select(start, start + result.length());
        } catch (BadLocationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Line comment start and end, block comment start and end: Groovy objects are commented as JavaScript. */
    private static String[] commentSyntax(JTextComponent editor, DocumentSharingContext documentSharingContext) {
        Long type = (Long) editor.getClientProperty("typeID");
        WebLanguage language = type != null && (type == 101 || type == 102) ? WebLanguage.JAVA_SCRIPT
                : documentSharingContext.getWebLanguage((OmeaObjectId) editor.getClientProperty("content"));
        switch (language) {
        case HTML:
            return new String[] { "<!--", "-->", "<!--", "-->" };
        case CSS:
            return new String[] { "/*", "*/", "/*", "*/" };
        default:
            return new String[] { "//", "", "/*", "*/" };
        }
    }

    private static boolean isComment(String text, String start, String end) {
        return text.startsWith(start) && text.endsWith(end) && text.length() >= start.length() + end.length();
    }

    private static String uncomment(String text, String start, String end) {
        int from = text.indexOf(start);
        int to = text.lastIndexOf(end);
        return text.substring(0, from) + text.substring(from + start.length(), to) + text.substring(to + end.length());
    }

    /** From a bracket or quote just after (or else just before) the caret to its partner, on the same side. */
    private static void jumpToRelatedToken(JTextComponent editor) {
        String text = Utils.getText(editor.getDocument());
        int caret = editor.getCaretPosition();
        int at = caret < text.length() && isToken(text.charAt(caret)) ? caret : caret - 1;
        if (at >= 0 && isToken(text.charAt(at))) {
            int partner = partner(text, at);
            if (partner >= 0) {
                editor.setCaretPosition(partner + caret - at);
            }
        }
    }

    private static boolean isToken(char c) {
        return BRACKETS.indexOf(c) >= 0 || c == '"' || c == '\'';
    }

    private static int partner(String text, int at) {
        char token = text.charAt(at);
        int kind = BRACKETS.indexOf(token);
        if (kind < 0) {
            // a quote opens when an even number of its kind come before it on its line
            int quotes = 0;
            for (int i = text.lastIndexOf('\n', at) + 1; i < at; i++) {
                quotes += text.charAt(i) == token ? 1 : 0;
            }
            return quotes % 2 == 0 ? text.indexOf(token, at + 1) : text.lastIndexOf(token, at - 1);
        }
        char other = BRACKETS.charAt(kind ^ 1);
        int step = kind % 2 == 0 ? 1 : -1;
        for (int i = at + step, depth = 0; i >= 0 && i < text.length(); i += step) {
            if (text.charAt(i) == token) {
                depth++;
            } else if (text.charAt(i) == other && depth-- == 0) {
                return i;
            }
        }
        return -1;
    }
}
