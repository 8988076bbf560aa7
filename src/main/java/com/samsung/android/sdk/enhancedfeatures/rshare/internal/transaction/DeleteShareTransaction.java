/*
 * Deletes one shared content item through SSF and reports the outcome to a ShareListener. start()
 * sends ShareManager.deleteSharedContentsInfo with TOKEN_DELETE_SHARE_SSF, and the reply arrives
 * in mSsflistener. A status of 200 for that token posts a ShareResponse to onSuccess. Any other
 * status is mapped to an error code and passed to stop(), which uses mStopped so the listener gets
 * at most one error. Listener calls are handed to CommonApplication.post rather than made directly
 * from the response callback.
 */
package com.samsung.android.sdk.enhancedfeatures.rshare.internal.transaction;

import android.content.Context;

import com.samsung.android.sdk.enhancedfeatures.internal.common.CommonApplication;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.EnhancedShareErrorCodes;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.listener.ShareListener;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.request.GcmType;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.response.EnhancedShareErrorResponse;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.response.ShareResponse;
import com.samsung.android.sdk.enhancedfeatures.rshare.internal.util.RLog;
import com.samsung.android.sdk.enhancedfeatures.rshare.internal.util.Utils;
import com.samsung.android.sdk.ssf.SsfListener;
import com.samsung.android.sdk.ssf.SsfResult;
import com.samsung.android.sdk.ssf.common.ConnectTimeout;
import com.samsung.android.sdk.ssf.share.ShareManager;

import java.net.HttpURLConnection;

public class DeleteShareTransaction extends Transaction {
    
    /**
     * Request token sent by start() and matched in onResponse; it is also the only value token2str
     * names.
     */
    private static final int TOKEN_DELETE_SHARE_SSF = 102;
    
    private static final String TAG = RemoveShareTranasction.class.getSimpleName();
    
    /**
     * Set by the first stop() call and never cleared, so later errors are ignored; it also
     * silences the no-connection error once an error has been reported.
     */
    private boolean mStopped = false;

    /**
     * Timeout settings passed with the delete request.
     */
    private ConnectTimeout mConnectionTimeout = new ConnectTimeout(30000, 2, 2);

    /**
     * Taken from GcmType.toString() in the constructor and sent with the delete request.
     */
    private String mGcmPriority;

    /**
     * Used only to tag the error response built in stop().
     */
    private String mContentToken;

    private ShareListener removeListener;
    
