/*
 * Fetches the ORS policy from the server and hands its allowed extensions to a CloudListener.
 * start() either calls FileManager.getOrsPolicy directly or, when a folder token is already held,
 * first reads the group's folder_token and ors_region_url through QueryHandler. QueryHandler's
 * onQueryComplete then sends the region-specific getOrsPolicy call. Both paths report to
 * mSsfListener, which turns a non-200 result into an error through stop() and a successful
 * TOKEN_GET_POLICY result into a CloudResponse. Every listener callback, success or error, is
 * delivered through CommonApplication.post.
 */
package com.samsung.android.sdk.enhancedfeatures.rshare.internal.transaction;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.os.Message;

import com.samsung.android.sdk.enhancedfeatures.internal.common.CommonApplication;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.EnhancedShareErrorCodes;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.listener.CloudListener;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.response.CloudResponse;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.response.EnhancedShareErrorResponse;
import com.samsung.android.sdk.enhancedfeatures.rshare.internal.RShare;
import com.samsung.android.sdk.enhancedfeatures.rshare.internal.db.RQueryHandler;
import com.samsung.android.sdk.enhancedfeatures.rshare.internal.util.Pref;
import com.samsung.android.sdk.enhancedfeatures.rshare.internal.util.RLog;
import com.samsung.android.sdk.enhancedfeatures.rshare.internal.util.Utils;
import com.samsung.android.sdk.ssf.SsfListener;
import com.samsung.android.sdk.ssf.SsfResult;
import com.samsung.android.sdk.ssf.common.ConnectTimeout;
import com.samsung.android.sdk.ssf.file.io.GetOrsPolicyResponse;

public class GetORSPolicyTransaction extends Transaction {

    private static final String            TAG                     = GetORSPolicyTransaction.class.getSimpleName();
    /**
     * Action ids passed to both the query handler and the SSF request; onQueryComplete and
     * onResponse switch on them, and token2str turns them into log labels.
     */
    private static final int               TOKEN_GET_POLICY        = 101;
    private static final int               TOKEN_GET_FOLDER_TOKEN  = 102;
    /**
     * Columns read from the group row; onQueryComplete looks both up by name, so the projection
     * must keep these exact names.
     */
    private static final String[] GROUP_PROJECTION = { "folder_token", "ors_region_url" };
    private              QueryHandler      mQueryHandler           = null;
    private              CloudListener     mGetPolicyListener      = null;
    /**
     * Set only from the first row of the group query; start() chooses its path on whether this is
     * still null.
     */
    private              String            mFolderToken            = null;
    private              String 		   mGroupId;
    private              String            mOrsRegionUrl           = null;
    private Pref                           mPref                   = Pref.getInstance();
    /**
     * Checked when a no-connection result arrives, so that the error is only logged instead of
     * reported.
     */
    private boolean                        mStopped                = false;
    private ConnectTimeout                 mConnectionTimeout      = new ConnectTimeout(30000, 2, 2);

    /**
     * Runs the group lookup asynchronously and carries the transaction on to the network request
     * when the row comes back.
     */
    private class QueryHandler extends RQueryHandler {

        public QueryHandler(ContentResolver cr) {
            super(cr);
        }

        public QueryHandler(ContentResolver contentResolver, Looper mainLooper) {
            super(contentResolver, mainLooper);
        }

        @Override
        public void handleMessage(Message msg) {
            // Lets the base class dispatch the message first, then logs which token it carried;
            // unknown tokens log a blank label.
            super.handleMessage(msg);
            StringBuilder sb = new StringBuilder();
            sb.append("QueryHandler ");
            sb.append(token2str(msg.what));
            RLog.i(sb.toString(), TAG);
        }

