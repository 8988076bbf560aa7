/*
 * Fetches fresh public download tokens for a list of file paths in a group's cloud folder and
 * returns them to a CloudListener as one CloudResponse, with one child per file. The constructor
 * copies the group id and path list into a request body. start() reads the group's folder token
 * and region URL from the local GroupInfo table, sends the body through FileManager with the
 * folder token as access token, and the shared SsfListener either builds the children or maps the
 * failure to an error code. Both success and error callbacks are posted through CommonApplication.
 */
package com.samsung.android.sdk.enhancedfeatures.rshare.internal.transaction;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.samsung.android.sdk.enhancedfeatures.internal.common.CommonApplication;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.EnhancedShareErrorCodes;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.listener.CloudListener;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.request.CloudContentsInfoRequest;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.response.CloudResponse;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.response.EnhancedShareErrorResponse;
import com.samsung.android.sdk.enhancedfeatures.rshare.internal.RShare;
import com.samsung.android.sdk.enhancedfeatures.rshare.internal.RShareApplication;
import com.samsung.android.sdk.enhancedfeatures.rshare.internal.util.Pref;
import com.samsung.android.sdk.enhancedfeatures.rshare.internal.util.RLog;
import com.samsung.android.sdk.enhancedfeatures.rshare.internal.util.Utils;
import com.samsung.android.sdk.ssf.SsfListener;
import com.samsung.android.sdk.ssf.SsfResult;
import com.samsung.android.sdk.ssf.common.ConnectTimeout;
import com.samsung.android.sdk.ssf.file.FileManager;
import com.samsung.android.sdk.ssf.file.io.UpdatePublicTokenData;
import com.samsung.android.sdk.ssf.file.io.UpdatePublicTokenRequest;
import com.samsung.android.sdk.ssf.file.io.UpdatePublicTokensResponse;

import java.net.HttpURLConnection;
import java.util.ArrayList;

public class CloudContentsInfoTransaction extends Transaction {

    private static final String TAG = CloudContentsInfoTransaction.class.getSimpleName();

    /**
     * Columns read in start(); the names must match the getColumnIndexOrThrow lookups there, or
     * those calls throw IllegalArgumentException.
     */
    private static final String[] GROUP_PROJECTION = {
            "folder_token",
            "ors_region_url"
    };

    private CloudListener mCloudContentsInfoListener = null;

    private String mFolderToken;
    private String mOrsRegionUrl;

    private Pref mPref;

    /**
     * Read only in the no-connection branch of the listener, where true reports
     * RESULT_CANCELED_ALREADY instead of RESULT_NO_NETWORK_CONNECTION.
     */
    private boolean mStopped = false;

    private ConnectTimeout mConnectionTimeout = new ConnectTimeout(30000, 2, 2.0f);

    private static final int TOKEN_UPDATE_PUBLIC_TOKEN = 102;
    private static final String PATH_ORS_DOWNLOAD_FILE_PUBLIC_TOKEN = "ors/v2/public/download";
    private static final String AUTH_CODE = "auth_code";

    private String mGroupId;

    /**
     * The reqId is not checked because this class sends a single request.
     */
    private SsfListener mSsfListener = new SsfListener() {
        @Override
        public void onResponse(int reqId, Object reqData, SsfResult result, Object userData) {
            // Any status other than 200 is an error; resultCode picks the category first, and only
            // the remaining codes fall through to the server error code.
            if (result.httpStatusCode != HttpURLConnection.HTTP_OK) {
                RLog.i("Http status code = " + result.httpStatusCode, TAG);
                int errorCode = EnhancedShareErrorCodes.RESULT_ERROR;
                if (result.resultCode == 0) {
                    stopByError(errorCode, "Error but VolleyError is null");
                } else if (result.resultCode == 11001) {
                    errorCode = EnhancedShareErrorCodes.RESULT_NETWORK_TIMEOUT;
                    stopByError(errorCode, "Network timeout occurs.");
                } else if (result.resultCode == 11002) {
                    if (mStopped) {
                        RLog.i("NoConnectionError but it has already been paused", TAG);
                        errorCode = EnhancedShareErrorCodes.RESULT_CANCELED_ALREADY;
                        stopByError(errorCode, "NoConnectionError but it has already been paused");

                    } else {
                        RLog.e(new Throwable(result.serverErrorMsg), TAG);
                        errorCode = EnhancedShareErrorCodes.RESULT_NO_NETWORK_CONNECTION;
                        stopByError(errorCode, "No network connection");
                    }
                } else {
                    // Server code 12001 becomes RESULT_BAD_ACCESS_TOKEN, and a negative server
                    // code is passed on unchanged; for example, serverErrorCode -3 reaches the
                    // listener as -3. Any other value keeps RESULT_ERROR.
                    if (result.serverErrorCode == 12001L) {
                        errorCode = EnhancedShareErrorCodes.RESULT_BAD_ACCESS_TOKEN;
                    } else if (result.serverErrorCode < 0) {
                        errorCode = (int) result.serverErrorCode;
                    }
                    stopByError(errorCode, result.serverErrorMsg);
                }
            } else {
                // On HTTP 200 the parsed body arrives as reqData; a null here is reported as a
                // server error.
                final UpdatePublicTokensResponse res = (UpdatePublicTokensResponse) reqData;
                if (res != null) {
                    CommonApplication.post(new Runnable() {
                        @Override
                        public void run() {
                            CloudResponse updatePublicTokensResponse = new CloudResponse();
                            ArrayList<CloudResponse> children = new ArrayList<>(5);

                            for (UpdatePublicTokenData updatePublicTokenData : res.getUpdated_public_token_list()) {
                                CloudResponse child = new CloudResponse();
                                child.setPath(updatePublicTokenData.getPath());
                                child.setRevision(updatePublicTokenData.getRevision());
                                // The expiry arrives as a string; a non-numeric value throws
                                // NumberFormatException inside the runnable, so onSuccess is not
                                // reached.
                                child.setExpiredTime(Long.parseLong(updatePublicTokenData.getExpiry_time()));
                                child.setPublicToken(updatePublicTokenData.getPublic_token());
                                child.setAuthCode(updatePublicTokenData.getAuth_code());
                                child.setPublicUrl(makePublicUrl(updatePublicTokenData));

                                children.add(child);
                            }

                            updatePublicTokensResponse.setChildren(children.toArray(new CloudResponse[children.size()]));

                            if (mCloudContentsInfoListener != null) {
                                mCloudContentsInfoListener.onSuccess(updatePublicTokensResponse);
                            }
                        }
                    });
                } else {
                    int errorCode = EnhancedShareErrorCodes.RESULT_SERVER_ERROR;
                    stopByError(errorCode, "Server Internal error. can not parse to received data.");
                }
            }
        }

        @Override
        public void onProgress(int reqId, int currentSize, Object userData) {
        }
    };

