/*
 * Turns Volley callbacks for file requests into results for either a blocking RequestFuture or an
 * SsfListener, depending on which constructor ran. In future mode, onResponse and onError both
 * complete the future with an object of the class given at construction (download, upload or
 * delete), so failures arrive as result codes rather than as exceptions. In listener mode, the raw
 * response and an SsfResult are forwarded instead. onError relies on parseError to turn the Volley
 * error class, the HTTP status and the JSON error body into resultCode, serverErrorCode and
 * serverErrorMsg.
 */
package com.samsung.android.sdk.ssf.file.server;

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
import com.samsung.android.sdk.ssf.file.io.DeleteFileResponse;
import com.samsung.android.sdk.ssf.file.io.DownloadFileResponse;
import com.samsung.android.sdk.ssf.message.io.ServiceServerError;
import com.samsung.android.sdk.ssf.file.io.UploadFileResponse;
import com.samsung.android.sdk.ssf.file.util.FileLog;

public class FileResponseListener<T> extends ResponseListener<T> {
    /**
     * Log tag passed to FileLog; only the listener constructor assigns it.
     */
    protected String TAG;
    private Class<T> typeArgumentClass;
    /**
     * Status code put on every error result. parseError never replaces it, so even a 504 reply
     * reports 400 in httpStatusCode.
     */
    protected int HTTP_STATUS_CODE_ERROR = 400;

    /**
     * Future mode: typeArgumentClass decides which response type onResponse and onError build.
     */
    public FileResponseListener(RequestFuture<T> mFuture, Class<T> typeArgumentClass) {
        super(mFuture);
        this.typeArgumentClass = typeArgumentClass;
    }

    /**
     * Listener mode: typeArgumentClass stays null and results go to mSsfListener, logged under the
     * simple name of FileManager.
     */
    public FileResponseListener(SsfListener mSsfListener) {
        super(mSsfListener);
        TAG = FileManager.class.getSimpleName();
    }

    @Override
    public void onProgress(int reqWhat, int progressPercent, Object requestTag) {
        mSsfListener.onProgress(reqWhat, progressPercent, requestTag);
    }

    @Override
    public void onResponse(int reqWhat, Object response, int httpStatusCode, Object requestTag) {
        SsfResult result = new SsfResult();
        result.httpStatusCode = httpStatusCode;

        // Typed delivery needs both a future and a non-null response. Otherwise the call falls
        // through to the listener, passing the raw response and a result that carries only the
        // status code.
        if (null != mFuture && response != null) {
            if (typeArgumentClass == DownloadFileResponse.class) {
                DownloadFileResponse downloadFileResponse = new DownloadFileResponse();
                downloadFileResponse.resultCode = FileServerResultCode.RESULT_SUCCESS;
                // For downloads the response is a NetworkResponse and only its body bytes are
                // kept; the result code is set to success whatever httpStatusCode is.
                NetworkResponse netres = (NetworkResponse)response;
                downloadFileResponse.setResponse(netres.data);
                mFuture.onResponse((T) downloadFileResponse);
            } else if (typeArgumentClass == UploadFileResponse.class) {
                // Upload and delete responses already arrive as their typed objects, so only the
                // HTTP status is stamped on them before the future completes.
                UploadFileResponse uploadFileResponse = (UploadFileResponse) response;
                uploadFileResponse.httpStatusCode = httpStatusCode;
                mFuture.onResponse((T) uploadFileResponse);
            } else if (typeArgumentClass == DeleteFileResponse.class) {
                DeleteFileResponse deleteFileResponse = (DeleteFileResponse) response;
                deleteFileResponse.httpStatusCode = httpStatusCode;
                mFuture.onResponse((T) deleteFileResponse);
            }

        } else {

            mSsfListener.onResponse(reqWhat, response, result, requestTag);
        }
    }