        /**
         * Handles only TOKEN_GET_FOLDER_TOKEN and reads just the first row. If both columns are
         * non-null, the region-aware policy request goes out. A null in either column ends with
         * RESULT_FOLDER_TOKEN_INVALID, and a null or empty cursor ends with
         * RESULT_GROUP_ID_INVALID.
         */
        protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
            StringBuilder sb = new StringBuilder();
            sb.append("###onQueryComplete ");
            sb.append(GetORSPolicyTransaction.this.token2str(token));
            RLog.i(sb.toString(), GetORSPolicyTransaction.TAG);
            switch (token) {
                case TOKEN_GET_FOLDER_TOKEN:
                    if ((cursor != null) && (cursor.getCount() > 0)) {
                        cursor.moveToFirst();
                        mFolderToken = cursor.getString(cursor.getColumnIndexOrThrow("folder_token"));
                        mOrsRegionUrl = cursor.getString(cursor.getColumnIndexOrThrow("ors_region_url"));
                        if ((mFolderToken != null) && (mOrsRegionUrl != null)) {
                            com.samsung.android.sdk.ssf.file.FileManager.getOrsPolicy(
                                    CommonApplication.getSsfClient(null), TOKEN_GET_POLICY, mSsfListener,
                                    mFolderToken, mGroupId, mOrsRegionUrl, mConnectionTimeout);
                        } else {
                            StringBuilder sb2 = new StringBuilder();
                            sb2.append("Folder Token is null for the group ID ");
                            sb2.append(mGroupId);
                            RLog.e(sb2.toString(), TAG);
                            stopByError(Integer.valueOf(EnhancedShareErrorCodes.RESULT_FOLDER_TOKEN_INVALID), "folder token is null in DB");
                        }
                        break;
                    } else {
                        StringBuilder sb3 = new StringBuilder();
                        sb3.append("Cursor is null for groupID ");
                        sb3.append(mGroupId);
                        RLog.e(sb3.toString(), TAG);
                        stopByError(Integer.valueOf(EnhancedShareErrorCodes.RESULT_GROUP_ID_INVALID), "GroupId is null in DB");
                    }
                    //else fall through
                default:
                    break;
            }

