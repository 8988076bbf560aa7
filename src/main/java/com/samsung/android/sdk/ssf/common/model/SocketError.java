package com.samsung.android.sdk.ssf.common.model;

import com.android.volley.VolleyError;

/**
 * Indicates a network socket-related error.
 */
public class SocketError extends VolleyError {

    /**
     * Wraps the cause so that listeners can tell socket failures from other VolleyErrors with
     * instanceof.
     */
    public SocketError(Throwable cause) {
        super(cause);
    }
}
