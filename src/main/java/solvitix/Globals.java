/*
 * Loads the designer.properties resource beside this class once, when the class is initialised,
 * and answers settings from it; a JVM system property with the same key takes precedence.
 */
package solvitix;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Application settings from solvitix/designer.properties; a system property of the same name overrides each.
 */
public class Globals {

    private static final Properties settings = new Properties();

    static {
        try (InputStream in = Globals.class.getResourceAsStream("designer.properties")) {
            settings.load(in);
        } catch (IOException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    public static String getStringParameter(String key) {
        return System.getProperty(key, settings.getProperty(key));
    }

    public static int getIntParameter(String key) {
        // A key found in neither place makes trim throw NullPointerException; non-numeric text
        // throws NumberFormatException.
        return Integer.parseInt(getStringParameter(key).trim());
    }
}
