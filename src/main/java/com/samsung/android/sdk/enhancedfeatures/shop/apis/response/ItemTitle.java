/*
 * Plain holder for one localized string: a language and its text, set and read with no checks, so
 * either may stay null.
 */
package com.samsung.android.sdk.enhancedfeatures.shop.apis.response;

/**
 * A title of a category in one language.
 */
public class ItemTitle {
    private String language;
    private String value;

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
