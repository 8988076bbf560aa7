/*
 * Implements the network layer's token-refresh callback. When a failed HTTP response carries one
 * of the recognised token-error codes or messages, it renews either a folder token or the account
 * access token and writes the new token into the original request so the caller can resend it.
 * Requests flagged isFolderORS refresh the folder token through GetFolderTokenUrlTransaction and
 * read it back from the group table. All other requests refresh the access token through
 * LoginTransaction, unless the time stored under last_access_token_refresh_time is under 600000 ms
 * old, and then read the token from AccountDBMgr by the SIM's IMSI. For URLs containing "/ors" the
 * token replaces the access_token query value; for other URLs it goes into the Access-token
 * header.
 */
package com.samsung.android.sdk.enhancedfeatures.easysignup.internal;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.google.gson.Gson;
import com.samsung.android.sdk.enhancedfeatures.easysignup.internal.db.AccountDBMgr;
import com.samsung.android.sdk.enhancedfeatures.easysignup.internal.transaction.LoginTransaction;
import com.samsung.android.sdk.enhancedfeatures.easysignup.internal.util.ELog;
import com.samsung.android.sdk.enhancedfeatures.easysignup.internal.util.EPref;
import com.samsung.android.sdk.enhancedfeatures.internal.common.util.SimUtil;
import com.samsung.android.sdk.enhancedfeatures.rshare.internal.RShare;
import com.samsung.android.sdk.enhancedfeatures.rshare.internal.RShareApplication;
import com.samsung.android.sdk.enhancedfeatures.rshare.internal.transaction.GetFolderTokenUrlTransaction;
import com.samsung.android.sdk.enhancedfeatures.rshare.internal.util.RLog;
import com.samsung.android.sdk.ssf.account.AuthorizationListener;
import com.samsung.android.sdk.ssf.account.io.ErrorResponse;
import com.samsung.android.sdk.ssf.common.model.CommonRequest;
import com.samsung.android.sdk.ssf.common.model.FileRequest;
import com.samsung.android.sdk.ssf.common.model.GsonRequest;
import com.samsung.android.sdk.ssf.common.util.CommonLog;

import java.io.InputStream;
import java.util.Map;
import java.util.concurrent.ExecutionException;

public class AuthorizationListenerImpl implements AuthorizationListener {

    private static final String TAG = AuthorizationListenerImpl.class.getSimpleName();

    /**
     * Held for the whole access-token refresh, database read and request rewrite, so only one
     * thread at a time runs that sequence.
     */
    private static final Object SYNC_ACCESS_TOKEN = new Object();
    /**
     * A separate lock for folder-token refreshes, so a folder refresh and an access-token refresh
     * never wait on each other.
     */
    private static final Object SYNC_FOLDER_TOKEN = new Object();

