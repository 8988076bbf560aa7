package com.samsung.android.sdk.ssf.account.io;

/**
 * Outcome of an HTTP request, with no connection kept apart from other errors.
 */
public enum HttpResultCode {
    SUCCESS,
    NO_CONTENT,
    ERROR,
    NO_CONNECTION,
}
