// Stand-in for com.google.api.translate.Language (the Google Translate client), written from this project's calls.
package com.google.api.translate;

/** The languages the translator knows, by ISO 639 code. */
public enum Language {
    ENGLISH("en"), POLISH("pl"), GERMAN("de"), FRENCH("fr"), SPANISH("es"), ITALIAN("it"), RUSSIAN("ru"), CZECH("cs");

    private final String code;

    Language(String code) {
        this.code = code;
    }

    @Override
    public String toString() {
        return code;
    }

    public static Language fromString(String code) {
        for (Language language : values()) {
            if (language.code.equals(code)) {
                return language;
            }
        }
        return null;
    }
}
