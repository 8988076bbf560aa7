/*
 * Outcome categories for an HTTP call, separating empty responses from errors and from having no
 * connection.
 */
package com.samsung.android.coreapps.easysignup.util;

public enum HttpResultCode {
    SUCCESS,
    NO_CONTENT,
    ERROR,
    NO_CONNECTION,
}
