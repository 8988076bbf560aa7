/*
 * Downloads the file behind a public share token in two SSF requests and saves it in the
 * configured download folder. start() asks FileManager for the file info. mSsfListenerGetFileInfo
 * takes the file name from the returned path, reports onDownloadStarted, and then requests the
 * content, whose reply reaches mSsfListener. On status 200 that listener writes the body to a
 * timestamp-prefixed file and posts onFileDownloaded and then onDownloadCompleted. Errors go
 * through stop(int, String), which cancels queued requests tagged mTag and posts onError. Both
 * requests share mTag and mConnectionTimeout.
 */
package com.samsung.android.sdk.enhancedfeatures.rshare.internal.transaction;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.RequestQueue;
import com.samsung.android.sdk.enhancedfeatures.internal.common.CommonApplication;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.EnhancedShareErrorCodes;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.listener.DownloadContentsListener;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.response.DownloadContentsResponse;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.response.EnhancedShareErrorResponse;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.response.ShareResponse;
import com.samsung.android.sdk.enhancedfeatures.rshare.internal.RSetting;
import com.samsung.android.sdk.enhancedfeatures.rshare.internal.util.RLog;
import com.samsung.android.sdk.ssf.SsfListener;
import com.samsung.android.sdk.ssf.SsfResult;
import com.samsung.android.sdk.ssf.common.ConnectTimeout;
import com.samsung.android.sdk.ssf.common.model.RequestManager;
import com.samsung.android.sdk.ssf.file.FileManager;
import com.samsung.android.sdk.ssf.file.io.FileInfomationResponse;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;

/**
 * Responsible to communicate with SSF for download Public TOken based File.
 */

public class DownloadFileByPublicTokenTransaction extends Transaction {

    private static final String TAG = DownloadFileByPublicTokenTransaction.class.getSimpleName(); 
    
    /**
     * Tokens 100 and 101 label the content download and its progress; 102 and 103 label the
     * file-info request and its progress. Each listener switches on the first of its pair.
     */
    private static final int TOKEN_DOWNLOAD_CONTENT = 100;
    
    private static final int TOKEN_DOWNLOAD_PROGRESS = 101;
    
    private static final int TOKEN_GET_FILE_INFO = 102;
    
    private static final int TOKEN_GET_FILE_INFO_PROGRESS = 103;
    
    /**
     * Read only in the no-connection branch, and both outcomes of that branch end in stop().
     */
    private boolean mStopped = false;
    
    /**
     * One timeout setting shared by the file-info and download requests.
     */
    private ConnectTimeout mConnectionTimeout = new ConnectTimeout(30000, 2, 2);
    
    private DownloadContentsListener mDownloadContentsListener;
    
    /**
     * Last path segment from the file-info reply; it becomes the suffix of the saved file's name.
     */
    private String mFileName;
    
    private String mPath;
        
    private String mPublicToken;

    private String mAuthCode;
    
    /**
     * Tag attached to both requests, which lets stop() cancel them together in the Volley queue.
     */
    private Object mTag;

    /**
     * Creates a download of the file behind the given public token.
     */

    public DownloadFileByPublicTokenTransaction(Context context, String publicToken, String authCode,
            DownloadContentsListener listner) {
        // Only the context goes to the base class; the token is kept in this class's own fields.
        super(context);
        mDownloadContentsListener = listner;
        mPublicToken = publicToken;
        mAuthCode = authCode;

        try {
            // The prefixed token parses as a Long only if it is all digits and fits a long. For
            // example, token "abc" throws, and the tag falls back to the plain string "abc".
            mTag = Long.valueOf("700452" + mPublicToken);
        } catch (NumberFormatException ne) {
            RLog.e("number format exception, set tag without prefix" + ne, TAG);
            mTag = mPublicToken;
        }

    }

    @Override
    public void start() {
        // First step: the file-info reply goes to mSsfListenerGetFileInfo, which starts the second
        // step.
        FileManager.getFileInfoUsingPublicToken(CommonApplication.getSsfClient(null), 
                TOKEN_GET_FILE_INFO, TOKEN_GET_FILE_INFO_PROGRESS, mTag, mSsfListenerGetFileInfo, mPublicToken, mAuthCode, mConnectionTimeout);

    }
    
    @Override
    public void pause(final int result) {
        RLog.i("Download paused ", TAG);
    }
    
    @Override
    protected void stop() {
        RLog.i("Download stopped ", TAG);
    }
    
    @Override
    public void cancel(final int result) {
        RLog.i("Download cancelled ", TAG);
    }
    