    @Override
    public void onError(int reqWhat, VolleyError error, Object requestTag) {
        SsfResult result = new SsfResult();
        result.httpStatusCode = HTTP_STATUS_CODE_ERROR;
        // parseError fills resultCode, serverErrorCode and serverErrorMsg in place; for a null
        // error, only resultCode changes.
        parseError(error, result);

        // The future is completed through onResponse, not through an error path, using a new typed
        // object that copies the four result fields. A caller blocked on get() therefore receives
        // a normal response whose codes it must check.
        if (null != mFuture) {
            if (typeArgumentClass == UploadFileResponse.class) {
                UploadFileResponse errUploadResponse = new UploadFileResponse();
                errUploadResponse.httpStatusCode = result.httpStatusCode;
                errUploadResponse.resultCode = result.resultCode;
                errUploadResponse.serverErrorCode = result.serverErrorCode;
                errUploadResponse.serverErrorMsg = result.serverErrorMsg;
                mFuture.onResponse((T) errUploadResponse);
            } else if (typeArgumentClass == DownloadFileResponse.class) {
                DownloadFileResponse errDownloadResponse = new DownloadFileResponse();
                errDownloadResponse.httpStatusCode = result.httpStatusCode;
                errDownloadResponse.resultCode = result.resultCode;
                errDownloadResponse.serverErrorCode = result.serverErrorCode;
                errDownloadResponse.serverErrorMsg = result.serverErrorMsg;
                mFuture.onResponse((T) errDownloadResponse);
            } else if (typeArgumentClass == DeleteFileResponse.class) {
                DeleteFileResponse errDeleteResponse = new DeleteFileResponse();
                errDeleteResponse.httpStatusCode = result.httpStatusCode;
                errDeleteResponse.resultCode = result.resultCode;
                errDeleteResponse.serverErrorCode = result.serverErrorCode;
                errDeleteResponse.serverErrorMsg = result.serverErrorMsg;
                mFuture.onResponse((T) errDeleteResponse);
            }
        } else {
            // Listener mode gets a null response, and the failure is carried only in result.
            mSsfListener.onResponse(reqWhat, null, result, requestTag);
        }
    }

