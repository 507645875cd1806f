/*
 * Turns text into per-character token kinds and supplies the styles and editor kit that display
 * them. getPalioWebTokenizer joins the Palio patterns with those of one web language into a single
 * alternation, and each match marks its characters with the kind of the alternative that matched.
 * The names in KINDS serve both as token labels and as style names in the StyleContext from
 * createStyleContext. That context keeps the styles in step with the syntax and text preferences
 * through one change listener until the disposables are disposed.
 */
package solvitix.editor.features;

import java.awt.Color;
import java.awt.Font;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.StringJoiner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JComponent;
import javax.swing.event.ChangeListener;
import javax.swing.text.AbstractDocument;
import javax.swing.text.EditorKit;
import javax.swing.text.ParagraphView;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyleContext;
import javax.swing.text.StyledEditorKit;
import javax.swing.text.ViewFactory;

import solvitix.editor.DocumentSharingContext.WebLanguage;

import pl.com.torn.jpalio.lang.highlighting.ParagraphContext;

import torn.editor.syntax.Tokenizer;
import torn.prefs.Preferences;
import torn.util.Disposables;

/**
 * Syntax highlighting of Palio in web text: the tokenizers, the styles of the token kinds (from the
 * preferences) and the editor kit that shows them.
 */
public class SyntaxHighlightingFeature {

    /** The token kinds, each highlighted by the style of its name. */
    public static final String[] KINDS = { "palio", "variable", "string", "number", "comment", "tag", "keyword", "property" };
    /**
     * Default colour of each kind, matched to KINDS by index, so both arrays must keep the same
     * order and length.
     */
    private static final String[] COLORS = { "#0000c0", "#008080", "#a00000", "#800080", "#808080", "#006000", "#7f0055", "#804000" };

    public static final int DEFAULT_FONT_SIZE = 13;

    /**
     * A double- or single-quoted string with backslash escapes; a newline is excluded inside, so
     * an unclosed quote matches nothing rather than running on to later lines.
     */
    private static final String STRING = "\"(?:[^\"\\\\\\n]|\\\\.)*\"|'(?:[^'\\\\\\n]|\\\\.)*'";
    /**
     * A hex colour of three to six digits such as "#a0b1c2", or a decimal number such as "12" or
     * "3.5".
     */
    private static final String NUMBER = "#[0-9a-fA-F]{3,6}\\b|\\b\\d+(?:\\.\\d+)?\\b";
    private static final String[] PALIO = { "palio", "\\$(?:[#=]|\\*[\\w.]+|[a-zA-Z_][\\w.]*)", "variable", "\\$?@\\w+" };

    /**
     * Styles of the token kinds over the default style; they follow the preferences (text: font-family,
     * font-size; syntax: a colour per kind) until the disposables are disposed.
     */
    public static StyleContext createStyleContext(final Preferences syntax, final Preferences text, Disposables disposables) {
        final StyleContext styles = new StyleContext();
        // Existing styles are reused rather than re-added, so the Style objects stay the same.
        // Each kind style has the default style as its parent, so a font change made only on the
        // base reaches every kind.
        final ChangeListener update = e -> {
            Style base = styles.getStyle(StyleContext.DEFAULT_STYLE);
            StyleConstants.setFontFamily(base, getFont(text).getName());
            StyleConstants.setFontSize(base, getFont(text).getSize());
            for (String kind : KINDS) {
                StyleConstants.setForeground(styles.getStyle(kind) != null ? styles.getStyle(kind) : styles.addStyle(kind, base),
                        getColor(syntax, kind));
            }
        };
        // Runs once before any preference changes so the styles exist at once; the listener does
        // not read its event, so null is accepted.
        update.stateChanged(null);
        syntax.addChangeListener(update);
        text.addChangeListener(update);
        // Disposal detaches the listener from both preferences; after that the styles keep their
        // last values.
        disposables.add(() -> {
            syntax.removeChangeListener(update);
            text.removeChangeListener(update);
        });
        return styles;
    }

    public static Font getFont(Preferences text) {
        // Falls back to a plain monospaced font of size 13 when the preferences hold no value.
        return new Font(text.get("font-family", Font.MONOSPACED), Font.PLAIN,
                text.getInt("font-size", DEFAULT_FONT_SIZE));
    }

