/*
 * Turns completed service-server requests into SsfListener callbacks. onResponse switches on the
 * token that ServiceServerProtocol attached to the request and casts the raw response to the class
 * that request declared. It converts the response into a User list, a KeySet or a PublicKeySet
 * array and forwards it with an SsfResult holding the HTTP status. onError maps Volley error
 * classes onto ResultCode values, reads the server's JSON error body when one is present, and
 * reports null data with that result. Every path of both methods calls mSsfListener.onResponse
 * once, except the unknown-token case of onResponse.
 */
package com.samsung.android.sdk.ssf.message.server;

import android.text.TextUtils;

import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.samsung.android.sdk.ssf.SsfListener;
import com.samsung.android.sdk.ssf.SsfResult;
import com.samsung.android.sdk.ssf.common.model.CancelError;
import com.samsung.android.sdk.ssf.common.model.ResponseListener;
import com.samsung.android.sdk.ssf.common.model.ResultCode;
import com.samsung.android.sdk.ssf.common.model.SocketError;
import com.samsung.android.sdk.ssf.message.io.KeySet;
import com.samsung.android.sdk.ssf.message.io.PublicKeySet;
import com.samsung.android.sdk.ssf.message.io.ServiceServerError;
import com.samsung.android.sdk.ssf.message.io.User;
import com.samsung.android.sdk.ssf.message.util.MessageLog;

import java.util.ArrayList;

public class ServiceServerResponseListener extends ResponseListener {
    private static final String TAG = ServiceServerResponseListener.class.getSimpleName();

    /**
     * The given listener is stored by ResponseListener and used below as mSsfListener.
     */
    public ServiceServerResponseListener(SsfListener ssfListener) {
        super(ssfListener);
    }

    @Override
    public void onResponse(int reqWhat, Object response, int httpStatusCode, Object userData) {
        MessageLog.i("onResponse. reqWhat: " + reqWhat + ", httpStatusCode: " + httpStatusCode, TAG);

        // On success only httpStatusCode is filled in, and resultCode keeps the SsfResult default.
        SsfResult result = new SsfResult();
        result.httpStatusCode = httpStatusCode;

        switch (reqWhat) {
            case ServiceServerProtocol.TOKEN_REQ_GET_DUID:
                // The cast relies on the token matching the response class chosen in
                // ServiceServerProtocol. A mismatch throws ClassCastException.
                final GetDuidResponse getDuidResponse = (GetDuidResponse) response;
                if (getDuidResponse != null) {
                    ArrayList<User> userList = new ArrayList<User>();
                    for (GetDuidResponse.ChatUser chatUser : getDuidResponse.getChatidList()) {
                        String msisdn = chatUser.getMsisdn();
                        long duid = chatUser.getChatid();

                        // Entries with an empty number are dropped, and so are entries whose chat
                        // id is 0, which this code treats as no user for that number. For example,
                        // a request for A and B answered with A→42 and B→0 yields only User(42,
                        // A). The list can be shorter than the request or empty.
                        if (TextUtils.isEmpty(msisdn)) {
                            MessageLog.e("onResponse. Invalid msisdn. Skip it.", TAG);
                            continue;
                        }
                        if (duid == 0) {
                            MessageLog.e("onResponse. No such user.", TAG);
                            MessageLog.d("onResponse. msisdn: " + msisdn, TAG);
                            continue;
                        }

                        User user = new User(duid, msisdn);
                        userList.add(user);
                    }

                    // The listener receives an empty list when nothing matched and null only when
                    // the response itself is null.
                    mSsfListener.onResponse(reqWhat, userList, result, userData);
                } else {
                    mSsfListener.onResponse(reqWhat, null, result, userData);
                }
                break;

            case ServiceServerProtocol.TOKEN_REQ_GET_MSISDN:
                final GetMsisdnResponse getMsisdnResponse = (GetMsisdnResponse) response;
                // Null is reported when either the response or its list is null.
                if (getMsisdnResponse != null && getMsisdnResponse.getMsisdnList() != null) {
                    ArrayList<User> userList = new ArrayList<User>();
                    // The same ChatUser element type is reused, but the checks are mirrored. A
                    // zero chat id is rejected as invalid, and an empty number means no user for
                    // that chat id.
                    for (GetDuidResponse.ChatUser user : getMsisdnResponse.msisdnList) {
                        String msisdn = user.getMsisdn();
                        long duid = user.getChatid();

                        if (duid == 0) {
                            MessageLog.e("onResponse. Invalid duid. Skip it.", TAG);
                            continue;
                        }
                        if (TextUtils.isEmpty(msisdn)) {
                            MessageLog.e("onResponse. No such user.", TAG);
                            MessageLog.d("onResponse. duid: " + duid, TAG);
                            continue;
                        }

                        userList.add(new User(duid, msisdn));
                    }

                    mSsfListener.onResponse(reqWhat, userList, result, userData);
                } else {
                    mSsfListener.onResponse(reqWhat, null, result, userData);
                }
                break;
            case ServiceServerProtocol.TOKEN_REQ_GET_KEY:
                final GetKeyResp getKeyResp = (GetKeyResp) response;
                if (getKeyResp == null) {
                    mSsfListener.onResponse(reqWhat, null, result, userData);
                    break;
                }
                // The KeySet is built even when all three values are empty. The checks below only
                // log which values arrived.
                final KeySet keySet = new KeySet(getKeyResp.getKey(), getKeyResp.getExpiredkey(), getKeyResp.getGpbauthkey());
                if (!TextUtils.isEmpty(getKeyResp.getKey())) {
                    MessageLog.i("onResponse. Get Key.", TAG);
                }
                if (!TextUtils.isEmpty(getKeyResp.getGpbauthkey())) {
                    MessageLog.i("onResponse. Get Gpbauthkey.", TAG);
                }
                if (!TextUtils.isEmpty(getKeyResp.getExpiredkey())) {
                    MessageLog.i("onResponse. Get Expiredkey.", TAG);
                }
                mSsfListener.onResponse(reqWhat, keySet, result, userData);
                break;
            case ServiceServerProtocol.TOKEN_REQ_SET_PUBLIC_KEY:
                // Any parsed body is ignored here, and success is reported as null data plus the
                // HTTP status.
                mSsfListener.onResponse(reqWhat, null, result, userData);
                break;
            case ServiceServerProtocol.TOKEN_REQ_GET_PUBLIC_KEY:
                // A null response is reported as null data for this request.
                if (response != null) {
                    GetPublicKeyResp[] getPublicKeyResp = (GetPublicKeyResp[]) response;
                    // The output array has the same length and order as the server's array.
                    PublicKeySet[] publicKeySet = new PublicKeySet[getPublicKeyResp.length];
                    for (int i = 0; i < getPublicKeyResp.length; i++) {
                        publicKeySet[i] = new PublicKeySet(getPublicKeyResp[i].chatid, getPublicKeyResp[i].publickey, getPublicKeyResp[i].signkey);
                        if (!TextUtils.isEmpty(publicKeySet[i].getPublickey())) {
                            MessageLog.i("onResponse. Get public Key: " + publicKeySet[i].getPublickey(), TAG);
                        }
                        if (!TextUtils.isEmpty(publicKeySet[i].getSignkey())) {
                            MessageLog.i("onResponse. Get sign key: " + publicKeySet[i].getSignkey(), TAG);
                        }
                    }
                    mSsfListener.onResponse(reqWhat, publicKeySet, result, userData);
                } else {
                    mSsfListener.onResponse(reqWhat, null, result, userData);
                }
                break;

            default:
                // An unknown token produces no listener callback, so its caller is never notified.
                MessageLog.e("onResponse. Unknown response.", TAG);
        }
    }

