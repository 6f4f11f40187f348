/*
 * The no-argument constructor leaves lang null until setLang is called; the other constructor sets
 * it at once.
 */
package com.dalvanix.beans;

/**
 * The chosen app language, stored in prefs: "english" or "arabic".
 */
public class Language {
    private String lang;

    public Language() {
    }

    public Language(String lang) {
        this.lang = lang;
    }

    public String getLang() {
        return lang;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }
}
