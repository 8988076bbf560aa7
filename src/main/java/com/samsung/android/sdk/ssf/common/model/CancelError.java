/*
 * A Volley error that carries only a message, with no network response.
 */
package com.samsung.android.sdk.ssf.common.model;

import com.android.volley.VolleyError;

public class CancelError extends VolleyError {

    public CancelError(String exceptionMessage) {
        super(exceptionMessage);
    }

}
