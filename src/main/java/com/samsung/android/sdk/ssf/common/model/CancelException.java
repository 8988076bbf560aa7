/*
 * An IOException subtype that carries only a message, with no cause.
 */
package com.samsung.android.sdk.ssf.common.model;

import java.io.IOException;

public class CancelException extends IOException {

    public CancelException(String message) {
        super(message);
    }

}