            // Runs after the switch on every path, the error ones included, because nothing else
            // here closes the cursor.
            if (cursor != null) {
                if (!cursor.isClosed()) {
                    cursor.close();
                }
            }
        }
    }

    private SsfListener mSsfListener = new SsfListener() {

        @Override
        public void onProgress(int actionId, int progress, Object userData) {
        }

        @Override
        public void onResponse(int actionId, Object response, SsfResult result, Object userData) {

            // Any status other than 200 takes the error path and returns before the actionId
            // switch, so a failed request never reaches the success callback.
            if (result.httpStatusCode != 200) {
                StringBuilder sb = new StringBuilder();
                sb.append("Http status code = ");
                sb.append(result.httpStatusCode);
                RLog.i(sb.toString(), TAG);

                // Fallback code, kept when neither the result code nor the server error code picks
                // a more specific one.
                int status = EnhancedShareErrorCodes.RESULT_ERROR;

                // A zero result code with a non-200 status carries no further detail, so it is
                // reported as a generic error.
                if (result.resultCode == 0) {
                    stopByError(EnhancedShareErrorCodes.RESULT_ERROR, "Error but VolleyError is null");
                    return;
                }

                // Result code 10006 is dropped after logging, so the listener gets no callback for
                // it.
                if (result.resultCode == 10006) {
                    RLog.e("consume cancel error, this is just for release thread", TAG);
                    return;
                }

                if (result.resultCode == 11001) {
                    status = EnhancedShareErrorCodes.RESULT_NETWORK_TIMEOUT;
                    stopByError(status, "Network timeout occurs.");
                } else if (result.resultCode == 11002) { // NoConnectionError
                    // If mStopped is set, the lost connection is only logged. Otherwise the
                    // listener gets RESULT_NO_NETWORK_CONNECTION, with 300 as the status in the
                    // summary.
                    if (mStopped) {
                        StringBuilder sb2 = new StringBuilder();
                        sb2.append("NoConnectionError but it has already been paused");
                        RLog.i(sb2.toString(), TAG);
                    } else {
                        Throwable ex = new Throwable(result.serverErrorMsg);
                        RLog.e(ex, TAG);
                        status = EnhancedShareErrorCodes.RESULT_NO_NETWORK_CONNECTION;
                        stop(300, status, "No network connection");
                    }
                } else {
                    // Server error code 12001 maps to RESULT_BAD_ACCESS_TOKEN, and any negative
                    // server code is passed through unchanged: -3 is reported as -3. Any other
                    // positive code leaves RESULT_ERROR, and the summary status here is always
                    // 401.
                    if (result.serverErrorCode == 12001) {
                        status = EnhancedShareErrorCodes.RESULT_BAD_ACCESS_TOKEN;
                    } else if (result.serverErrorCode < 0) {
                        status = (int) result.serverErrorCode;
                    }
                    stop(401, status, result.serverErrorMsg);
                }
                return;
            }

            switch (actionId) {

                case GetORSPolicyTransaction.TOKEN_GET_POLICY:
                    // A null response ends the call without notifying the listener; only
                    // allowedExtensions is copied into the CloudResponse.
                    final GetOrsPolicyResponse res = (GetOrsPolicyResponse) response;
                    if (res != null) {
                        CommonApplication.post(new Runnable() {

                            @Override
                            public void run() {
                                CloudResponse orsPolicyResponse = new CloudResponse();
                                orsPolicyResponse.setAllowedExtensions(res.allowedExtensions);
                                // The listener field is read when the posted runnable runs, not
                                // when the response arrives, so the null check sits inside run().
                                if (mGetPolicyListener != null) {
                                    mGetPolicyListener.onSuccess(orsPolicyResponse);
                                }
                            }

                        });
                    }
                    break;
                default:
                    return;
            }
        }
    };

    /**
     * Keeps the share CID and app id in the base-class fields and builds the query handler with
     * the application's main looper for the group lookup.
     */
    public GetORSPolicyTransaction(Context context, String mShareCID, String mShareAPPID, CloudListener mListener) {
        super(context);
        this.mShareCid = mShareCID;
        this.mShareAppid = mShareAPPID;
        this.mGetPolicyListener = mListener;
        this.mQueryHandler = new QueryHandler(context.getContentResolver(), CommonApplication.getContext().getMainLooper());

    }

    /**
     * Maps an action id to a log label and returns an empty string for any id not listed.
     */
    public String token2str(int token) {
        String ss = "";
        switch (token) {
            case TOKEN_GET_POLICY:
                ss = "TOKEN_GET_FOLDER_INFO";
                break;
            case TOKEN_GET_FOLDER_TOKEN:
                ss = "TOKEN_GET_FOLDER_TOKEN";
                break;
        }
        return ss;
    }

    /**
     * Reports an error with the fixed status 401. In stop(), the status only feeds the summary
     * text, while result becomes the error code.
     */
    private void stopByError(Integer result, String msg) {
        stop(401, result.intValue(), msg);
    }

    @Override
    public void start() {
        // With no folder token held, the policy is requested without group id or region URL.
        // Otherwise the group row is read first, and onQueryComplete sends the region-specific
        // request.
        if (mFolderToken == null) {
            com.samsung.android.sdk.ssf.file.FileManager.getOrsPolicy(CommonApplication.getSsfClient(null),
                    TOKEN_GET_POLICY, mSsfListener, mConnectionTimeout);
        } else {
            // Builds the group URI as GroupInfo.CONTENT_URI/group_id/<mGroupId>; the group id is
            // also passed as the query cookie.
            Uri groupUri = Uri.withAppendedPath(RShare.GroupInfo.CONTENT_URI, "group_id");
            Uri folderTokenUri = Uri.withAppendedPath(groupUri, mGroupId);
            mQueryHandler.startQuery(TOKEN_GET_FOLDER_TOKEN, mGroupId, folderTokenUri, GROUP_PROJECTION, null, null, null);
        }

    }

    @Override
    public void cancel(int st) {
        RLog.i("GetPolicyTransaction Cancel ", TAG);

    }

    @Override
    public void pause(int st) {
        RLog.i("GetPolicyTransaction paused ", TAG);
    }

    private void stop(int status, int result, String msg) {
        // For example, stop(300, RESULT_NO_NETWORK_CONNECTION, msg) gives "Fail to show ORS
        // policy, st=300 r=" followed by that code. Utils.getError combines result, msg and this
        // summary into the response passed to onError. Nothing here prevents a second call from
        // posting a second onError.
        String summary = String.format("Fail to show ORS policy, st=%d r=%d ", status, result);
        final EnhancedShareErrorResponse error = Utils.getError(result, msg, summary);
        if (mGetPolicyListener != null) {
            CommonApplication.post(new Runnable() {

                @Override
                public void run() {
                    mGetPolicyListener.onError(error);
                }

            });
        }
        // The summary is logged twice: once tagged with Pref.getOrcaDuid() and once with the class
        // tag.
        RLog.i(summary, mPref.getOrcaDuid());
        RLog.i(summary, TAG);
    }
}
