package solvitix.editor.features.i18n;

import java.text.Normalizer;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * Turns a text into a camelCase translation key and back.
 */
public class CamelTransformation {

    private static final Pattern MARKS = Pattern.compile("\\p{M}");
    private static final Pattern SEPARATORS = Pattern.compile("[^A-Za-z0-9]+");
    private static final Pattern WORD_START = Pattern.compile("(?<=[\\p{Ll}\\d])(?=\\p{Lu})");

    /**
     * "Zażółć gęślą jaźń!" gives "zazolcGeslaJazn": diacritics are dropped, any other character than an ASCII
     * letter or digit separates words.
     */
    public static String textToCamel(String text) {
        String plain = MARKS.matcher(Normalizer.normalize(text, Normalizer.Form.NFD)).replaceAll("")
                .replace('ł', 'l').replace('Ł', 'L');
        StringBuilder camel = new StringBuilder();
        for (String word : SEPARATORS.split(plain)) {
            if (!word.isEmpty()) {
                word = word.toLowerCase(Locale.ROOT);
                camel.append(camel.length() == 0 ? word : Character.toUpperCase(word.charAt(0)) + word.substring(1));
            }
        }
        return camel.toString();
    }

    /**
     * "helloBigWorld" (or "hello_big_world") gives "Hello big world".
     */
    public static String camelToText(String camel) {
        String text = WORD_START.matcher(camel).replaceAll(" ").replace('_', ' ').toLowerCase(Locale.ROOT);
        return Character.toUpperCase(text.charAt(0)) + text.substring(1);
    }
}
