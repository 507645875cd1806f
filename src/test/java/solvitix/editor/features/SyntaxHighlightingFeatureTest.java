/*
 * Checks that the Palio web tokenizer for HTML, CSS and JavaScript gives each character of a
 * sample a token kind, with Palio calls and variables recognized inside the web code.
 */
package solvitix.editor.features;

import static org.junit.Assert.assertArrayEquals;

import java.util.Arrays;

import org.junit.Test;

import solvitix.editor.DocumentSharingContext.WebLanguage;

public class SyntaxHighlightingFeatureTest {

    @Test
    public void tokenizersGivePalioAndWebTokenKinds() {
        // A null kind marks plain text, as with the attribute name and its equals sign.
        assertKinds(WebLanguage.HTML, "<p class=\"x\">$#(\"k\") $@user $*footer</p><!-- c -->",
                "<p", "tag", "\"x\"", "string", "$#", "palio", "$@user", "variable", "$*footer", "palio",
                "</p", "tag", "<!-- c -->", "comment", " class=", null);
        assertKinds(WebLanguage.CSS, "h1 { color: #336; } /* c */ $text.x()",
                "color", "property", "#336", "number", "/* c */", "comment", "$text.x", "palio", "h1", null);
        assertKinds(WebLanguage.JAVA_SCRIPT, "var a = 'x' + 2; // c",
                "var", "keyword", "'x'", "string", "2", "number", "// c", "comment", " a = ", null);
    }

    /** Each part of the text (the first one) followed by the kind all its characters have. */
    private static void assertKinds(WebLanguage language, String text, String... partsAndKinds) {
        // The result has one kind per character of the text, so a part is checked by slicing it at
        // the part's offsets.
        String[] kinds = SyntaxHighlightingFeature.getPalioWebTokenizer(language).tokenize(text);
        for (int i = 0; i < partsAndKinds.length; i += 2) {
            // indexOf takes the first occurrence: in the HTML sample <p is checked at offset 0 and
            // "x" at offset 9.
            int start = text.indexOf(partsAndKinds[i]);
            String[] expected = new String[partsAndKinds[i].length()];
            Arrays.fill(expected, partsAndKinds[i + 1]);
            assertArrayEquals(partsAndKinds[i], expected, Arrays.copyOfRange(kinds, start, start + expected.length));
        }
    }
}
