package solvitix.util;

import palio.application.util.ActionLocale;

/**
 * The texts of a type's actions: language keys types.&lt;type&gt;.creation and .edition.
 */
public class DefaultActionLocale implements ActionLocale {

    private final String type;

    public DefaultActionLocale(String type) {
        this.type = type;
    }

    public String creation() {
        return Language.getText("types." + type + ".creation");
    }

    public String edition() {
        return Language.getText("types." + type + ".edition");
    }
}
