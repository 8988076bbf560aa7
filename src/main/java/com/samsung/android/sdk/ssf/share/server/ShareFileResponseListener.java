/*
 * Adapts the generic ResponseListener callbacks for the share module. Each result is routed to a
 * blocking RequestFuture or to an SsfListener, depending on which constructor built the object;
 * onResponse and onError test mFuture to choose. On success, the listener gets the body with
 * result code 10000. Failures go through parseError, which turns the Volley error type, the HTTP
 * status and a JSON error body into an SsfResult holding an internal code, a server code and a
 * message. The future constructor records the response class, which onResponse compares against
 * and onError instantiates. The listener constructor sets the log tag used by parseError.
 */
package com.samsung.android.sdk.ssf.share.server;

import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.RequestFuture;
import com.google.gson.Gson;
import com.samsung.android.sdk.ssf.SsfListener;
import com.samsung.android.sdk.ssf.SsfResult;
import com.samsung.android.sdk.ssf.common.model.CancelError;
import com.samsung.android.sdk.ssf.common.model.ResponseListener;
import com.samsung.android.sdk.ssf.common.model.SocketError;
import com.samsung.android.sdk.ssf.file.FileManager;
import com.samsung.android.sdk.ssf.file.util.FileLog;
import com.samsung.android.sdk.ssf.share.io.CreateFolderShareItemsResponse;
import com.samsung.android.sdk.ssf.message.io.ServiceServerError;
import com.samsung.android.sdk.ssf.share.io.GetSharedContentsInfoResponse;

public class ShareFileResponseListener<T> extends ResponseListener<T> {
    /**
     * Status reported when the Volley error carries no network response; in listener mode a real
     * status replaces it.
     */
    protected int HTTP_STATUS_CODE_ERROR = 400 ;
    protected String TAG;
    /**
     * Response type for future mode, set only by the future constructor; onError needs it to have
     * an accessible no-argument constructor.
     */
    private Class<T> typeArgumentClass;

    /**
     * Future mode: the caller blocks on the future, and the recorded class decides which responses
     * onResponse forwards.
     */
    public ShareFileResponseListener(RequestFuture<T> future, Class<T> typeArgumentClass) {
        super(future);
        this.typeArgumentClass = typeArgumentClass;
    }

    /**
     * Listener mode: results go to the given SsfListener, and TAG becomes FileManager's simple
     * name for log lines.
     */
    public ShareFileResponseListener(SsfListener listener) {
        super(listener);
        TAG = FileManager.class.getSimpleName();
    }

    @Override
    public void onProgress(int reqWhat, int progressPercentage, Object userData) {
        mSsfListener.onProgress(reqWhat, progressPercentage, userData);
    }
    
    @SuppressWarnings("unchecked")
    @Override
    public void onResponse(int reqWhat, T response, int httpStatusCode, Object userData) {
        SsfResult result = new SsfResult();
        result.httpStatusCode = httpStatusCode;

        if (mFuture != null) {
            // Classes are compared by identity, so only these two exact types are forwarded; for
            // any other type argument the future receives nothing from this call.
            if (typeArgumentClass == GetSharedContentsInfoResponse.class) {
                mFuture.onResponse(response);
            }
            if (typeArgumentClass == CreateFolderShareItemsResponse.class) {
            	mFuture.onResponse(response);
            }
        } else {

            SsfResult res = new SsfResult();
            res.httpStatusCode = httpStatusCode;
            // Every success reported to the listener carries code 10000 together with the actual
            // HTTP status.
            res.resultCode = 10000;
            // A 200 with no parsed body, such as an empty reply, is passed as a new Object(), so a
            // 200 never reaches the listener with a null response; onError, by contrast, always
            // passes null.
            if (httpStatusCode == 200 && response == null) {
                mSsfListener.onResponse(reqWhat, new Object(), res, userData);
            } else {
                mSsfListener.onResponse(reqWhat, response, res, userData);
            }
        }
    }
    @Override
    public void onError(int reqWhat, VolleyError error, Object userData) {
        SsfResult result = new SsfResult();
        // Starting at 400 means a failure with no HTTP reply at all, such as a timeout, still
        // carries an error status.
        result.httpStatusCode = HTTP_STATUS_CODE_ERROR;
        NetworkResponse resp = error.networkResponse;
        if (mFuture != null) {
            T response;
            try {
                // The future gets a fresh, empty instance of T rather than server data; if T
                // cannot be instantiated, the stack trace is printed and the method returns
                // without completing the future.
                response = typeArgumentClass.newInstance();
            } catch (InstantiationException e) {
                e.printStackTrace();
                return;
            } catch (IllegalAccessException e) {
                e.printStackTrace();
                return;
            }
            parseError(error, result);
            mFuture.onResponse(response);

        } else {
            if (resp != null) {
                // Replaces the default 400 with the status the server actually sent, e.g. 404.
                result.httpStatusCode = resp.statusCode;
            }
            parseError(error, result);
            // The listener always gets a null response here, with the decoded codes and message in
            // result.
            mSsfListener.onResponse(reqWhat, null, result, userData);
        }
    }

