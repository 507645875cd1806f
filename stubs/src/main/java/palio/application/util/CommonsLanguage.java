// Stand-in for palio.application.util.CommonsLanguage, written from this project's calls.
package palio.application.util;

import java.util.ResourceBundle;

/** Texts shared by the application library (commons.properties). */
public class CommonsLanguage {

    private static final ResourceBundle texts = ResourceBundle.getBundle("palio.application.util.commons");

    public static String getText(String key) {
        return texts.getString(key);
    }
}
