/*
 * Wraps BasicNetwork.performRequest and sorts each VolleyError by its cause, in this order:
 * cancellation, then socket failure, then a server answer that may earn a token refresh. The flag
 * set on the request before the listener is asked allows one refresh per request object. A
 * returned retry goes back through this same method, so its failures are sorted the same way.
 */
package com.samsung.android.sdk.ssf.common.model;

import com.android.volley.Network;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HttpStack;
import com.samsung.android.sdk.ssf.account.AuthorizationListener;
import com.samsung.android.sdk.ssf.common.util.CommonLog;

import java.net.SocketException;

/**
 * BasicNetwork that reports a dropped connection as SocketError and a cancelled upload as
 * CancelError, and, when a request fails with an answer from the server, lets the authorization
 * listener renew the token once and sends the request it returns.
 */
public class CommonBasicNetwork extends BasicNetwork implements Network {
    private static final String TAG = "SSF " + CommonBasicNetwork.class.getSimpleName();

    private AuthorizationListener mAuthorizationListener;

    public CommonBasicNetwork(HttpStack httpStack) {
        super(httpStack);
    }

    public void setAuthorizationListener(AuthorizationListener listener) {
        mAuthorizationListener = listener;
    }

    @Override
    public NetworkResponse performRequest(Request<?> request) throws VolleyError {
        try {
            return super.performRequest(request);
        } catch (VolleyError error) {
            Throwable cause = error.getCause();
            if (cause instanceof CancelException) {
                throw new CancelError(cause.getMessage());
            }
            if (cause instanceof SocketException) {
                throw new SocketError(cause);
            }
            NetworkResponse response = error.networkResponse;
            // A null networkResponse means no answer reached the client, so the listener has
            // nothing to judge and the error is rethrown unchanged; only a CommonRequest carries
            // the flag.
            if (mAuthorizationListener != null && response != null && request instanceof CommonRequest
                    && !((CommonRequest<?>) request).hasTriedForAuthFailure()) {
                ((CommonRequest<?>) request).triedForAuthFailure(true);
                Request<?> retry = mAuthorizationListener.refreshAccessToken(request, response);
                // A null return means no renewal, and the original error is rethrown. If the
                // listener returns the same request, its flag is already set, so a second failure
                // is not refreshed again.
                if (retry != null) {
                    CommonLog.i("Token renewed, sending the request again", TAG);
                    return performRequest(retry);
                }
            }
            throw error;
        }
    }
}