    /**
     * Has no stopped guard, so each call cancels every request tagged mTag in RequestManager's
     * queue and posts an error with share id -1.
     */
    private void stop(final int result ,final String detail) {
        
        RequestQueue rQueue = RequestManager.getRequestQueue();
        rQueue.cancelAll(mTag);
        
        if (mDownloadContentsListener != null) {
            CommonApplication.post(new Runnable() {
                @Override
                public void run() {
                    
                    EnhancedShareErrorResponse errorResp = new EnhancedShareErrorResponse(
                            result, detail, null);
                    errorResp.setShareId(-1);
                    mDownloadContentsListener.onError(errorResp);
                
                }
            });
        }
 
    }
    
    private SsfListener mSsfListener = new SsfListener() {
        
        @Override
        public void onResponse(int what, Object result, SsfResult ssfResult, Object id) {

            // Every error branch below ends in stop(). Codes 0, 10006 and 11001 all report
            // RESULT_ERROR and differ only in the detail text.
            if (ssfResult.httpStatusCode != HttpURLConnection.HTTP_OK) { // if there is an http error
                RLog.i("Http status code = " + ssfResult.httpStatusCode, TAG);

                int status = EnhancedShareErrorCodes.RESULT_ERROR;
                if (ssfResult.resultCode == 0) { // error but VolleyError is null

                    String detail = "Error but VolleyError is null";
                    RLog.e(detail, TAG);

                    int rs = status;
                    stop(rs, detail);

                } else if (ssfResult.resultCode == 10006) {// consume cancel error, this is just for release thread
                    String detail = "consume cancel error, this is just for release thread";
                    RLog.e(detail, TAG);

                    int rs = status;
                    stop(rs, detail);

                } else if (ssfResult.resultCode == 11001) { // Network timeout occurs.

                    String detail = "Network timeout occurs.";
                    RLog.e(detail, TAG);

                    int rs = status;
                    stop(rs, detail);

                } else if (ssfResult.resultCode == 11002) { // No network connection
                    // Either way this is reported: RESULT_ERROR if mStopped is set, otherwise
                    // RESULT_NO_NETWORK_CONNECTION.
                    if (mStopped) {

                        String detail = "NoConnectionError but it has already been paused";
                        RLog.i(detail, TAG);
                        int rs = status;
                        stop(rs, detail);

                    } else {
                        Throwable throwable = new Throwable(ssfResult.serverErrorMsg);
                        RLog.e(throwable, TAG);
                        status = EnhancedShareErrorCodes.RESULT_NO_NETWORK_CONNECTION;
                        int rs = status;
                        String detail = "No network connection";
                        stop(rs, detail);
                    }
                } else {
                    status = EnhancedShareErrorCodes.RESULT_ERROR;

                    // Unlike the delete flow, result codes 12000 and 11000 use fixed details here,
                    // and serverErrorCode is not consulted for them.
                    if (ssfResult.resultCode == 12000) {
                        status = EnhancedShareErrorCodes.RESULT_SERVER_ERROR;
                        int rs = status;
                        String detail = "Server error";
                        stop(rs, detail);

                    } else if (ssfResult.resultCode == 11000) {
                        status = EnhancedShareErrorCodes.RESULT_NETWORK_ERROR;
                        int rs = status;
                        String detail = "Network error";
                        stop(rs, detail);

                    } else {

                        // Reached only for other result codes. For example, serverErrorCode -3
                        // reports -3, 12001 reports RESULT_BAD_ACCESS_TOKEN, and any other
                        // positive code stays RESULT_ERROR.
                        if (ssfResult.serverErrorCode == 12001) {
                            status = EnhancedShareErrorCodes.RESULT_BAD_ACCESS_TOKEN;
                        } else if (ssfResult.serverErrorCode < 0) {
                            status = (int) ssfResult.serverErrorCode;
                        }
                        int rs = status;
                        String detail = ssfResult.serverErrorMsg;
                        RLog.e("HTTP ERROR" + "[" + ssfResult.httpStatusCode + " : " + ssfResult.serverErrorMsg
                                + "]", TAG);
                        stop(rs, detail);
                    }

                }

            } else { // success
                switch (what) {

                    // For this token the result is the Volley NetworkResponse. The whole body is
                    // in memory and is written in one call.
                    case TOKEN_DOWNLOAD_CONTENT:

                        // For this token, result is the Volley NetworkResponse; the whole body is
                        // held in memory and written in one call.
                        NetworkResponse networkresponse = (NetworkResponse) result;
                        final byte[] response = networkresponse.data;

                        // The millisecond prefix separates repeat downloads of the same file. For
                        // example, 1234 and "a.jpg" give "1234a.jpg".
                        String fileName = System.currentTimeMillis() + mFileName;

                        // The folder path is read from the global RSetting key
                        // "setting_download_folder".
                        String downloadPath = RSetting.Global.getString(null,
                                "setting_download_folder");

                        final File targetDir = new File(downloadPath);

                        RLog.i(" the file name is " + mFileName, TAG);

                        FileOutputStream fileoutput = null;
                        final File f = new File(targetDir, fileName);
                        try {
                            fileoutput = new FileOutputStream(f);
                            fileoutput.write(response);
                        } catch (SecurityException s) {

                            // A permission failure is reported to the listener directly, not
                            // posted and not through stop(), so no tagged request is cancelled.
                            RLog.e("security permission exception ", TAG);
                            RLog.e(" Permission exception", TAG);
                            if (mDownloadContentsListener != null) {

                                EnhancedShareErrorResponse errorResp = new EnhancedShareErrorResponse(
                                        EnhancedShareErrorCodes.RESULT_PERMISSION_ERROR, "Permission error", "Permission error");
                                errorResp.setShareId(-1);
                                mDownloadContentsListener.onError(errorResp);
                            }
                            // A break inside a catch still runs the finally block, then leaves the
                            // switch, so no success callback follows.
                            break;

                        } catch (FileNotFoundException e) {

                            RLog.e("not able to create file ", TAG);
                            e.printStackTrace();
                            // A failure to create the file and a failure to write it both report
                            // RESULT_FILE_IO_ERROR, with different details.
                            stop(EnhancedShareErrorCodes.RESULT_FILE_IO_ERROR, "not able to create file");
                            break;
                        }

                        catch (IOException e) {

                            RLog.e("not able to write to file ", TAG);

                            e.printStackTrace();
                            stop(EnhancedShareErrorCodes.RESULT_FILE_IO_ERROR, "not able to write to file");
                            break;

                        } finally {
                            // The stream is closed on every path, including the breaks above. A
                            // close failure is only logged, and success is still reported
                            // afterwards.
                            if (fileoutput != null) {
                                try {
                                    fileoutput.close();
                                } catch (IOException e) {
                                    RLog.e("not able to write to file ", TAG);
                                    e.printStackTrace();
                                }
                            }
                        }
                        // Reached only after the write succeeded.
                        RLog.i("File saved successfully " + f.getAbsolutePath(), TAG);
                        if (mDownloadContentsListener != null) {
                            final DownloadContentsResponse downloadResp = new DownloadContentsResponse();
                            CommonApplication.post(new Runnable() {

                                @Override
                                public void run() {
                                    ShareResponse resp = new ShareResponse();
                                    // The listener gets the public token and the saved file's
                                    // absolute path, and onFileDownloaded runs before
                                    // onDownloadCompleted.
                                    resp.initFileDownloadedResponse(mPublicToken, f
                                            .getAbsolutePath());
                                    mDownloadContentsListener.onFileDownloaded(resp);
                                    mDownloadContentsListener.onDownloadCompleted(downloadResp);

                                }
                            });

                        }

                        break;

                    default:
                        break;
                }
            }

        }

        @Override
        public void onProgress(int what, int progress, Object id) {
            // Progress updates are only logged; the listener gets no progress callback.
            RLog.i("Download progress ", TAG);
        }
    };
    
    
 private SsfListener mSsfListenerGetFileInfo = new SsfListener() {

        @Override
        public void onResponse(int what, Object result, SsfResult ssfResult, Object id) {

            // This listener never checks httpStatusCode: a non-null FileInfomationResponse is
            // taken as success, and a null one as an authentication failure.
            switch (what) {

                case TOKEN_GET_FILE_INFO:

                    FileInfomationResponse fResp = (FileInfomationResponse)result;
                    
                    if (fResp != null) {
                        mPath = fResp.getPath();
                        // For example, "/a/b/photo.jpg" gives "photo.jpg". A path without "/" is
                        // used whole, because lastIndexOf returns -1 and the substring starts at
                        // 0.
                        mFileName = mPath.substring(mPath.lastIndexOf("/") + 1);
                        ShareResponse resp = new ShareResponse();
                        resp.initDownloadStartedResponse(-1L,-1L);
                        // Called directly on the response callback, not posted, and without a null
                        // check on the listener.
                        mDownloadContentsListener.onDownloadStarted(resp);
                        // Second step: fetches the content with the same tag and timeout, and the
                        // reply goes to mSsfListener.
                        FileManager.downloadFileUsingPublicToken(CommonApplication.getSsfClient(null), 
                                TOKEN_DOWNLOAD_CONTENT, TOKEN_DOWNLOAD_PROGRESS, mTag, 0, 0, 
                                mSsfListener, mPublicToken, mAuthCode, null, null, null, mConnectionTimeout);
                    } else {
                        
                        // A missing file-info result is reported as RESULT_AUTH_ERROR, straight to
                        // the listener, without cancelling requests.
                        EnhancedShareErrorResponse errorResp = new EnhancedShareErrorResponse(
                                EnhancedShareErrorCodes.RESULT_AUTH_ERROR, "authentication failed", "unable to authenticate user");
                            errorResp.setShareId(-1);
                            mDownloadContentsListener.onError(errorResp);
                    }
                    
                    
                    break;

                default:
                    break;
            }

        }

        // File-info progress is ignored.
        @Override
        public void onProgress(int what, int progress, Object id) {
            
        }
    };
}
