/*
 * Builds Swing actions that rewrite the selected text of one component. Each action's key both
 * picks its Language label and selects a case in transform. The action replaces the selection with
 * the result and then selects the new text.
 */
package solvitix.editor.features;

import java.awt.event.ActionEvent;
import java.util.Locale;
import java.util.regex.Pattern;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.text.JTextComponent;

import solvitix.util.Language;

import palio.application.util.GUICreator;
import palio.application.util.MenuCapable;

/**
 * Actions that turn the selected text to upper case, lower case, or capitalized words, or escape and
 * unescape its HTML entities.
 */
public class TextTransformFeature {

    /**
     * Splits a word into its first word character and the rest, so "hELLO wORLD" becomes "Hello
     * World". Digits and underscores count as word characters, so "9LIVES" becomes "9lives".
     */
    private static final Pattern WORD = Pattern.compile("(\\w)(\\w*)");
    /**
     * Matches ENTITIES by index, with "&" first; both escape loops rely on that order.
     */
    private static final String[] CHARACTERS = { "&", "<", ">", "\"" };
    private static final String[] ENTITIES = { "&amp;", "&lt;", "&gt;", "&quot;" };

    public static Action[] createTextTransformActions(JTextComponent textComponent) {
        return new Action[] { action(textComponent, "upper"), action(textComponent, "lower"),
                action(textComponent, "capitalize") };
    }

    public static MenuCapable createHtmlConversionMenu(JTextComponent textComponent) {
        final Action[] actions = { action(textComponent, "html-escape"), action(textComponent, "html-unescape") };
        // The menu is built anew on each call, but it shares the same two actions.
        return () -> GUICreator.createMenu(Language.getText("editor.transform.html"), actions);
    }

    private static Action action(final JTextComponent textComponent, final String transform) {
        return new AbstractAction(Language.getText("editor.transform." + transform)) {
            public void actionPerformed(ActionEvent e) {
                String text = textComponent.getSelectedText();
                // Without a selection getSelectedText gives null and the action does nothing.
                if (text != null) {
                    int start = textComponent.getSelectionStart();
                    text = transform(transform, text);
                    textComponent.replaceSelection(text);
                    // Reselects the result by its own length, which may differ from the old one:
                    // escaping "a<b" gives the six characters "a&lt;b".
                    textComponent.select(start, start + text.length());
                }
            }
        };
    }

    private static String transform(String transform, String text) {
        switch (transform) {
        case "upper":
            return text.toUpperCase(Locale.ROOT);
        case "lower":
            return text.toLowerCase(Locale.ROOT);
        case "html-escape":
            // "&" is replaced first so that the ampersands of entities added later are not escaped
            // again; "<" becomes "&lt;", not "&amp;lt;".
            for (int i = 0; i < ENTITIES.length; i++) {
                text = text.replace(CHARACTERS[i], ENTITIES[i]);
            }
            return text;
        case "html-unescape":
            // Runs in reverse so that "&amp;" is decoded last; "&amp;lt;" becomes "&lt;" and not
            // "<".
            for (int i = ENTITIES.length - 1; i >= 0; i--) {
                text = text.replace(ENTITIES[i], CHARACTERS[i]);
            }
            return text;
        default:
            // Reached by "capitalize" and by any other key.
            return WORD.matcher(text).replaceAll(word -> word.group(1).toUpperCase(Locale.ROOT)
                    + word.group(2).toLowerCase(Locale.ROOT));
        }
    }
}