    /**
     * Defaults are serverErrorCode 12000, an empty message and RESULT_ERROR. The error's class
     * sets resultCode, and an HTTP reply can then override serverErrorCode through its rcode and,
     * for status 504, resultCode.
     */
    private void parseError(VolleyError error, SsfResult result) {
        int serverErrorCode = 12000;
        String serverErrorMsg = "";
        int resultCode = FileServerResultCode.RESULT_ERROR;

        if (null == error) {
            result.resultCode = resultCode;
        } else {
            // Checks run in order and the first matching class wins. NoConnectionError is a
            // subclass of Volley's NetworkError, so it must be tested first, or it would get 11000
            // instead of 11002. Error types not listed keep RESULT_ERROR.
            if (error instanceof CancelError) {
                FileLog.e("consume cancel error, this is just for release thread", TAG);
                resultCode = 10006;
            } else if (error instanceof NoConnectionError || error instanceof SocketError) {
                Throwable throwable = error.getCause();
                if (throwable != null) {
                    FileLog.e(throwable, TAG);
                }
                resultCode = 11002;
            } else if (error instanceof TimeoutError) {
                FileLog.e("Timeout Error", TAG);
                resultCode = 11001;
            } else if (error instanceof ServerError) {
                FileLog.e("Server Error", TAG);
                resultCode = 12000;
            } else if (error instanceof NetworkError) {
                FileLog.e("Network Error", TAG);
                resultCode = 11000;
            }

            // The steps below need an HTTP reply. Errors without one, such as a failed connection,
            // keep serverErrorCode 12000 and an empty message.
            NetworkResponse networkResponse = error.networkResponse;
            if (networkResponse != null) {
                int httpStatusCode = networkResponse.statusCode;
                byte[] errResBytes = networkResponse.data;
                String errRes = "";
                if (errResBytes != null) {
                    // The bytes are decoded with the platform default charset.
                    errRes = new String(errResBytes);
                }

                try {
                    Gson gson = new Gson();
                    // The body is parsed as JSON into ServiceServerError. An empty body makes Gson
                    // return null, which leaves the default code in place. Malformed JSON throws;
                    // the exception is logged below and serverErrorCode stays 12000.
                    ServiceServerError serverError = gson.fromJson(errRes, ServiceServerError.class);

                    if (serverError != null) {
                        // Each known rcode maps to one code, and two rcodes share 12001; any other
                        // rcode keeps 12000. For example, rcode 39116 gives
                        // RESULT_EXCEED_CONTENT_LENGTH_LIMIT, which is -17.
                        if (serverError.rcode == 19008 || serverError.rcode == 4000400112L) {
                            serverErrorCode = 12001;
                        } else if (serverError.rcode == 20003) {
                            serverErrorCode = FileServerResultCode.RESULT_OUT_OF_SERVER_STORAGE;
                        } else if (serverError.rcode == 39101) {
                            serverErrorCode = FileServerResultCode.RESULT_NOT_SUPPORTED_CONTENT_TYPE;
                        } else if (serverError.rcode == 39115) {
                            serverErrorCode = FileServerResultCode.RESULT_EXCEED_DAILY_UPLOAD_COUNT_LIMIT;
                        } else if (serverError.rcode == 39116) {
                            serverErrorCode = FileServerResultCode.RESULT_EXCEED_CONTENT_LENGTH_LIMIT;
                        } else if (serverError.rcode == 39119) {
                            serverErrorCode = FileServerResultCode.RESULT_EXCEED_DAILY_UPLOAD_SIZE_LIMIT;
                        } else if (serverError.rcode == 32008) {
                            serverErrorCode = FileServerResultCode.RESULT_ORS_CLOSE_CONNECTION;
                        } else if (serverError.rcode == 32002) {
                            serverErrorCode = FileServerResultCode.RESULT_ORS_FILE_NOT_EXISTS;
                        } else if (serverError.rcode == 39506) {
                            serverErrorCode = FileServerResultCode.RESULT_EXCEED_UPLOAD_COUNT_LIMIT_PER_MEDIA;
                        } else if (serverError.rcode == 39117) {
                            serverErrorCode = FileServerResultCode.RESULT_EXCEED_DOWNLOAD_COUNT;
                        } else if (serverError.rcode == 39120) {
                            serverErrorCode = FileServerResultCode.RESULT_EXCEED_DOWNLOAD_COUNT_AT_SAME_TIME;
                        } else if (serverError.rcode == 39047) {
                            serverErrorCode = FileServerResultCode.RESULT_AUTH_CODE_INVALID_VALUE;
                        } else if (serverError.rcode == 32006) {
                            serverErrorCode = FileServerResultCode.RESULT_RESOURCE_DOESNOT_EXIST;
                        } else if (serverError.rcode == 9900000) {
                            serverErrorCode = FileServerResultCode.RESULT_OUT_OF_DAILY_SERVER_UPLOAD_SIZE_LIMIT;
                        } else if (serverError.rcode == 39045) {
                            serverErrorCode = FileServerResultCode.RESULT_PUBLIC_TOKEN_INVALID_VALUE;
                        }
                    }
                } catch (Exception e) {
                    FileLog.e(e, TAG);
                }

                // A 504 replaces the class-based resultCode with 11001, the value TimeoutError
                // gets, even when the error was a ServerError.
                if (httpStatusCode == 504) {
                    resultCode = 11001;
                }

                // For example, status 503 with body {"rcode":39116} gives HTTP ERROR [503 :
                // {"rcode":39116}].
                serverErrorMsg = String.format("HTTP ERROR [%d : %s]", httpStatusCode, errRes);
                FileLog.e(serverErrorMsg, TAG);
            }
            // These assignments run only for a non-null error.
            result.serverErrorCode = serverErrorCode;
            result.resultCode = resultCode;
            result.serverErrorMsg = serverErrorMsg;
        }
    }
}
