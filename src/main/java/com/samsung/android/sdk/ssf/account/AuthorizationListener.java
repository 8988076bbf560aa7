/*
 * Declares one callback that takes a Volley request and its network response and returns a
 * request.
 */
package com.samsung.android.sdk.ssf.account;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;

public interface AuthorizationListener {

    Request refreshAccessToken(Request request, NetworkResponse response);
}
