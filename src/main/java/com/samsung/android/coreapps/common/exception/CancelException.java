/*
 * IOException subclass with only a message, told apart by its type.
 */
package com.samsung.android.coreapps.common.exception;

import java.io.IOException;

public class CancelException extends IOException {
    public CancelException(String detailMessage) {
        super(detailMessage);
    }
}
