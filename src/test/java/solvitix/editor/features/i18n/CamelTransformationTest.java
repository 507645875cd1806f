/*
 * Checks conversion between display text and camel-case keys in both directions. Words are joined
 * with each later word capitalized, and diacritics and punctuation drop out. Going back,
 * underscores and capitals split the words while digits stay on their word.
 */
package solvitix.editor.features.i18n;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class CamelTransformationTest {

    @Test
    public void textBecomesKeyAndBack() {
        assertEquals("helloBigWorld", CamelTransformation.textToCamel("Hello big world"));
        assertEquals("Hello big world", CamelTransformation.camelToText("helloBigWorld"));
    }

    @Test
    public void diacriticsAreDroppedAndPunctuationSeparates() {
        assertEquals("zazolcGeslaJazn2", CamelTransformation.textToCamel(" Zażółć, gęślą JAŹŃ 2!"));
        assertEquals("Page2 title of it", CamelTransformation.camelToText("page2Title_of_it"));
    }
}