    private UpdatePublicTokenRequest.Body mBody;

    /**
     * Every failure goes through here with a fixed status of 401, which appears only in the logged
     * and reported message text.
     */
    private void stopByError(Integer errcode, String msg) {
        stop(401, errcode, msg);
    }

    public CloudContentsInfoTransaction(Context context, CloudContentsInfoRequest cloudRequest, CloudListener cloudListener) {
        super(context);

        mBody = new UpdatePublicTokenRequest.Body();
        mPref = Pref.getInstance();

        mCloudContentsInfoListener = cloudListener;

        mGroupId = cloudRequest.getGroupId();

        mBody.setFile_paths(cloudRequest.getPathList());
    }

    @Override
    public void start() {

        // Selects the row for this group under GroupInfo.CONTENT_URI/group_id/<groupId>; rows with
        // these columns are inserted by CreatePublicFolderTransaction after its share request
        // succeeds.
        Uri uri = Uri.withAppendedPath(RShare.GroupInfo.CONTENT_URI, "group_id");
        uri = Uri.withAppendedPath(uri, mGroupId);

        Cursor gc = RShareApplication.getRShareDbHandler().query(uri, GROUP_PROJECTION, null, null, null);

        // A null cursor and an empty cursor both mean no stored folder token, so both report
        // RESULT_GROUP_ID_INVALID and no request is sent.
        int errCode = EnhancedShareErrorCodes.RESULT_GROUP_ID_INVALID;
        if (gc == null) {
            RLog.e("Cursor is null for groupID " + mGroupId, TAG);
            stopByError(errCode, "GroupId is null in DB");
        } else {
            if (gc.getCount() == 0) {
                RLog.e("Cursor count is 0 for groupID " + mGroupId, TAG);
                gc.close();
                stopByError(errCode, "GroupId is null in DB");
            } else {
                gc.moveToFirst();
                mFolderToken = gc.getString(gc.getColumnIndexOrThrow("folder_token"));
                // The region URL must be set before the request goes out, because makePublicUrl
                // reads it on the success path.
                mOrsRegionUrl = gc.getString(gc.getColumnIndexOrThrow("ors_region_url"));
                gc.close();

                UpdatePublicTokenRequest req = new UpdatePublicTokenRequest();
                req.setSsfClient(CommonApplication.getSsfClient(null));
                req.setTimeout(mConnectionTimeout);
                req.setUid(mGroupId);
                req.setAccessToken(mFolderToken);
                req.setCallback(mSsfListener);
                req.setReqId(TOKEN_UPDATE_PUBLIC_TOKEN);
                req.setTouch(false);
                req.setBody(mBody);

                FileManager.updatePublicTokens(req);
            }
        }
    }

    @Override
    public void cancel(int waitTime) {
        RLog.i("CloudContentsInfoTransaction Cancel ", TAG);
    }

    @Override
    public void pause(int waitTime) {
        RLog.i("CloudContentsInfoTransaction paused ", TAG);
    }

    /**
     * Builds an EnhancedShareErrorResponse with Utils.getError and posts onError; with no
     * listener, the failure is only logged. For example, a network timeout logs "Fail to
     * CloudContentsInfoTransaction, st=401 r=" followed by that code's value.
     */
    private void stop(int status, int result, String msg) {
        String rstStr = String.format("Fail to CloudContentsInfoTransaction, st=%d r=%d ", status, result);

        final EnhancedShareErrorResponse error = Utils.getError(result, msg, rstStr);

        if (mCloudContentsInfoListener != null) {
            CommonApplication.post(new Runnable() {
                @Override
                public void run() {
                    mCloudContentsInfoListener.onError(error);
                }
            });
        }
        // The same text is logged twice: once tagged with mPref.getOrcaDuid() and once with the
        // class tag.
        RLog.i(rstStr, mPref.getOrcaDuid());
        RLog.i(rstStr, TAG);
    }

    /**
     * For region URL R, token T and auth code A, this returns R +
     * "ors/v2/public/download/T?auth_code=A". No slash is added between R and the path, and
     * neither token nor code is URL-encoded.
     */
    private String makePublicUrl(UpdatePublicTokenData updatePublicTokenData) {
        StringBuilder sb = new StringBuilder();
        sb.append(mOrsRegionUrl).append(PATH_ORS_DOWNLOAD_FILE_PUBLIC_TOKEN);
        sb.append("/").append(updatePublicTokenData.getPublic_token());
        sb.append("?").append(AUTH_CODE).append("=").append(updatePublicTokenData.getAuth_code());

        return sb.toString();
    }
}