    /**
     * Handles errors for any token, but acts on success only for TOKEN_DELETE_SHARE_SSF.
     */
    private SsfListener mSsflistener = new SsfListener() {

        @Override
        public void onProgress(int what, int progress, Object id) {
        	RLog.i("RemoveShare _ onProgress", TAG);
        }

        @Override
        public void onResponse(int what, Object result, SsfResult ssfResult,
                Object id) {
        	
        	// The error code comes first from resultCode and then, in the last branch, from
        	// serverErrorCode, which can override it.
        	if (ssfResult.httpStatusCode != HttpURLConnection.HTTP_OK) { // if there is an http error

				RLog.i("Http status code = " + ssfResult.httpStatusCode, TAG);
				int status = -1;
				if (ssfResult.resultCode == 0) {
					status = 401;
					int rs = EnhancedShareErrorCodes.RESULT_ERROR;
					String detail = "Error but VolleyError is null";
					stop(status, rs, detail);
				} else if (ssfResult.resultCode == 10006) {
					// Result code 10006 is only logged: stop() is not called, so the listener
					// hears nothing for this reply.
					RLog.e("consume cancel error, this is just for release thread", TAG);
				} else if (ssfResult.resultCode == 11001) {

					// Result code 11001 becomes RESULT_NETWORK_TIMEOUT.
					status = 401;
					int rs = EnhancedShareErrorCodes.RESULT_NETWORK_TIMEOUT;
					String detail = "Network timeout occurs.";
					stop(status, rs, detail);
				} else if (ssfResult.resultCode == 11002) {// No network connection
					// No-connection after an earlier stop is only logged, because stop() would
					// return early anyway.
					if (mStopped) {
						RLog.i("NoConnectionError but it has already been paused", TAG);
					} else {
						Throwable throwable = new Throwable(ssfResult.serverErrorMsg);
						RLog.e(throwable, TAG);
						status = 401;
						int rs = EnhancedShareErrorCodes.RESULT_NO_NETWORK_CONNECTION;
						String detail = "No network connection";
						stop(status, rs, detail);
					}
				} else {
					status = 401;
					int rs = EnhancedShareErrorCodes.RESULT_ERROR;

					if (ssfResult.resultCode == 12000) {
						rs = EnhancedShareErrorCodes.RESULT_SERVER_ERROR;
					} else if (ssfResult.resultCode == 11000) {
						rs = EnhancedShareErrorCodes.RESULT_NETWORK_ERROR;
					}
					
					// A server code checked here replaces any code set above. For example,
					// resultCode 12000 with serverErrorCode -5 yields result -5, not
					// RESULT_SERVER_ERROR. 12001 gives RESULT_BAD_ACCESS_TOKEN, and other positive
					// server codes keep the resultCode mapping.
					if (ssfResult.serverErrorCode == 12001) {
						rs = EnhancedShareErrorCodes.RESULT_BAD_ACCESS_TOKEN;
					} else if (ssfResult.serverErrorCode < 0) {
						rs = (int) ssfResult.serverErrorCode;
					}
					String detail = ssfResult.serverErrorMsg;
					RLog.e("HTTP ERROR" + "[" + ssfResult.httpStatusCode + " : " + ssfResult.serverErrorMsg + "]", TAG);
					stop(status, rs, detail);
				}

			} else { // success
                switch (what) {
                    case TOKEN_DELETE_SHARE_SSF:
                    	
                    	  // The success response is built from mMediaToken, the base-class field,
                    	  // not from mContentToken.
                    	  CommonApplication.post(new Runnable() {
                              @Override
                              public void run() {
                                    ShareResponse resp = new ShareResponse();
                                    resp.initDeleteShareResponse(mMediaToken);
                                 
                                    // A null listener makes success a no-op, but the runnable is
                                    // still posted.
                                    if (removeListener != null) {
                                        removeListener.onSuccess(resp);
                                    }
                                  
                              }
                          });
                    	
                        break;
                    default:
                        break;
                }
            }

        }

        

    };
    
    /**
     * contentToken goes both to the base Transaction and into mContentToken. prority must not be
     * null, because toString() is called on it.
     */
    public DeleteShareTransaction(Context context, String contentToken,
            GcmType prority, String shareAppid,  String shareCid, ShareListener listener) {
        super(context, contentToken);
        mShareAppid = shareAppid;
        mShareCid = shareCid;
        mContentToken = contentToken;
        mGcmPriority = prority.toString();
        removeListener = listener;
    }

    private void stop(int status, final int result, final String detail) {
        // Only the first error gets through; each later call just logs and returns.
        if (mStopped) {
        	RLog.i("Already stopped mid="+ mMediaId, TAG);
            return;
        }
        mStopped = true; 
               
        // mStopped is set even without a listener, so later errors stay suppressed. The error body
        // comes from Utils.getError inside the posted runnable.
        if(removeListener != null) {
            CommonApplication.post(new Runnable() {
                @Override
                public void run() {
                    EnhancedShareErrorResponse errorResp = Utils.getError(result, detail);
                    errorResp.setContentToken(mContentToken);
                    removeListener.onError(errorResp);
                }
            });
            
        }
        
        
    }
    @Override
    public void start() {
        // The reply for this request, success or failure, arrives in mSsflistener.
        ShareManager.deleteSharedContentsInfo(CommonApplication.getSsfClient(null), 
                TOKEN_DELETE_SHARE_SSF, mMediaToken, mSsflistener, true, mGcmPriority, mConnectionTimeout);
    }
    
    /**
     * Turns a request token into a name for logs. For example, 102 gives "TOKEN_DELETE_SHARE_SSF",
     * and 7 gives "TOKEN_UNKNOWN (7)".
     */
    public String token2str(int token){
        String tokenName;
        switch (token) {
            case TOKEN_DELETE_SHARE_SSF:
                tokenName = "TOKEN_DELETE_SHARE_SSF";
            	break;
                
            default:
                tokenName = "TOKEN_UNKNOWN (" + token + ")";
             	break;
        }
        return tokenName;
    }
}