    public static Color getColor(Preferences syntax, String kind) {
        // The kind must be one of KINDS, because its default colour is looked up by index; the
        // stored or default string such as "#0000c0" is parsed by Color.decode.
        return Color.decode(syntax.get(kind, COLORS[Arrays.asList(KINDS).indexOf(kind)]));
    }

    public static Tokenizer<ParagraphContext> getPalioWebTokenizer(WebLanguage language) {
        // CSS and JavaScript get their own patterns, and any other language gets the markup
        // patterns for comments and tags.
        switch (language) {
        case CSS:
            return tokenizer("comment", "/\\*[\\s\\S]*?(?:\\*/|$)", "property", "[\\w-]+(?=\\s*:)", "string", STRING,
                    "number", NUMBER);
        case JAVA_SCRIPT:
            return tokenizer("comment", "//[^\\n]*|/\\*[\\s\\S]*?(?:\\*/|$)", "keyword",
                    "\\b(?:var|let|const|function|return|if|else|for|while|do|new|this|true|false|null|typeof)\\b",
                    "string", STRING, "number", NUMBER);
        default:
            // A comment with no "-->" matches up to the end of the text, so an unclosed comment
            // highlights everything after it.
            return tokenizer("comment", "<!--[\\s\\S]*?(?:-->|$)", "tag", "</?[\\w:-]+|/?>", "string", STRING);
        }
    }

    public static Tokenizer<ParagraphContext> getEmptyTokenizer() {
        // Gives every character a null kind, so nothing is highlighted.
        return text -> new String[text.length()];
    }

    /** A kit whose paragraphs wrap unless the text component's client property "line-wrap" is false. */
    public static EditorKit createEditorKit() {
        return new StyledEditorKit() {
            public ViewFactory getViewFactory() {
                final ViewFactory styled = super.getViewFactory();
                // Only paragraph elements get the custom view; every other element is created by
                // the styled kit's own factory.
                return element -> !AbstractDocument.ParagraphElementName.equals(element.getName())
                        ? styled.create(element) : new ParagraphView(element) {
                            protected void layout(int width, int height) {
                                // When not wrapping, the paragraph is laid out as if
                                // Short.MAX_VALUE wide, so its lines never break.
                                super.layout(wraps() ? width : Short.MAX_VALUE, height);
                            }

                            public float getMinimumSpan(int axis) {
                                // When not wrapping, the minimum width equals the preferred width,
                                // so a narrow viewport cannot squeeze the line and a scrollbar is
                                // needed instead.
                                return wraps() || axis != X_AXIS ? super.getMinimumSpan(axis) : getPreferredSpan(axis);
                            }

                            private boolean wraps() {
                                // Only an explicit Boolean.FALSE turns wrapping off; a missing
                                // property or any other value wraps. The view's container must be
                                // a JComponent.
                                return !Boolean.FALSE.equals(
                                        ((JComponent) getContainer()).getClientProperty("line-wrap"));
                            }
                        };
            }
        };
    }

    /** A tokenizer of Palio and the given kinds, each followed by its regular expression. */
    private static Tokenizer<ParagraphContext> tokenizer(String... kindsAndPatterns) {
        // kinds.get(n - 1) is the kind of capturing group n. This holds only because every pattern
        // uses non-capturing groups and lookarounds, adding no groups of its own.
        final List<String> kinds = new ArrayList<String>();
        StringJoiner regex = new StringJoiner("|");
        // PALIO is added first; for CSS, the groups are 1 palio, 2 variable, 3 comment, 4
        // property, 5 string and 6 number.
        for (String[] parts : new String[][] { PALIO, kindsAndPatterns }) {
            for (int i = 0; i < parts.length; i += 2) {
                kinds.add(parts[i]);
                regex.add("(" + parts[i + 1] + ")");
            }
        }
        final Pattern pattern = Pattern.compile(regex.toString());
        return text -> {
            String[] tokens = new String[text.length()];
            Matcher matcher = pattern.matcher(text);
            while (matcher.find()) {
                int group = 1;
                // Only the alternative that matched has a non-null group, so the first such group
                // identifies the kind.
                while (matcher.group(group) == null) {
                    group++;
                }
                // Characters not covered by any match stay null, meaning no highlighting.
                Arrays.fill(tokens, matcher.start(), matcher.end(), kinds.get(group - 1));
            }
            return tokens;
        };
    }
}
