// Stand-in for com.google.api.translate.Translator (the Google Translate client), written from this project's calls.
package com.google.api.translate;

/**
 * The translation web service cannot be reached: the text comes back tagged with the target
 * language, HTML-escaped as the service answers.
 */
public class Translator {

    /**
     * Translates nothing, unlike the real client.
     */
    public String translate(String text, Language from, Language to) {
        String tagged = "[" + to + "] " + text;
        return tagged.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("'", "&#39;");
    }
}