    @Override
    public void onError(int reqWhat, VolleyError error, Object userData) {
        MessageLog.i("onError. reqWhat: " + reqWhat, TAG);

        // When error is null, result stays null and the listener receives a null result.
        SsfResult result = null;
        if (error == null) {
            MessageLog.e("onError. Invalid error.", TAG);
        } else {
            MessageLog.e("onError. error.cause: " + error.getCause(), TAG);

            result = new SsfResult();
            // The order of these checks matters. In Volley, NoConnectionError is a subclass of
            // NetworkError, so testing it first maps it to NETWORK_NO_CONNECTION rather than
            // NETWORK_ERROR.
            if (error instanceof CancelError) {
                // Cancelled requests keep the default result code.
            }
            else if (error instanceof TimeoutError) {
                result.resultCode = ResultCode.NETWORK_TIMEOUT;
            }
            else if (error instanceof NoConnectionError || error instanceof SocketError) {
                result.resultCode = ResultCode.NETWORK_NO_CONNECTION;
            }
            else {
                // The body parsing below runs for NetworkError, ServerError and any other
                // VolleyError. Any other error class keeps the default result code.
                if (error instanceof NetworkError) {
                    result.resultCode = ResultCode.NETWORK_ERROR;
                }
                else if (error instanceof ServerError) {
                    result.resultCode = ResultCode.SERVER_ERROR;
                }

                // Get extra information returned from the server.
                NetworkResponse networkResponse = error.networkResponse;
                if (networkResponse == null) {
                    MessageLog.e("onError. Invalid networkResponse.", TAG);
                } else {
                    result.httpStatusCode = networkResponse.statusCode;

                    String responseData = null;
                    if (networkResponse.data != null) {
                        // The bytes are decoded with the platform default charset.
                        responseData = new String(networkResponse.data);
                    }
                    MessageLog.e("onError. responseData: " + responseData, TAG);

                    Gson gson = new Gson();
                    ServiceServerError serverError = null;
                    // An empty body or a JSON parse failure leaves serverError null, so the code
                    // chosen from the error class stands.
                    if (!TextUtils.isEmpty(responseData)) {
                        try {
                            serverError = gson.fromJson(responseData, ServiceServerError.class);
                        } catch (Exception e) {
                        }
                    }

                    // Only status 400 is examined further. A matching server rcode or rmsg changes
                    // the code to SERVER_BAD_ACCESS_TOKEN and copies the server's code and message
                    // into the result. Other statuses keep only the code set above.
                    switch (result.httpStatusCode) {
                        case 400:
                            if (serverError  != null) {
                                if (serverError.rcode == 4000400112L || TextUtils.equals(serverError.rmsg,
                                                "Invalid access_token.")) {
                                    result.resultCode = ResultCode.SERVER_BAD_ACCESS_TOKEN;
                                    result.serverErrorCode = serverError.rcode;
                                    result.serverErrorMsg = serverError.rmsg;
                                }
                            }
                            break;
                    }

                }
            }
        }

        MessageLog.e("onError. result: " + result, TAG);
        // Error callbacks never carry data. The caller tells outcomes apart by the result, which
        // may itself be null.
        mSsfListener.onResponse(reqWhat, null, result, userData);
    }
}
