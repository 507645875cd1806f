package solvitix.editor.features;

import java.awt.event.ActionEvent;
import java.util.Locale;
import java.util.regex.Pattern;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.text.JTextComponent;

import solvitix.util.Language;

/**
 * Actions that turn the selected text to upper case, lower case, or capitalized words.
 */
public class TextTransformFeature {

    private static final Pattern WORD = Pattern.compile("(\\w)(\\w*)");

    public static Action[] createTextTransformActions(JTextComponent textComponent) {
        return new Action[] { action(textComponent, "upper"), action(textComponent, "lower"),
                action(textComponent, "capitalize") };
    }

    private static Action action(final JTextComponent textComponent, final String transform) {
        return new AbstractAction(Language.getText("editor.transform." + transform)) {
            public void actionPerformed(ActionEvent e) {
                String text = textComponent.getSelectedText();
                if (text != null) {
                    int start = textComponent.getSelectionStart();
                    textComponent.replaceSelection(transform(transform, text));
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
        default:
            return WORD.matcher(text).replaceAll(word -> word.group(1).toUpperCase(Locale.ROOT)
                    + word.group(2).toLowerCase(Locale.ROOT));
        }
    }
}
