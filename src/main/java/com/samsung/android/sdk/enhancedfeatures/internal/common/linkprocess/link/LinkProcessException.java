/*
 * Checked exception that link processors may throw from process; its constructors only pass a
 * message, a cause or both on to Exception.
 */
package com.samsung.android.sdk.enhancedfeatures.internal.common.linkprocess.link;

public class LinkProcessException extends Exception {
    public LinkProcessException() {
    }

    public LinkProcessException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public LinkProcessException(String detailMessage) {
        super(detailMessage);
    }

    public LinkProcessException(Throwable throwable) {
        super(throwable);
    }
}
