/*
 * Texts load once from the solvitix.language bundle when the class is first used; getText falls
 * back to the key, and the formatted variant fills {0}, {1} and so on in that text, so "{0} files"
 * with 3 gives "3 files".
 */
package solvitix.util;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Localized texts of the Designer (solvitix/language.properties).
 */
public class Language {

    private static final ResourceBundle texts = ResourceBundle.getBundle("solvitix.language");

    public static boolean hasText(String key) {
        return texts.containsKey(key);
    }

    public static String getText(String key) {
        try {
            return texts.getString(key);
        } catch (MissingResourceException e) {
            return key;
        }
    }

    public static String getText(String key, Object... args) {
        return MessageFormat.format(getText(key), args);
    }
}