    /**
     * Refreshes the folder token or access token when the previous response reports an invalid token.
     * 
     * @param request The {@link com.android.volley.Request Request} object which contains all the http request parameters.
     * @param response Result from previous http request.
     * @return the Request object with updated token, or null if no token error was reported or the refresh failed
     */
    @Override
    public Request refreshAccessToken(Request request, NetworkResponse response) {

        // Stays null unless a refresh path rewrites the request; returning null tells the caller
        // there is nothing to resend.
        Request requestObj = null;

        CommonLog.d("NetworkResponse : " + response, TAG);

        if (response != null && response.data != null) {
            // The body bytes are decoded with the platform default charset and parsed as an
            // ErrorResponse; if parsing yields null the method returns null.
            String tempResponse = new String(response.data);

            CommonLog.d("Response: " + tempResponse, "AuthorizationListenerImpl");

            Gson gson = new Gson();
            ErrorResponse errorResponse = gson.fromJson(tempResponse, ErrorResponse.class);
            if (errorResponse == null) {
                return requestObj;
            }
            CommonLog.d("RCode: " + errorResponse.getRcode(), TAG);
            CommonLog.d("RMsg: " + errorResponse.getRmsg(), TAG);

            // Any of the four numeric rcodes, or either of the two rmsg strings, counts as a token
            // error; TextUtils.equals needs an exact match, including case and the trailing
            // period. Any other error skips both refresh paths and returns null.
            if (errorResponse.getRcode() == 4000400112L
                    || errorResponse.getRcode() == 4000401112L
                    || errorResponse.getRcode() == 19008L
                    || errorResponse.getRcode() == 4000402112L
                    || TextUtils.equals("Invalid access_token.", errorResponse.getRmsg())
                    || TextUtils.equals("Bad access token.", errorResponse.getRmsg())) {

                String group_id = null, mFolderToken = null;

                // Every request passed in must be a CommonRequest or this cast throws; its
                // isFolderORS flag chooses the folder-token path over the access-token path.
                if (((CommonRequest) request).isFolderORS) {
                    synchronized (SYNC_FOLDER_TOKEN) {
                        // group_id comes from the "uid" parameter of the request URL; when none is
                        // found the method logs and returns null.
                        group_id = getDetailsFromURL(request.getUrl(), "uid");
                        getDetailsFromURL(request.getUrl(), "cid");

                        if (group_id == null) {
                            ELog.d("mGroupId is null, hence exiting", TAG);
                        } else {
                            ELog.d("Refreshing folder token.", TAG);

                            try {
                                getDetailsFromHeader(request.getHeaders(), "x-sc-appId");
                            } catch (AuthFailureError e1) {
                                e1.printStackTrace();
                            }

                            try {
                                // A false result from the transaction returns null at once, but an
                                // ExecutionException or InterruptedException is only logged, and
                                // the code goes on to read whatever token the database holds.
                                if (!new GetFolderTokenUrlTransaction().updateFolderToken(group_id)) {
                                    ELog.d("Refresh folder_token failed. Returning null", TAG);
                                    return requestObj;
                                }
                                ELog.d("Got new folder token: ", TAG);
                            } catch (ExecutionException e) {
                                RLog.e(Log.getStackTraceString(e), TAG);
                            } catch (InterruptedException e) {
                                RLog.e(Log.getStackTraceString(e), TAG);
                            }

                            // retrieve the folder token from DB again
                            Uri uri = RShare.GroupInfo.CONTENT_URI;
                            Uri id_uri = Uri.withAppendedPath(uri, "group_id");
                            // Builds CONTENT_URI/group_id/<group_id> and reads the folder_token
                            // column from the first row; if the cursor is null or empty,
                            // mFolderToken stays null. The finally block closes the cursor even if
                            // the column lookup throws.
                            uri = Uri.withAppendedPath(id_uri, group_id);

                            Cursor c = RShareApplication.getRShareDbHandler().query(uri,
                                    null, null, null, null);

                            if (c != null) {
                                try {
                                    if (c.getCount() > 0) {
                                        c.moveToFirst();
                                        mFolderToken = c.getString(c
                                                .getColumnIndexOrThrow("folder_token"));
                                    }
                                } finally {
                                    c.close();
                                }
                            }

                            ELog.d("New folder_token retrieved", TAG);

                            String request_url = request.getUrl();
                            // ORS URLs carry the token as a query parameter, so only the URL is
                            // rewritten; other URLs receive it in the Access-token header.
                            if (request_url.contains("/ors")) {
                                // if got ORS url, just replace the access token and resend
                                CommonRequest fileRequest = null;
                                if (request instanceof GsonRequest) {
                                    fileRequest = (GsonRequest) request;
                                    // upload requests need their InputStream fetched again
                                    // before being resent
                                    if (((GsonRequest) fileRequest).getUrl().contains(
                                            "ors/v2/upload")) {
                                        // The listener builds the new stream from the request's
                                        // Bundle user data; if it returns null, the request keeps
                                        // its previous stream.
                                        InputStream uploadIS =
                                                ((GsonRequest) fileRequest)
                                                        .getFetchISListener()
                                                        .refreshInputStream(
                                                                (Bundle) fileRequest.getUserData());
                                        if (uploadIS != null) {
                                            ((GsonRequest) fileRequest)
                                                    .setInputStream(uploadIS);
                                        }
                                    }
                                } else if (request instanceof FileRequest) {
                                    fileRequest = (FileRequest) request;
                                }

                                // The regex replaces each access_token value up to the next "&" or
                                // the end of the URL, e.g. "/ors/x?access_token=old&uid=5" becomes
                                // "/ors/x?access_token=NEW&uid=5". A URL without access_token is
                                // left unchanged.
                                request_url = request_url
                                        .replaceAll("access_token=[^&]+", "access_token="
                                                + mFolderToken);

                                fileRequest.setUrl(request_url);

                                requestObj = request;

                            } else {
                                try {
                                    // getHeaders returns the request's own header map, and the put
                                    // changes it in place; an AuthFailureError is printed and the
                                    // request is still returned.
                                    request.getHeaders().put("Access-token", mFolderToken);
                                } catch (AuthFailureError e) {
                                    e.printStackTrace();
                                }

                                requestObj = request;
                            }
                        }
                    } // synchronized
                } else { // access token failure

                    synchronized (SYNC_ACCESS_TOKEN) {
                        // The server refresh is skipped when less than 600000 ms (ten minutes)
                        // have passed since the stored time. A missing value defaults to 0, so the
                        // refresh runs. Example: a value stored five minutes ago gives a
                        // difference of about 300000, which is not over 600000, so the token
                        // already in the database is reused.
                        if ((System.currentTimeMillis() - EPref.getLong("last_access_token_refresh_time",
                                0)) > 600000L) {
                            ELog.d("Refreshing access token.", TAG);

                            // A failed refresh returns null, so the original request is not resent
                            // with the token that was just rejected.
                            if (!new LoginTransaction().updateAccessToken()) {
                                ELog.d("Refresh access_token failed. Returning null", TAG);
                                return requestObj;
                            }

                            ELog.d("Got new access_token: ", TAG);
                            
                        } else {
                            ELog.d("Refreshed access token less than 600000 ms", TAG);
                            
                        }

                        // Read by the current SIM's IMSI whether or not a refresh ran, so a recent
                        // refresh by another thread is picked up here.
                        String accessToken = AccountDBMgr.getAccessToken(SimUtil.getIMSI());

                        ELog.d("New access_token retrieved, IMSI: " + SimUtil.getIMSI(),
                                TAG);
                        String request_url = request.getUrl();
                        if (request_url.contains("/ors")) { // if got ORS url, just
                            // replace the access token
                            // and resend
                            CommonRequest fileRequest = null;

                            // Only a GsonRequest gets the upload-stream refresh; any other
                            // CommonRequest on an ORS URL just has its URL rewritten.
                            if (request instanceof GsonRequest) {
                                fileRequest = (GsonRequest) request;
                                // upload requests need their InputStream fetched again
                                // before being resent
                                if (((GsonRequest) fileRequest).getUrl().contains("ors/v2/upload")) {
                                    InputStream uploadIS =
                                            ((GsonRequest) fileRequest).getFetchISListener()
                                                    .refreshInputStream((Bundle) fileRequest
                                                            .getUserData());
                                    if (uploadIS != null) {
                                        ((GsonRequest) fileRequest).setInputStream(uploadIS);
                                    }
                                }

                                // The URL is read again after the stream step, and the new token
                                // is substituted into it with the same regex as on the folder
                                // path.
                                request_url = request.getUrl();
                                request_url = request_url.replaceAll("access_token=[^&]+",
                                        "access_token=" + accessToken);
                                fileRequest.setUrl(request_url);
                                requestObj = request;
                            } else {
                                request_url = request.getUrl();
                                request_url = request_url.replaceAll("access_token=[^&]+",
                                        "access_token=" + accessToken);
                                ((CommonRequest) request).setUrl(request_url);
                                requestObj = request;
                            }
                        } else {
                            // requestObj is set before getHeaders is called, so the request is
                            // still returned if that call throws AuthFailureError.
                            requestObj = request;
                            try {
                                request.getHeaders().put("Access-token", accessToken);
                            } catch (AuthFailureError e) {
                                e.printStackTrace();
                            }
                        }
                    } // synchronized
                }
            }
        }

        return requestObj;
    }

    /**
     * Get the value corresponding to the respective key passed in URL.
     * 
     * @param url request url
     * @param key key corresponding to value the caller intends to retrieve
     * @return value corresponding to the key
     */
    private String getDetailsFromURL(String url, String key) {
        String[] params = null;
        String[] current = null;
        String value = null;

        // The whole URL is split on "&" and each piece on "="; the first piece whose name equals
        // key, ignoring case, gives the value. Example: "a=1&UID=42&b=2" with key "uid" returns
        // "42". Returns null when no piece matches.
        params = url.split("&");
        for (String param : params) {
            current = param.split("=");
            if (current[0].equalsIgnoreCase(key)) {
                value = current[1];
                break;
            }
        }
        return value;
    }

    /**
     * Get the value corresponding to the respective key passed.
     * 
     * @param headers values for the request
     * @param key key corresponding to value the caller intends to retrieve
     * @return value corresponding to the key
     */
    private String getDetailsFromHeader(Map headers, String key) {
        // A raw Map lookup cast to String; returns null when the header is absent.
        return (String) headers.get(key);
    }
}
