/*
 * VolleyError subclass with only a message, told apart by its type.
 */
package com.samsung.android.coreapps.common.exception;

import com.android.volley.VolleyError;

public class CancelError extends VolleyError {
    public CancelError(String message) {
        super(message);
    }
}
