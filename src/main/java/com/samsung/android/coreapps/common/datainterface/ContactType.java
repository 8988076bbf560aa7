package com.samsung.android.coreapps.common.datainterface;

/**
 * Kind of a contact entry the server sends or takes: set (added or changed) or deleted, by its
 * one-letter code.
 */
public enum ContactType {
    DELETE("D"), SET("S");

    private final String value;

    ContactType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