    /**
     * 解析来自服务器的错误信息
     * 
     * @param error
     * @param result
     */
    private void parseError(VolleyError error, SsfResult result) {
        // Stays -1 (RESULT_ERROR) for an error type none of the checks below match, such as a
        // plain VolleyError.
        int internalErrorCode = ShareServerResultCode.RESULT_ERROR;
        // Stays 12000 unless a JSON body with a recognised rcode is found.
        int serverErrorCode = ServerResultCode.RESULT_SERVER_ERROR;
        // Stays empty when the error carries no network response.
        String serverErrorMessage = "";

        // A null error leaves result untouched, so its codes and message are not written at all.
        if (error != null) {
            if (error instanceof CancelError) {
                // when service operation canceled, the error will be returned

                FileLog.e("consume cancel error, this is just for release thread", TAG);
                internalErrorCode = 10006;

            } else if ((error instanceof NoConnectionError) || (error instanceof SocketError)) {

                // This test must precede the NetworkError test: Volley's NoConnectionError
                // subclasses NetworkError, so reversing them would report a lost connection as
                // 11000 instead of 11002. Any underlying cause is logged first.
                Throwable cause = error.getCause();
                if (cause != null) {
                    FileLog.e(cause, TAG);
                }
                internalErrorCode = ServerResultCode.RESULT_NO_NETWORK_CONNECTION;
            } else if (error instanceof TimeoutError){
                FileLog.e("Timeout Error", TAG);
                internalErrorCode = ServerResultCode.RESULT_NETWORK_TIMEOUT;
            } else if (error instanceof ServerError){
                FileLog.e("Server Error", TAG);
                internalErrorCode = ServerResultCode.RESULT_SERVER_ERROR;
            } else if (error instanceof NetworkError){
                FileLog.e("Network Error", TAG);
                internalErrorCode = ServerResultCode.RESULT_NETWORK_ERROR;
            }
            // HTTP details are read for every error type, so a status or body can refine the codes
            // chosen above.
            NetworkResponse resp = error.networkResponse;
            if (resp != null) {
                // Error code from HTTP Status (Local)
                int statusCode = resp.statusCode;

                // Get error message from HTTP body (Server)
                byte[] data = resp.data;
                // Body bytes become text in the platform default charset; an absent body leaves an
                // empty string.
                String jsonErrorStr = "";
                if (data != null) {
                    jsonErrorStr = new String(data);
                }
                
                try {
                    Gson gson = new Gson();
                    
                    // Gson returns null for an empty string, hence the null check; malformed JSON
                    // throws and is caught below, leaving serverErrorCode at 12000.
                    ServiceServerError err = gson.fromJson(jsonErrorStr, ServiceServerError.class);
                    if ( err != null ){
                        // Each listed rcode maps to one ServerResultCode or ShareServerResultCode
                        // constant, and an unlisted rcode keeps 12000; for example, rcode
                        // 4000201016 yields -41.
                        if ( err.rcode == 19008L || err.rcode == 4000400112L){
                        	// Two rcodes lead here, and both give 12001.
                        	serverErrorCode = ServerResultCode.RESULT_BAD_ACCESS_TOKEN;
                        }
                        else if (err.rcode == 4000201016L)
                        {
                        	serverErrorCode = ShareServerResultCode.RESULT_SHARED_FILE_NOT_EXIST;
                        }
                        else if (err.rcode == 4000201017L)
                        {
                        	serverErrorCode = ShareServerResultCode.RESULT_NOT_GENERATED_THUMBNAIL_IMAGE;
                        }
                        else if (err.rcode == 4000201018L)
                        {
                        	serverErrorCode = ShareServerResultCode.RESULT_NOT_REGISTERED_USER;
                        }
                        else if (err.rcode == 4000201022L)
                        {
                        	serverErrorCode = ShareServerResultCode.RESULT_MAX_SHARE_NUMBER_EXCEEDS;
                        }
                        else if (err.rcode == 4000201024L)
                        {
                        	serverErrorCode = ShareServerResultCode.RESULT_HEADER_TIMEZONE_REQUIRED;
                        }
                        else if (err.rcode == 4000400112L)
                        {
                        	serverErrorCode = ShareServerResultCode.RESULT_INVALID_ACCESS_TOKEN;
                        }
                        else if (err.rcode == 4000201009L)
                        {
                        	serverErrorCode = ShareServerResultCode.RESULT_BAD_JSON_FORMAT;
                        }
                        else if (err.rcode == 4150201001L)
                        {
                        	serverErrorCode = ShareServerResultCode.RESULT_NOT_SUPPORTED_CONTENT_TYPE;
                        }
                        else if (err.rcode == 4000201021L)
                        {
                        	serverErrorCode = ShareServerResultCode.RESULT_HEADER_TIMEZONE_INVALID;
                        }
                        else if (err.rcode == 4000201025L)
                        {
                        	serverErrorCode = ShareServerResultCode.RESULT_BAD_PHONE_NUMBER_FORMAT;
                        }
                        else if (err.rcode == 4000201026L)
                        {
                        	serverErrorCode = ShareServerResultCode.RESULT_INVALID_GROUP_ID;
                        }
                        else if (err.rcode == 4000201031L)
                        {
                        	serverErrorCode = ShareServerResultCode.RESULT_MAXIMUM_SHARE_CONTENTS_EXCEEDS;
                        }
                        else if (err.rcode == 4000201035L)
                        {
                        	serverErrorCode = ShareServerResultCode.RESULT_SERVICE_STATUS_OFF;
                        }  
                        
                        else if (err.rcode == 4000201038L)
                        {
                        	serverErrorCode = ShareServerResultCode.RESULT_CANT_ADD_ONESELF;
                        }
                        else if (err.rcode == 4000201003L)
                        {
                        	serverErrorCode = ShareServerResultCode.RESULT_PARAMETER_CID_REQUIRED;
                        }
                        else if (err.rcode == 4000201004L)
                        {
                        	serverErrorCode = ShareServerResultCode.RESULT_PARAMETER_CID_BAD_FORMAT;
                        }
                        else if (err.rcode == 4000201008L)
                        {
                        	serverErrorCode = ShareServerResultCode.RESULT_HEADER_APPID_REQUIRED;
                        }
                        else if (err.rcode == 4000201019L)
                        {
                        	serverErrorCode = ShareServerResultCode.RESULT_PARAMETER_MODIFIED_AFTER;
                        }
                        else if (err.rcode == 4000201014L)
                        {
                        	serverErrorCode = ShareServerResultCode.RESULT_PARAMETER_REQUEST_TYPE_REQUIRED;
                        }
                        else if (err.rcode == 4000201028L)
                        {
                        	serverErrorCode = ShareServerResultCode.RESULT_MAXIMUM_REQUEST_COUNT_EXCEEDS;
                        }
                        else if (err.rcode == 4000201033L)
                        {
                        	serverErrorCode = ShareServerResultCode.RESULT_PARAMETER_CONTENT_START_INVALID;
                        }
                        else if (err.rcode == 4000201034L)
                        {
                        	serverErrorCode = ShareServerResultCode.RESULT_PARAMETER_CONTENT_COUNT_BAD_FORMAT;
                        }
                        else if (err.rcode == 4000201001L)
                        {
                        	serverErrorCode = ShareServerResultCode.HEADER_DUID_REQUIRED;
                        }
                        else if (err.rcode == 4000201002L)
                        {
                        	serverErrorCode = ShareServerResultCode.HEADER_DUID_BAD_FORMAT;
                        }
                        else if (err.rcode == 4000201029L)
                        {
                        	serverErrorCode = ShareServerResultCode.RESULT_INVALID_RECIPIENT_OR_CONTENT;
                        }
                        else if (err.rcode == 4000201030L)
                        {
                        	serverErrorCode = ShareServerResultCode.RESULT_NOT_A_SHARE_MEMBER;
                        }
                        else if (err.rcode == 4050201001L)
                        {
                        	serverErrorCode = ShareServerResultCode.RESULT_NOT_ALLOWED_OPERATION;
                        }
                        else if (err.rcode == 4000201011L)
                        {
                        	serverErrorCode = ShareServerResultCode.RESULT_PARAMETER_CONTENT_TOKEN_INVALID;
                        }
                    }
                } catch (Exception e) {
                    // A parse failure is only logged; the codes chosen so far are kept.
                    FileLog.e(e, TAG);
                }

                // Status 504 overrides the type-based internal code. For example, a 504 whose body
                // holds rcode 4000201016 ends with resultCode 11001, serverErrorCode -41 and
                // message "HTTP ERROR [504 : <body>]".
                if (statusCode == 504) {
                    internalErrorCode = ServerResultCode.RESULT_NETWORK_TIMEOUT;
                }

                // The message embeds the raw body text, which may be empty.
                serverErrorMessage = String.format("HTTP ERROR [%d : %s]",
                        statusCode,
                        jsonErrorStr);
                FileLog.e(serverErrorMessage, TAG);
            }
            // The two codes are independent: serverErrorCode comes from the body's rcode, while
            // resultCode comes from the error type or a 504 status.
            result.serverErrorCode = serverErrorCode;
            result.resultCode = internalErrorCode;
            result.serverErrorMsg = serverErrorMessage;
        }
    }    
}
