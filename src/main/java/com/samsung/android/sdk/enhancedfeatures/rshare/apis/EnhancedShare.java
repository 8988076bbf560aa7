/*
 * Provides one process-wide share client. Most public methods first ask RUtil whether the user is
 * authenticated and report an auth or permission error to the caller's listener when that check
 * fails or throws SecurityException; otherwise they start a Transaction or AsyncTask worker that
 * does the request. The constructor registers two push callbacks with EnhancedFeatures, an
 * anonymous interface and the inner ORS class, and both parse intent extras with Gson before
 * forwarding to the single EnhancedSharePushListener. Running transfers are tracked in mTrBusyMap
 * by share id, which pause, stop, cancel and their All variants read and prune before deleting
 * media rows from the RShare provider. getInstance must be called with a non-null EnhancedFeatures
 * first, and addPushListener before pushes arrive, or pushes are only logged.
 */
package com.samsung.android.sdk.enhancedfeatures.rshare.apis;

import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.PowerManager;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.samsung.android.sdk.enhancedfeatures.EnhancedFeatures;
import com.samsung.android.sdk.enhancedfeatures.internal.common.CommonApplication;
import com.samsung.android.sdk.enhancedfeatures.internal.common.EnhancedFeatureInterface;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.listener.CloudListener;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.listener.ContentsInfoListener;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.listener.DownloadContentsListener;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.listener.EnhancedSharePushListener;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.listener.GetSharePolicyListener;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.listener.ShareListener;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.listener.UploadContentsListener;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.listener.UploadShareContentsListener;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.request.BasicUploadRequest;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.request.CloudContentsInfoRequest;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.request.ContentChangeInfoRequest;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.request.ContentInfoRequest;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.request.ContentListRequest;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.request.CreatePublicFolderTokenRequest;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.request.CreateShareCodeRequest;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.request.DeleteContentsRequestPublicMode;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.request.DeletePinCodeShareRequest;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.request.DownloadContentsRequest;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.request.DownloadContentsSyncRequest;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.request.FolderInfoRequest;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.request.GcmType;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.request.LockObjectRequest;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.request.MessageShareRequest;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.request.ReGenerateShareCodeRequest;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.request.ShareRequest;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.request.TouchObjectRequest;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.request.UpdateShareCodeRequest;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.request.UploadContentsPrivateRequest;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.request.UploadContentsRequest;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.request.UploadPinCodeContentsRequest;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.request.UploadPinCodeShareContentsRequest;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.request.UploadShareContentsRequest;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.response.ContentsInfoResponse;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.response.EnhancedShareErrorResponse;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.response.SharePushResponse;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.response.ShareResponse;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.response.data.QuotaInfo;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.response.data.ReceivedContentTokenMeta;
import com.samsung.android.sdk.enhancedfeatures.rshare.internal.RQuota;
import com.samsung.android.sdk.enhancedfeatures.rshare.internal.RSetting;
import com.samsung.android.sdk.enhancedfeatures.rshare.internal.RShare;
import com.samsung.android.sdk.enhancedfeatures.rshare.internal.RShareApplication;
import com.samsung.android.sdk.enhancedfeatures.rshare.internal.transaction.CloudContentsInfoTransaction;
import com.samsung.android.sdk.enhancedfeatures.rshare.internal.transaction.CreatePublicFolderTransaction;
import com.samsung.android.sdk.enhancedfeatures.rshare.internal.transaction.CreateShareCodeTransaction;
import com.samsung.android.sdk.enhancedfeatures.rshare.internal.transaction.DeleteContentsPublicTransaction;
import com.samsung.android.sdk.enhancedfeatures.rshare.internal.transaction.DeleteShareTransaction;
import com.samsung.android.sdk.enhancedfeatures.rshare.internal.transaction.DownloadFileByPublicTokenTransaction;
import com.samsung.android.sdk.enhancedfeatures.rshare.internal.transaction.GetContentsChangeTransaction;
import com.samsung.android.sdk.enhancedfeatures.rshare.internal.transaction.GetContentsInformationTransaction;
import com.samsung.android.sdk.enhancedfeatures.rshare.internal.transaction.GetContentsListTransaction;
import com.samsung.android.sdk.enhancedfeatures.rshare.internal.transaction.GetFileInformationTransaction;
import com.samsung.android.sdk.enhancedfeatures.rshare.internal.transaction.GetFolderExpiredTimeTransaction;
import com.samsung.android.sdk.enhancedfeatures.rshare.internal.transaction.GetFolderInfoTransaction;
import com.samsung.android.sdk.enhancedfeatures.rshare.internal.transaction.GetFolderOrsTransaction;
import com.samsung.android.sdk.enhancedfeatures.rshare.internal.transaction.GetFolderTokenUrlTransaction;
import com.samsung.android.sdk.enhancedfeatures.rshare.internal.transaction.GetFolderWebUrlTransaction;
import com.samsung.android.sdk.enhancedfeatures.rshare.internal.transaction.GetORSPolicyTransaction;
import com.samsung.android.sdk.enhancedfeatures.rshare.internal.transaction.GetServerTimeStampTransaction;
import com.samsung.android.sdk.enhancedfeatures.rshare.internal.transaction.GetSharePolicyTransaction;
import com.samsung.android.sdk.enhancedfeatures.rshare.internal.transaction.LockObjectTransaction;
import com.samsung.android.sdk.enhancedfeatures.rshare.internal.transaction.MessageShareTransaction;
import com.samsung.android.sdk.enhancedfeatures.rshare.internal.transaction.ReGenerateShareCodeTransaction;
import com.samsung.android.sdk.enhancedfeatures.rshare.internal.transaction.RemoveDirectoryPublicTransaction;
import com.samsung.android.sdk.enhancedfeatures.rshare.internal.transaction.RemoveDirectoryTransaction;
import com.samsung.android.sdk.enhancedfeatures.rshare.internal.transaction.RemoveShareTranasction;
import com.samsung.android.sdk.enhancedfeatures.rshare.internal.transaction.ResumeDownloadTransaction;
import com.samsung.android.sdk.enhancedfeatures.rshare.internal.transaction.ResumeShareTransaction;
import com.samsung.android.sdk.enhancedfeatures.rshare.internal.transaction.ResumeUploadPrivateTransaction;
import com.samsung.android.sdk.enhancedfeatures.rshare.internal.transaction.ResumeUploadTransaction;
import com.samsung.android.sdk.enhancedfeatures.rshare.internal.transaction.ShareTransaction;
import com.samsung.android.sdk.enhancedfeatures.rshare.internal.transaction.TouchObjectTransaction;
import com.samsung.android.sdk.enhancedfeatures.rshare.internal.transaction.Transaction;
import com.samsung.android.sdk.enhancedfeatures.rshare.internal.transaction.UnlockObjectTransaction;
import com.samsung.android.sdk.enhancedfeatures.rshare.internal.transaction.UpdateShareCodeTransaction;
import com.samsung.android.sdk.enhancedfeatures.internal.common.util.CommonUtils;
import com.samsung.android.sdk.enhancedfeatures.rshare.internal.util.ContentDownloadWorkerTask;
import com.samsung.android.sdk.enhancedfeatures.rshare.internal.util.ContentWorkerTask;
import com.samsung.android.sdk.enhancedfeatures.rshare.internal.util.RLog;
import com.samsung.android.sdk.enhancedfeatures.rshare.internal.util.RUtil;
import com.samsung.android.sdk.enhancedfeatures.rshare.internal.util.TransactionMap;
import com.samsung.android.sdk.enhancedfeatures.rshare.internal.util.UploadInfo;
import com.samsung.android.sdk.enhancedfeatures.rshare.internal.util.Utils;
import com.samsung.android.sdk.ssf.file.FileManager;
import com.samsung.android.sdk.ssf.file.io.DownloadFileResponse;
import com.samsung.android.sdk.ssf.share.io.PushBasicData;
import com.samsung.android.sdk.ssf.share.io.PushMessageData;
import com.samsung.android.sdk.ssf.share.io.PushORSData;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.ExecutionException;

public class EnhancedShare {

    /**
     * Log tag for every RLog call in the outer class; the inner ORS class declares its own TAG
     * field that shadows this one.
     */
    private static String TAG = EnhancedShare.class.getSimpleName();
    /**
     * Application context taken from EnhancedFeatures in the constructor; every transaction and
     * worker task created in this class receives it as its first argument.
     */
    private Context mContext;
    /**
     * Singleton slot written only by the synchronized getInstance; it is never cleared in this
     * class, only replaced when a different EnhancedFeatures is passed in.
     */
    private static EnhancedShare sInstance = null;

    /**
     * Used in this class only for the isUserAuthenticated check that gates most public methods;
     * that check can throw SecurityException, which each caller catches on its own and turns into
     * an error callback or a null return.
     */
    private RUtil mShareUtil;
    /**
     * Keeps the ORS push receiver reachable; creating it is what registers it with
     * EnhancedFeatures under ORS_SERVERID.
     */
    private ORS mORS;
    /**
     * The one push listener read by both push receivers; while it is null, incoming pushes are
     * logged and dropped without any callback.
     */
    private EnhancedSharePushListener mListener;
    private EnhancedFeatures mEnhancedFeatures;
    /**
     * App id and cid are copied once from EnhancedFeatures at construction and forwarded to the
     * transactions that take them; a different EnhancedFeatures only takes effect through the new
     * instance getInstance builds.
     */
    private String mShareAppid;
    private String mShareCid;
    /**
     * Static wake lock shared by all instances; only the resume methods assign it, each time with
     * a fresh partial wake lock, so the upload, share and download paths pass whatever lock the
     * last resume created, or null if no resume has run.
     */
    private static PowerManager.WakeLock sWakeLock;

    /**
     * Maps share id to its running Transaction. The map object is handed to worker tasks and
     * resume transactions; this class itself only reads it and removes entries, in cancel, stop,
     * pause and the All variants, and never inserts into it.
     */
    private TransactionMap mTrBusyMap = new TransactionMap();
    /**
     * Single-column projection, which is why getContentsTokenByGroupID reads the token from column
     * index 0.
     */
    private static final String[] CONTENT_TOKEN_PROJECTION = new String[]{
            "contents_token"
    };

    private void setEnhancedFeatures(EnhancedFeatures enhancedFeatures) {
        this.mEnhancedFeatures = enhancedFeatures;
    }

    /**
     * Used by getInstance to compare the stored EnhancedFeatures with a newly passed one through
     * equals.
     */
    private EnhancedFeatures getEnhancedFeatures() {
        return this.mEnhancedFeatures;
    }

    /**
     * Receives lifecycle and push events for the EnhancedShare_2 feature id; the constructor
     * registers it before the ORS receiver is created.
     */
    private EnhancedFeatureInterface enhancedFeatureInterface = new EnhancedFeatureInterface() {

        @Override
        public void onRegister() {
            RLog.d("onRegister", TAG);
        }

        @Override
        public void onPushReceive(Context context, Intent intent, int serviceId) {

            // appData picks the branch: null or empty means a plain text message, anything else a
            // content notification, and in both cases the JSON payload is read from the data
            // string below.
            String appData = intent.getStringExtra("appData");
            Gson gson = new Gson();
            String data = null;

            // The payload extra key depends on the service id: 0 reads "msg", any other value
            // reads "message".
            if(serviceId == 0) {
                data = intent.getStringExtra("msg");
            }else{
                data = intent.getStringExtra("message");
            }

            RLog.d("push appData : " +appData + "data : " + data, TAG);

            // Message branch: the payload is parsed as PushMessageData and forwarded as sender
            // plus text through onReceiveMessage; the return keeps the content parser below from
            // running on a message payload.
            if(appData == null || appData.isEmpty()) {
                PushMessageData pushMSGData = gson.fromJson(data, PushMessageData.class);

                if (mListener == null) {
                    RLog.e("onPushReceive :  mListener is null", TAG);
                } else{
                    RLog.d(" 6.8 share a message sender : " + pushMSGData.sender +
                            " message : " + pushMSGData.message, TAG);
                    mListener.onReceiveMessage(new SharePushResponse(pushMSGData.sender, pushMSGData.message));
                }
                return;
            }

            // Content branch: the payload is parsed as PushBasicData, where c0 holds the content
            // token and c1 selects which listener callback fires.
            PushBasicData pushData = gson.fromJson(data, PushBasicData.class);

            String contentToken = pushData.c0;
            if(!TextUtils.isEmpty(contentToken)) {
                // getPushType reads a fixed index of the token, and the resulting character
                // travels with the token in each SharePushResponse built below.
                char shareType = getPushType(contentToken);
                if (mListener == null) {
                    RLog.e("onPushReceive :  mListener is null", TAG);
                    return;
                }
                // String switch on c1: "1" and "6" both report incoming contents, "5" reports
                // deletion, "9" an update, and any other value is only logged. A null c1 makes a
                // Java string switch throw NullPointerException.
                switch (pushData.c1) {
                    case "1":
                        mListener.onIncomingContents(new SharePushResponse(pushData.c0, shareType));
                        break;
                    case "5":
                        mListener.onDeleteIncomingContents(new SharePushResponse(pushData.c0, shareType));
                        break;
                    case "6":
                        mListener.onIncomingContents(new SharePushResponse(pushData.c0, shareType));
                        break;
                    case "9":
                        mListener.onUpdateContents(new SharePushResponse(pushData.c0, shareType));
                        break;
                    default:
                        RLog.d("push api number is not available", TAG);
                        break;
                }
            }
            else{
                // An empty or missing token means no callback fires; the raw payload is logged
                // instead.
                RLog.d("content token is null receive data : "+ data, TAG);
            }
        }

        @Override
        public void onDeregister() {
            RLog.d("onDeregister", TAG);
            // Deregistration clears local state. Quota rows and the quota cache are wiped for
            // every package except the one hard-coded name, which keeps its quota across
            // deregistration.
            if(!mContext.getPackageName().equals("com.samsung.android.coreapps.simpleshare")) {
                RQuota.resetDb();
                RShareApplication.getRQuotaDbHandler().invalidateCache();
            }
            // Media rows go first through the all-rows cleanup, then the address, chunk-entry and
            // group-info tables are emptied, so no share, group or partial-chunk record survives
            // deregistration.
            cleanupTransactions();
            RShareApplication.getRShareDbHandler().delete(RShare.Address.CONTENT_URI, null, null);
            RShareApplication.getRShareDbHandler().delete(RShare.Media.Content.ChunkEntry.CONTENT_URI, null, null);
            RShareApplication.getRShareDbHandler().delete(RShare.GroupInfo.CONTENT_URI, null, null);
        }
    };

    /**
     * Inner, non-static push receiver for the ORS feature id. Its constructor calls
     * registerFeature on the outer mEnhancedFeatures, so it can only be built after that field is
     * set, which the EnhancedShare constructor does first.
     */
    public class ORS implements EnhancedFeatureInterface {
        private String TAG = ORS.class.getSimpleName();

        private ORS() {
            mEnhancedFeatures.registerFeature(EnhancedFeatureInterface.ORS_SERVERID, this);
        }

        public void onRegister() {
        }

        /**
         * Only the appData extra is read here and the mode argument is not used; the JSON is
         * parsed as PushORSData and its groupId forwarded as a content update.
         */
        public void onPushReceive(Context context, Intent intent, int mode) {

            String appData = intent.getStringExtra("appData");
            Gson gson = new Gson();

            RLog.d("push appData : " +appData, TAG);

            // Null or empty appData ends the push with a log line and no callback.
            if(appData == null || appData.isEmpty()){
                RLog.d("push appData is empty ",TAG);
                return;
            }

            PushORSData pushORSData = gson.fromJson(appData, PushORSData.class);
            if (mListener == null) {
                RLog.e("onPushReceive :  mListener is null", TAG);
                return;
            }
            // The response built here carries only the group id, unlike the content pushes of the
            // outer receiver, which carry a token and type character.
            mListener.onUpdateContents(new SharePushResponse(pushORSData.groupId));
        }

        public void onDeregister() {
        }
    }

    /**
     * Construction order matters: the EnhancedFeatures reference is stored first because the
     * context, app id, cid and both registerFeature calls read it, and RShareApplication is
     * initialised with that context before the features are registered and RQuota.init runs.
     */
    private EnhancedShare(EnhancedFeatures enhancedFeatures) {
        this.setEnhancedFeatures(enhancedFeatures);

        this.mContext = this.mEnhancedFeatures.getContext();
        mShareUtil = RUtil.getInstance(mContext);
        this.mShareAppid = this.mEnhancedFeatures.getAppId();
        this.mShareCid = this.mEnhancedFeatures.getCid();
        RShareApplication.init(this.mContext);

        mEnhancedFeatures.registerFeature(EnhancedFeatureInterface.EnhancedShare_2, enhancedFeatureInterface);
        // Creating ORS registers the second push receiver; it must follow the line above so both
        // ids point at this instance.
        mORS = new ORS();
        RQuota.init();
    }

    /**
     * Replaces any previous listener rather than adding another; both push receivers read this
     * single field, and passing null turns delivery back into logging only.
     */
    public void addPushListener(EnhancedSharePushListener listener) {
        RLog.i("28.ADD PUSH LISTENER", TAG);
        mListener = listener;
    }

    /**
     * Returns null for a null argument without touching the singleton. An equal EnhancedFeatures
     * returns the existing instance; a different one builds a new instance, which registers both
     * push callbacks again and starts with no push listener, so addPushListener must be called
     * again on the returned object. Nothing here unregisters the previous instance.
     */
    public static synchronized EnhancedShare getInstance(EnhancedFeatures enhancedFeatures) {
        RLog.i("29.GET INSTANCE", TAG);
        if (enhancedFeatures == null) {
            return null;
        }

        if (sInstance == null) {
            sInstance = new EnhancedShare(enhancedFeatures);
        } else {
            if (!sInstance.getEnhancedFeatures().equals(enhancedFeatures))
                sInstance = new EnhancedShare(enhancedFeatures);
        }
        return sInstance;
    }

    /**
     * Returns whether the EnhancedShare is initialized.
     * @return  true if EnhancedShare is initialized else false.
     */
    public static synchronized boolean isInitialEnhancedShare() {
        // Only checks that getInstance has built an instance at least once; since sInstance is
        // never reset in this class, the answer stays true afterwards.
        RLog.i("31.IS INITIAL ENHANCE SHARE", TAG);
        if (sInstance == null) {
            RLog.d("EnhancedShare is not initialized ", TAG);
            return false;
        }
        return true;
    }

    /**
     * Reset the capacity quota.
     */
    public void resetCapacityQuota(Context context) {
        RLog.i("32.RESET CAPACITY QUOTA", TAG);
        RLog.d("resetCapacityQuota", TAG);
        // Lets the method work before any getInstance call by initialising RShareApplication with
        // the caller's context when it has none yet.
        if(RShareApplication.getContext() == null)
            RShareApplication.init(context);
        // The first putQuota argument is the used-bytes value, as restoreQuota also passes it, and
        // the second the total, as setQuota passes it; here usage is set to zero.
        RQuota.putQuota(0L, null);
    }

    /**
     * Reset the count quota.
     */
    public void resetFileCountQuota(Context context) {
        RLog.i("33. RESET FILE COUNT QUOTA", TAG);
        RLog.d("resetFileCountQuota", TAG);
        if(RShareApplication.getContext() == null)
            RShareApplication.init(context);
        // Reads the stored quota bundle, zeroes only uploaded_file_count and writes the whole
        // bundle back, so the byte usage and total read here are written back unchanged; with no
        // stored bundle, a new one holding just the count is written.
        Bundle data = RQuota.get();
        if(data != null)
            data.putInt("uploaded_file_count", 0);
        else {
            data = new Bundle();
            data.putInt("uploaded_file_count", 0);
        }
        RShareApplication.getRQuotaDbHandler().put(data);
    }

    /**
     * Returns the character at index 13 of the content token; a token shorter than 14 characters
     * throws StringIndexOutOfBoundsException. The value is passed on unchanged in push responses.
     */
    private char getPushType(String contentToken) {
        return contentToken.charAt(13);
    }

    /**
     * This feature can be used to share contents.
     * Shares contents with contacts in content request
     */
    public void uploadShareContents(@NonNull UploadShareContentsRequest request,
                             UploadShareContentsListener listener)
            throws IllegalArgumentException {
        RLog.i("41. UPLOAD SHARED CONTENTS", TAG);
        // The three upload-share entry points all delegate here; uploadShareContentsBasic takes
        // the common BasicUploadRequest type, so the concrete request subtype reaches
        // ContentWorkerTask untouched.
        uploadShareContentsBasic(request, listener);
    }

    /**
     * This feature can be used to share contents.
     * Shares contents with contacts in content request
     */
    private void uploadShareContentsBasic(@NonNull BasicUploadRequest request,
                            UploadShareContentsListener listener)
            throws IllegalArgumentException {
        // Final copies let the anonymous Runnables below capture the listener and request.
        final UploadShareContentsListener finalListener = listener;
        final BasicUploadRequest finalRequest = request;
        try {
            // Authentication gate: on failure with a listener, an auth error carrying the
            // request's data and request token is posted so the caller can match it to its
            // request; with no listener the call just returns and nothing is uploaded.
            if (!mShareUtil.isUserAuthenticated()) {
                if (listener != null) {
                    RLog.i("user not authenticated", TAG);
                    final EnhancedShareErrorResponse error = Utils.getError(EnhancedShareErrorCodes.RESULT_AUTH_ERROR,
                            "authentication failed",
                            "unable to authenticate user");

                    error.setData(finalRequest.getData());
                    error.setRequestToken(finalRequest.getRequestToken());
                    CommonApplication.post(new Runnable() {
                        @Override
                        public void run() {
                            finalListener.onError(error);
                        }
                    });
                }
                return;
            }
        }catch(SecurityException e) {
            RLog.i("Permission exception error", TAG);
            final EnhancedShareErrorResponse error = Utils.getError(EnhancedShareErrorCodes.RESULT_PERMISSION_ERROR,
                                                                        "Permission exception error",
                                                                        "Required permission not found");
            // The permission failure carries the same data and request token as the auth case, and
            // the method returns before any upload starts.
            error.setData(finalRequest.getData());
            error.setRequestToken(finalRequest.getRequestToken());
            CommonApplication.post(new Runnable() {
                @Override
                public void run() {
                    finalListener.onError(error);
                }
            });
            return;
        }
        // onPreparingShare is posted before the worker task is started and carries only the
        // request token.
        if (listener != null) {
            CommonApplication.post(new Runnable() {
                @Override
                public void run() {
                    ShareResponse response = new ShareResponse();
                    response.initPreparingShareResponse(finalRequest.getRequestToken());
                    finalListener.onPreparingShare(response);
                }
            });
        }
        // UploadInfo pairs listener and request so the single-parameter AsyncTask can receive both
        // through execute.
        UploadInfo wrapper = new UploadInfo();
        wrapper.listener = listener;
        wrapper.request = request;
        startUploading(wrapper);
    }

    /**
     * This feature can be used to share contents.
     * Uploads contents with a pin code
     */
    public void uploadPinCodeContents(@NonNull UploadPinCodeContentsRequest request,
                             UploadShareContentsListener listener)
            throws IllegalArgumentException {
        RLog.i(" UPLOAD CONTENTS WITH PINCODE", TAG);
        // Same path as uploadShareContents; only the request subtype differs.
        uploadShareContentsBasic(request, listener);
    }

    /**
     * This feature can be used to share contents.
     * Shares contents with contacts using a pin code
     */
    public void uploadPinCodeShareContents(@NonNull UploadPinCodeShareContentsRequest request,
                             UploadShareContentsListener listener)
            throws IllegalArgumentException {
        RLog.i(" UPLOAD SHARED CONTENTS WITH PINCODE", TAG);
        // Also delegates to uploadShareContentsBasic; the pin-code share request type is the only
        // difference from the two methods above.
        uploadShareContentsBasic(request, listener);
    }


    /**
     * Shares contents with contacts
     */
    public void shareContents(@NonNull ShareRequest request,
                              UploadShareContentsListener listener) {
        RLog.i("SHARE CONTENTS", TAG);
        // No authentication check is made here, unlike the upload methods; ShareTransaction
        // receives the busy map and the current static wake lock, which may be null if no resume
        // has run, and the final false flag is passed as is.
        ShareTransaction tr = new ShareTransaction(mContext, request, listener, mTrBusyMap, sWakeLock, false);
        tr.start();
    }

    /**
     * This feature can be used to upload files to cloud server.
     * Uploads contents to cloud in public mode.
     */
    public void uploadContentsPublicMode(@NonNull UploadContentsRequest request,
                                         UploadContentsListener listener)
            throws IllegalArgumentException {
        RLog.i("1.UPLOAD CONTENTS PUBLIC MODE", TAG);
        // A missing group id is rejected synchronously with IllegalArgumentException before
        // authentication is checked; an empty string passes this test.
        if(request.getGroupID() == null){
            RLog.i("The groupId is missing", TAG);
            throw new IllegalArgumentException("The groupId is missing");
        }

        try {
            // Unlike uploadShareContentsBasic, the errors reported from this method carry neither
            // request token nor request data.
            if (!mShareUtil.isUserAuthenticated()) {
                if (listener != null) {
                    RLog.i("user not authenticated", TAG);
                    final UploadContentsListener finalListener = listener;
                    final EnhancedShareErrorResponse error = Utils.getError(EnhancedShareErrorCodes.RESULT_AUTH_ERROR,
                            "authentication failed",
                            "unable to authenticate user");
                    CommonApplication.post(new Runnable() {
                        @Override
                        public void run() {
                            finalListener.onError(error);
                        }
                    });
                }
                return;
            }
        } catch (SecurityException e) {
            if(listener != null) {
                RLog.i("Security Exception", TAG);
                final UploadContentsListener finalListener = listener;
                final EnhancedShareErrorResponse error = Utils.getError(EnhancedShareErrorCodes.RESULT_PERMISSION_ERROR,
                        "Security Exception",
                        "Security Exception");
                CommonApplication.post(new Runnable() {
                    @Override
                    public void run() {
                        finalListener.onError(error);
                    }
                });
            }
            return;
        }
        /*
         * Sending preparing share to the user.
         */
        if (listener != null) {
            // The preparing notice carries the request token and is posted before the worker task
            // starts; the upload then takes the same startUploading path as the share uploads.
            final UploadContentsRequest finalRequest = request;
            final UploadContentsListener finalListener = listener;
            CommonApplication.post(new Runnable() {
                @Override
                public void run() {
                    ShareResponse response = new ShareResponse();
                    response.initPreparingShareResponse(finalRequest.getRequestToken());
                    finalListener.onPreparingShare(response);
                }
            });
        }
        UploadInfo wrapper = new UploadInfo();
        wrapper.listener = listener;
        wrapper.request = request;
        startUploading(wrapper);
    }

    /**
     * This feature can be used to upload files to cloud server.
     * Uploads contents to cloud in private mode.
     */
    public void uploadContentsPrivateMode(@NonNull UploadContentsPrivateRequest request,
                                          UploadContentsListener listener)
            throws IllegalArgumentException {

        // Same flow as uploadContentsPublicMode except that no group id is required before the
        // authentication check.
        RLog.i("2.UPLOAD CONTENTS PRIVATE MODE", TAG);
        try {
            if (!mShareUtil.isUserAuthenticated()) {
                if (listener != null) {
                    RLog.i("user not authenticated", TAG);
                    final UploadContentsListener finalListener = listener;
                    final EnhancedShareErrorResponse error =
                            Utils.getError(EnhancedShareErrorCodes.RESULT_AUTH_ERROR,
                                    "authentication failed",
                                    "unable to authenticate user");
                    CommonApplication.post(new Runnable() {
                        @Override
                        public void run() {
                            finalListener.onError(error);
                        }
                    });
                }
                return;
            }
        } catch (SecurityException e) {
            if(listener != null) {
                RLog.i("Security Exception", TAG);
                final UploadContentsListener finalListener = listener;
                final EnhancedShareErrorResponse error = Utils.getError(EnhancedShareErrorCodes.RESULT_PERMISSION_ERROR,
                                                                            "Security Exception",
                                                                            "Security Exception");
                CommonApplication.post(new Runnable() {
                    @Override
                    public void run() {
                        finalListener.onError(error);
                    }
                });
            }
            return;
        }
        /*
         * Sending preparing share to the user.
         */
        if (listener != null) {
            final UploadContentsPrivateRequest finalRequest = request;
            final UploadContentsListener finalListener = listener;
            CommonApplication.post(new Runnable() {
                @Override
                public void run() {
                    ShareResponse response = new ShareResponse();
                    response.initPreparingShareResponse(finalRequest.getRequestToken());
                    finalListener.onPreparingShare(response);
                }
            });
        }
        UploadInfo wrapper = new UploadInfo();
        wrapper.listener = listener;
        wrapper.request = request;
        startUploading(wrapper);
    }

    /**
     * This feature can be used to update shared contents.
     */
    @Deprecated
    public void updateSharedContents(@NonNull UploadShareContentsRequest request,
                                        UploadShareContentsListener listener) {
        // Deprecated variant whose error and preparing callbacks are invoked directly on the
        // calling thread instead of through CommonApplication.post, so its listener runs before
        // this method returns.
        RLog.i("3.UPDATE SHARED CONTENTS", TAG);
        try {
            if (!mShareUtil.isUserAuthenticated() && listener != null) {
                RLog.i("user not authenticated", TAG);
                final UploadShareContentsListener finalListener = listener;
                final EnhancedShareErrorResponse error =
                        Utils.getError(EnhancedShareErrorCodes.RESULT_AUTH_ERROR,
                                "authentication failed",
                                "unable to authenticate user");
                error.setRequestToken(request.getRequestToken());
                finalListener.onError(error);
                return;
            }
        }catch(SecurityException e) {
            if(listener != null) {
                RLog.i("Security Permission", TAG);
                final UploadShareContentsListener finalListener = listener;
                final EnhancedShareErrorResponse error = Utils.getError(EnhancedShareErrorCodes.RESULT_PERMISSION_ERROR,
                                                                            "Security Permission",
                                                                            "Security Permission");
                error.setRequestToken(request.getRequestToken());
                finalListener.onError(error);
                return;
            }
        }

        /*
         * Sending preparing share to the user.
         */
        if (listener != null) {
            // Called synchronously, after which the upload is queued like the other upload
            // methods.
            ShareResponse response = new ShareResponse();
            response.initPreparingShareResponse(request.getRequestToken());
            listener.onPreparingShare(response);
        }
        UploadInfo wrapper = new UploadInfo();
        wrapper.listener = listener;
        wrapper.request = request;
        startUploading(wrapper);
    }

    public void setQuota(long totalQuota) {
        // Stores only the total quota, leaving the usage slot null, with no authentication check.
        RQuota.putQuota(null, totalQuota);
    }

    private void startUploading(UploadInfo wrapper) {
        // Each call builds a new ContentWorkerTask and uses AsyncTask.execute, which by
        // AsyncTask's default runs tasks one at a time on the serial executor, so uploads queue
        // behind each other; the asynchronous downloads use the thread pool instead.
        new ContentWorkerTask(mContext, sWakeLock, mTrBusyMap).execute(wrapper);
    }

    /**
     * Unshare contents
     */
    public void unshareContents(@NonNull final String contentToken,
                                @NonNull final String directory,
                                final GcmType gcmPriority,
                                final boolean reduceQuota,
                                final long mediaSize,
                                final ShareListener listener) throws IllegalArgumentException {

        RLog.i("6. UNSHARE CONTENTS", TAG);
        // Empty or null token and directory are rejected synchronously with
        // IllegalArgumentException; TextUtils.isEmpty treats null and "" alike.
        if(TextUtils.isEmpty(contentToken)) {
            RLog.i("contentToken is invalid " + contentToken, TAG);
            throw new IllegalArgumentException("contentToken is invalid");
        }
        if(TextUtils.isEmpty(directory)) {
            RLog.i("directory is invalid " + directory, TAG);

            throw new IllegalArgumentException("directory is invalid");
        }
        try {
            // Both the auth branch and the SecurityException branch report RESULT_AUTH_ERROR with
            // the content token attached, so callers cannot tell the two causes apart by error
            // code.
            if (!mShareUtil.isUserAuthenticated()) {
                if (listener != null) {
                    RLog.i("user not authenticated", TAG);
                    CommonApplication.post(new Runnable() {
                        @Override
                        public void run() {
                            final EnhancedShareErrorResponse errorResponse =
                                    Utils.getError(EnhancedShareErrorCodes.RESULT_AUTH_ERROR,
                                            "user not authenticated", null);
                            errorResponse.setContentToken(contentToken);
                            listener.onError(errorResponse);
                        }
                    });
                }
                return;
            }
        }catch(SecurityException e) {
            if(listener != null) {
                RLog.i("Permission exception", TAG);
                CommonApplication.post(new Runnable() {
                    @Override
                    public void run() {
                        final EnhancedShareErrorResponse errorResponse =
                                Utils.getError(EnhancedShareErrorCodes.RESULT_AUTH_ERROR,
                                        "user not authenticated",
                                        null);
                        errorResponse.setContentToken(contentToken);
                        listener.onError(errorResponse);
                    }
                });
            }
            return;
        }

        // A null priority defaults to GcmType.NORMAL; reduceQuota and mediaSize are forwarded to
        // the transaction unchanged, and no quota is touched in this class.
        GcmType gcm = (gcmPriority == null)? GcmType.NORMAL : gcmPriority;
        Transaction tr = new RemoveShareTranasction(mContext, contentToken, directory, gcm, listener, reduceQuota, mediaSize);
        tr.start();
    }

    /**
     * Delete the contents from the cloud server.
     */
    public void deleteShare(@NonNull final String contentToken,
                            final GcmType gcmPriority,
                            final ShareListener listener) throws IllegalArgumentException {
        RLog.i("5. DELETE SHARE",TAG);
        // deleteShare and deletePinCodeShare share deleteShareContentsInfomation: the content
        // token or the share code becomes the delete key.
        deleteShareContentsInfomation(contentToken,gcmPriority,listener);
    }

    public void deletePinCodeShare(@NonNull DeletePinCodeShareRequest request,
                                   final ShareListener listener) throws IllegalArgumentException{
        RLog.i("DELETE PINCODE SHARE", TAG);
        deleteShareContentsInfomation(request.getShareCode(), request.getGcmPriority(), listener);
    }

    /**
     * Validates the key, checks authentication and starts DeleteShareTransaction with app id and
     * cid. Unlike unshareContents, a null gcmPriority is passed through without a default.
     */
    private void deleteShareContentsInfomation(@NonNull final String deleteKey,
                                               final GcmType gcmPriority,
                                               final ShareListener listener) throws IllegalArgumentException {
        RLog.i("DELETE PINCODE SHARE", TAG);
        // A null or empty key throws IllegalArgumentException; for pin-code deletes this is the
        // share code taken from the request.
        if(TextUtils.isEmpty(deleteKey)) {
            RLog.i("deleteKey is invalid " + deleteKey, TAG);
            throw new IllegalArgumentException("deleteKey is invalid");
        }
        try {
            if (!mShareUtil.isUserAuthenticated()) {
                if (listener != null) {
                    RLog.i("user not authenticated", TAG);
                    CommonApplication.post(new Runnable() {
                        @Override
                        public void run() {
                            final EnhancedShareErrorResponse errorResponse =
                                    Utils.getError(EnhancedShareErrorCodes.RESULT_AUTH_ERROR,
                                            "user not authenticated",
                                            null);
                            // The delete key is stored in the content-token field of the error,
                            // whichever kind of key it is.
                            errorResponse.setContentToken(deleteKey);
                            listener.onError(errorResponse);
                        }
                    });
                }
                return;
            }
        }catch(SecurityException e) {
            if(listener != null) {
                RLog.i("Permission exception", TAG);
                CommonApplication.post(new Runnable() {
                    @Override
                    public void run() {
                        final EnhancedShareErrorResponse errorResponse =
                                Utils.getError(EnhancedShareErrorCodes.RESULT_AUTH_ERROR,
                                        "user not authenticated",
                                        null);
                        errorResponse.setContentToken(deleteKey);
                        listener.onError(errorResponse);
                    }
                });
            }
            return;
        }

        Transaction tr = new DeleteShareTransaction(mContext, deleteKey, gcmPriority, mShareAppid, mShareCid, listener);
        tr.start();
    }

    /**
     * Delete the directory from the cloud server.
     */
    public void removeDirectoryPrivate(@NonNull final String directory,
                                       final boolean reduceQuota,
                                       final long mediaSize,
                                       final ShareListener listener) throws IllegalArgumentException {
        RLog.i("4. REMOVE DIRECTORY PRIVATE",TAG);
        if(TextUtils.isEmpty(directory)) {
            RLog.i("directory is invalid " + directory,TAG);
            throw new IllegalArgumentException("directory is invalid");
        }

        try {
            // Errors from this method are delivered directly on the caller's thread and carry the
            // directory, not a content token.
            if (!mShareUtil.isUserAuthenticated() && listener != null) {
                RLog.i("user not authenticated", TAG);
                final EnhancedShareErrorResponse errorResponse =
                        Utils.getError(EnhancedShareErrorCodes.RESULT_AUTH_ERROR,
                                "user not authenticated",
                                null);
                errorResponse.setDirectory(directory);
                listener.onError(errorResponse);
                return;
            }
        }catch(SecurityException e) {
            if(listener != null) {
                RLog.i("Permission exception", TAG);
                final EnhancedShareErrorResponse errorResponse =
                        Utils.getError(EnhancedShareErrorCodes.RESULT_PERMISSION_ERROR,
                                "Permission exception",
                                null);
                errorResponse.setDirectory(directory);
                listener.onError(errorResponse);
                return;
            }
        }

        // reduceQuota and mediaSize are only forwarded; this class does not adjust quota for
        // directory removal.
        Transaction tr = new RemoveDirectoryTransaction(mContext, directory, mShareAppid, mShareCid, listener, mediaSize, reduceQuota);
        tr.start();
    }

    /**
     * Delete the directory from the cloud server.
     */
    public void removeDirectoryPublic(@NonNull final String directory,
                                      final String groupId,
                                      final boolean reduceQuota,
                                      final long mediaSize,
                                      final ShareListener listener) throws IllegalArgumentException {
        // Same checks as removeDirectoryPrivate; groupId is not validated and is forwarded as
        // given, possibly null.
        if(TextUtils.isEmpty(directory)) {
            RLog.i("directory is invalid " + directory,TAG);
            throw new IllegalArgumentException("directory is invalid");
        }
        try {
            if (!mShareUtil.isUserAuthenticated() && listener != null) {
                RLog.i("user not authenticated", TAG);
                final EnhancedShareErrorResponse errorResponse =
                        Utils.getError(EnhancedShareErrorCodes.RESULT_AUTH_ERROR,
                            "user not authenticated",
                            null);
                errorResponse.setDirectory(directory);
                listener.onError(errorResponse);
                return;
            }
        }catch(SecurityException e) {
            if(listener != null) {
                RLog.i("Permission exception", TAG);
                final EnhancedShareErrorResponse errorResponse =
                        Utils.getError(
                                EnhancedShareErrorCodes.RESULT_PERMISSION_ERROR,
                                "Permission exception",
                                null);
                errorResponse.setDirectory(directory);
                listener.onError(errorResponse);
                return;
            }
        }

        Transaction tr = new RemoveDirectoryPublicTransaction(mContext, directory, groupId, mShareAppid, mShareCid, listener, mediaSize, reduceQuota);
        tr.start();
    }

    /**
     * This feature can be used to delete files.
     * Delete user's contents from cloud in public mode.
     */
    public void deletePublicMode(@NonNull final DeleteContentsRequestPublicMode request,
                                           final ShareListener listener) {
        RLog.i("8.DELETE PUBLIC MODE", TAG);

        try {
            // Errors from either branch carry the request's group id in the content-token field
            // and use RESULT_AUTH_ERROR, also for the SecurityException case.
            if (!mShareUtil.isUserAuthenticated()) {
                if (listener != null) {
                    RLog.i("user not authenticated", TAG);
                    CommonApplication.post(new Runnable() {
                        @Override
                        public void run() {
                            final EnhancedShareErrorResponse errorResponse =
                                    Utils.getError(EnhancedShareErrorCodes.RESULT_AUTH_ERROR,
                                            "user not authenticated",
                                            null);
                            errorResponse.setContentToken(request.getGroupId());
                            listener.onError(errorResponse);
                        }
                    });
                }
                return;
            }
        }catch(SecurityException e){
            if(listener != null) {
                RLog.i("Security Exception", TAG);
                CommonApplication.post(new Runnable() {
                    @Override
                    public void run() {
                        final EnhancedShareErrorResponse errorResponse =
                                Utils.getError(EnhancedShareErrorCodes.RESULT_AUTH_ERROR,
                                        "user not authenticated",
                                        null);
                        errorResponse.setContentToken(request.getGroupId());
                        listener.onError(errorResponse);
                    }
                });
            }
            return;
        }
        Transaction tr = new DeleteContentsPublicTransaction(mContext, request, listener);
        tr.start();
    }


    /**
     * This api is used to set the download folder as a path relative to the external storage directory.
     */
    public boolean setRelativeDownloadPath(String path){
        RLog.i("35.SET RELATIVE DOWNLOAD PATH",TAG);
        File downloadfolder;

        try {
            // The path is resolved under the external storage directory, so "Download/share"
            // becomes <external>/Download/share. false is returned when the folder is missing
            // and mkdirs fails, or on a SecurityException. A null path makes File(File, String) throw NullPointerException.
            downloadfolder = new File(Environment.getExternalStorageDirectory(), path);
            if (downloadfolder.exists()) {
                // The absolute path is stored under setting_download_folder, the same key the
                // synchronous download methods read when a request has no download path.
                RSetting.Global.putString(null, "setting_download_folder", downloadfolder.getAbsolutePath());
            } else {
                if (!downloadfolder.mkdirs()) {
                    RLog.i("Fail make dir : " + downloadfolder,TAG);
                    return false;
                }
                RSetting.Global.putString(null, "setting_download_folder", downloadfolder.getAbsolutePath());
            }
        } catch(SecurityException e) {
            RLog.e("Security Exception", TAG);
            return false;
        }

        return true;
    }

    /**
     * This can be used to set the download folder anywhere in the device.
     * String path =  download folder
     */
    public boolean setAbsoluteDownloadPath(String path){
        RLog.i("34. SET ABSOLUTE DOWNLOAD PATH", TAG);

        File downloadfolder;

        try {
            // The path is used as given; a relative path resolves the way java.io.File resolves
            // it, and getAbsolutePath records the resolved form. A null path throws
            // NullPointerException from the File constructor.
            downloadfolder = new File(path);
            if (downloadfolder.exists()) {
                RSetting.Global.putString(null, "setting_download_folder", downloadfolder.getAbsolutePath());
            } else {
                if (!downloadfolder.mkdirs()) {
                    RLog.i("Fail make dir : " + downloadfolder,TAG);
                    return false;
                }
                RSetting.Global.putString(null, "setting_download_folder", downloadfolder.getAbsolutePath());
            }
        } catch(SecurityException e) {
            RLog.e("Security Exception", TAG);
        }
        return true;
    }

    /**
     * This api is used to download files in private contents asynchronously.
     */
    public void downloadContentsPrivateMode(@NonNull final DownloadContentsRequest request,
                                                     DownloadContentsListener downloadContentsListener){
        RLog.i("10.DOWNLOAD CONTENTS PRIVATE MODE" , TAG);
        try {
            // Errors here are delivered synchronously with share id -1, since no media entry
            // exists yet; the auth error also carries the request token while the permission error
            // does not.
            if (!mShareUtil.isUserAuthenticated() && downloadContentsListener != null) {
                RLog.i("user not authenticated", TAG);
                final EnhancedShareErrorResponse downloadErrorResponse =
                        new EnhancedShareErrorResponse(EnhancedShareErrorCodes.RESULT_AUTH_ERROR,
                                "authentication failed", "unable to authenticate user");
                downloadErrorResponse.setRequestToken(request.getRequestToken());
                downloadErrorResponse.setShareId(-1L);
                downloadContentsListener.onError(downloadErrorResponse);
                return;
            }
        }catch(SecurityException e) {
            if(downloadContentsListener != null) {
                RLog.i("Security permission error", TAG);
                final DownloadContentsListener finalListener = downloadContentsListener;
                final EnhancedShareErrorResponse error =
                        new EnhancedShareErrorResponse(EnhancedShareErrorCodes.RESULT_PERMISSION_ERROR,
                                "Security permission error", "Security permission error");
                error.setShareId(-1L);
                finalListener.onError(error);
                return;
            }
        }
        // The worker task gets context, wake lock, busy map, request and listener;
        // executeOnExecutor on THREAD_POOL_EXECUTOR lets several downloads run at the same time,
        // unlike the serial uploads.
        ContentDownloadWorkerTask downloadTask = new ContentDownloadWorkerTask(mContext, sWakeLock, mTrBusyMap, request, downloadContentsListener);
        downloadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR); // use the thread pool
    }

    /**
     * This api is used to download files in public group contents asynchronously.
     */
    public void downloadContentsPublicMode(@NonNull DownloadContentsRequest request,
                                                    DownloadContentsListener downloadContentsListener){
        RLog.i("9.DOWNLOAD CONTENTS PUBLIC MODE" , TAG);

        try {
            if (!mShareUtil.isUserAuthenticated() && downloadContentsListener != null) {
                RLog.i("user not authenticated", TAG);
                final EnhancedShareErrorResponse downloadErrorResponse =
                        new EnhancedShareErrorResponse(EnhancedShareErrorCodes.RESULT_AUTH_ERROR,
                                "authentication failed", "unable to authenticate user");
                downloadErrorResponse.setRequestToken(request.getRequestToken());
                downloadErrorResponse.setShareId(-1L);
                downloadContentsListener.onError(downloadErrorResponse);
                return;
            }
        }catch(SecurityException e) {
            if(downloadContentsListener != null) {
                RLog.i("Security permission error", TAG);
                final DownloadContentsListener finalListener = downloadContentsListener;
                final EnhancedShareErrorResponse error =
                        new EnhancedShareErrorResponse(EnhancedShareErrorCodes.RESULT_PERMISSION_ERROR,
                                "Security permission error", "Security permission error");
                error.setShareId(-1L);
                finalListener.onError(error);
                return;
            }
        }
        // Builds exactly the same worker task as downloadContentsPrivateMode; any difference
        // between private and public downloads is carried by the request.
        ContentDownloadWorkerTask downloadTask = new ContentDownloadWorkerTask(mContext, sWakeLock, mTrBusyMap, request, downloadContentsListener);
        downloadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR); // use the thread pool
    }

    /**
     * This api is used to download files in private contents synchronously.
     */
    public String downloadContentsPrivateModeSync(DownloadContentsSyncRequest request) throws ExecutionException,
            InterruptedException {
        // Blocking variant that returns the absolute path of the written file, or null on a
        // permission error, a null server response or any file error. An unauthenticated user gets
        // an unchecked IllegalStateException instead of null.
        RLog.i("42.DOWNLOAD CONTENTS PRIVATE MODE SYNC", TAG);

        try {
            if (!mShareUtil.isUserAuthenticated()) {
                RLog.i("user not authenticated", TAG);
                throw new IllegalStateException("user not authenticated");
            }
        }catch(SecurityException e){
            RLog.i("Security permission error", TAG);
            return null;
        }

        String serverPath = request.getServerPath();
        DownloadFileResponse resp;

        RLog.e("GroupId is null ..it is normal download sync", TAG);
        // Downloads the whole object in one call with no group context and zero for both long
        // arguments, then holds the full body as one byte array in memory.
        resp = FileManager.downloadFile(CommonApplication.getSsfClient(null), null, serverPath, 0L, 0L, null);

        if(resp == null){
            RLog.e("Resposne from server is null", TAG);
            return null;
        }

        byte[] response = resp.getResponse();
        FileOutputStream outputStream = null;

        // Target folder: the request's path wins, otherwise the stored setting_download_folder
        // value. If both are null, new File(null) throws NullPointerException, so a request path
        // or one of the download-path setters is needed first.
        String downloadPath = request.getDownloadPath();
        if(downloadPath == null){
            downloadPath = RSetting.Global.getString(null, "setting_download_folder");
        }
        File dir = new File(downloadPath);

        String fileName = request.getFileName();
        RLog.i(" the file name is " + fileName, TAG);
        // Without a file name, the current time in milliseconds becomes the name, so two downloads
        // in the same millisecond write to the same file.
        if (fileName == null){
            long currentTime = System.currentTimeMillis();
            fileName = String.valueOf(currentTime);
        }
        File file = new File(dir, fileName);

        try {
            // A SecurityException, a folder that cannot be opened (FileNotFoundException) or a
            // write failure each return null; the finally block calls closeSilently on every path,
            // including when the stream was never opened.
            outputStream = new FileOutputStream(file);
            outputStream.write(response);
        }  catch(SecurityException e) {
            RLog.e("security permission exception ", TAG);
            RLog.e( " Permission exception", TAG);
            return null;
        }catch (FileNotFoundException e) {
            RLog.e( "not able to create file ", TAG);
            e.printStackTrace();
            return null;
        } catch (IOException e) {
            RLog.e( "not able to write to file ", TAG);
            e.printStackTrace();
            return null;
        } finally {
            CommonUtils.closeSilently(outputStream);
        }
        return file.getAbsolutePath();
    }


    /**
     * This api is used to download files in public contents synchronously.
     */
    public String downloadContentsPublicModeSync(DownloadContentsSyncRequest request) throws ExecutionException,
            InterruptedException {
        // Public-mode counterpart: the download uses the group's folder token and region url
        // stored locally, so the group must already have a row in the group-info table.
        RLog.i("43.DOWNLOAD CONTENTS PUBLIC MODE SYNC", TAG);

        try {
            if (!mShareUtil.isUserAuthenticated()) {
                RLog.i("user not authenticated", TAG);
                throw new IllegalStateException("user not authenticated");
            }
        }catch(SecurityException e){
            RLog.i("Security permission error", TAG);
            return null;
        }

        String serverPath = request.getServerPath();
        String groupId = request.getGroupId();
        DownloadFileResponse resp =null;
        Cursor cursor;
        String groupFolderToken ;
        String groupOrsRegionUrl;

        String[] groupProjection = new String[]{
                "folder_token",
                "ors_region_url",
        };

        // A null group id skips the download entirely and leads to the null return below.
        if(groupId != null) {
            Uri groupUri = Uri.withAppendedPath(RShare.GroupInfo.CONTENT_URI, "group_id");
            Uri groupIdUri = Uri.withAppendedPath(groupUri, groupId);

            // Queries group_info/group_id/<groupId>, the same URI shape getContentsTokenByGroupID
            // uses; a null cursor or no row returns null, closing the cursor first when it exists.
            cursor = RShareApplication.getRShareDbHandler().query(groupIdUri, groupProjection,
                    null, null, null);

            if (cursor == null || cursor.getCount() <= 0) {
                RLog.e("Cursor is null for the group ID " + groupId, TAG);
                if (cursor != null) {
                    cursor.close();
                }
                return null;
            }

            // Only the first row is used; both column names come from the projection above.
            cursor.moveToFirst();
            groupFolderToken = cursor.getString(cursor.getColumnIndexOrThrow("folder_token"));
            groupOrsRegionUrl = cursor.getString(cursor.getColumnIndexOrThrow("ors_region_url"));
            cursor.close();

            // One leading slash is dropped, so "/photos/a.jpg" is sent as "photos/a.jpg"; a second
            // leading slash would remain.
            if (serverPath.startsWith("/")) {
                serverPath = serverPath.substring(1);
            }
            // Downloads by folder token, group id and relative path against the group's region
            // url, again with zero for both long arguments; the body is then written exactly as in
            // the private variant.
            resp = FileManager.downloadContentSync(CommonApplication.getSsfClient(null), null, groupFolderToken, groupId, serverPath, 0L, 0L, groupOrsRegionUrl, null);
        }
        else{
            RLog.e("GroupId is null", TAG);
        }

        if(resp == null){
            RLog.e("Resposne from server is null", TAG);
            return null;
        }

        byte[] response = resp.getResponse();
        FileOutputStream outputStream = null;

        String downloadPath = request.getDownloadPath();
        if(downloadPath == null){
            downloadPath = RSetting.Global.getString(null, "setting_download_folder");
        }
        File dir = new File(downloadPath);

        String fileName = request.getFileName();
        RLog.i(" the file name is " + fileName, TAG);
        if (fileName == null){
            long currentTime = System.currentTimeMillis();
            fileName = String.valueOf(currentTime);
        }
        File file = new File(dir, fileName);

        try {
            outputStream = new FileOutputStream(file);
            outputStream.write(response);
        }  catch(SecurityException e) {
            RLog.e("security permission exception ", TAG);
            RLog.e( " Permission exception", TAG);
            return null;
        }catch (FileNotFoundException e) {
            RLog.e( "not able to create file ", TAG);
            e.printStackTrace();
            return null;
        } catch (IOException e) {
            RLog.e( "not able to write to file ", TAG);
            e.printStackTrace();
            return null;
        } finally {
            CommonUtils.closeSilently(outputStream);
        }
        return file.getAbsolutePath();
    }

    /**
     * This api is used to cancel the upload/download of content token
     */
    public void cancel(final long shareId, final ShareListener listener) {
        // cancel looks first for a running transaction; if none, it falls back to the stored media
        // row, so an entry that pause removed from the busy map can still be cancelled.
        RLog.i("36.CANCEL",TAG);
        Transaction tr = mTrBusyMap.get(shareId);
        if (tr == null) {
            Uri mediaUri = ContentUris.withAppendedId(RShare.Media.CONTENT_URI, shareId);
            Cursor cur = RShareApplication.getRShareDbHandler().query(mediaUri, null, null, null, null);
            int curCount = 0;

            // For an idle entry stored with media_box value 2, the entry's size is subtracted from
            // recorded usage through restoreQuota; other storage types leave quota alone. A
            // running transaction takes the else branch, where no quota is restored in this
            // method.
            if(cur != null && cur.moveToFirst()) {
                curCount = cur.getCount();
                long size = cur.getLong(cur.getColumnIndex("size"));
                int storageType = cur.getInt(cur.getColumnIndex("media_box"));
                if(storageType == 2){
                    restoreQuota(size);
                }
            }
            if(cur != null && !cur.isClosed()) {
                cur.close();
            }
            // No media row means there is nothing to cancel: an invalid-operation error is posted
            // and the method returns before any cleanup.
            if(curCount == 0) {
                CommonApplication.post(new Runnable() {
                    @Override
                    public void run() {
                        final EnhancedShareErrorResponse errorResponse = Utils.getError(EnhancedShareErrorCodes.RESULT_INVALID_OPERATION, "no such mediaId");
                        errorResponse.setShareId(shareId);
                        listener.onError(errorResponse);
                    }
                });
                return;
            }
        } else {
            RLog.d("stop is getting called for " + shareId, TAG);
            // cancel passes 5 to the transaction, while stop passes 3 and pause 4; the entry
            // leaves the busy map right away.
            tr.cancel(5);
            mTrBusyMap.remove(shareId);
        }
        // Success is posted and then the media row for the id is deleted, so the row no longer
        // exists once cancel returns.
        CommonApplication.post(new Runnable() {
            @Override
            public void run() {
                ShareResponse response = new ShareResponse();
                response.setShareId(shareId);
                listener.onSuccess(response);
            }
        });
        cleanupTransactions(shareId);
    }

    /**
     * Subtracts size from the stored byte_usage and clamps at zero: usage 9000 and size 2000 give
     * 7000, usage 5000 and size 8000 give 0. With no stored bundle nothing changes.
     */
    private void restoreQuota(long size) {
        Bundle b = RQuota.get();
        if(b != null) {
            long quotaBarUsage, quotaDbUsage;
            quotaDbUsage = b.getLong("byte_usage");
            quotaBarUsage = quotaDbUsage - size;
            if(quotaBarUsage <= 0)
                quotaBarUsage = 0;
            RLog.i(String.format("Restore usage %d -> %d", quotaDbUsage, quotaBarUsage), TAG);
            RQuota.putQuota(quotaBarUsage, null);
        }
    }

    /**
     * This api is used to stop the upload/download of content token
     */
    public void stop(final long shareId, final ShareListener listener) {
        //stop the upload and delete the media entry
        Transaction tr = mTrBusyMap.get(shareId);
        // stop mirrors cancel but passes 3, never restores quota, and, when no transaction is
        // running, only requires the media row to exist.
        if (tr == null) {
            Uri mediaUri = ContentUris.withAppendedId(RShare.Media.CONTENT_URI, shareId);
            Cursor cur = RShareApplication.getRShareDbHandler().query(mediaUri, null, null, null, null);
            int curCount = cur.getCount();
            cur.close();
            if(curCount == 0) {
                CommonApplication.post(new Runnable() {
                    @Override
                    public void run() {
                        final EnhancedShareErrorResponse errorResponse = Utils.getError(EnhancedShareErrorCodes.RESULT_INVALID_OPERATION, "no such mediaId");
                        errorResponse.setShareId(shareId);
                        listener.onError(errorResponse);
                    }
                });
                return;
            }
        } else {
            RLog.d("stop is getting called for " + shareId, TAG);
            tr.cancel(3);
            mTrBusyMap.remove(shareId);
        }
        CommonApplication.post(new Runnable() {
            @Override
            public void run() {
                ShareResponse response = new ShareResponse();
                response.setShareId(shareId);
                listener.onSuccess(response);
            }
        });
        // As in cancel, the media row is deleted after success is posted.
        cleanupTransactions(shareId);
    }

    /**
     * This api is used to pause the upload/download of content token
     */
    public void pause(final long shareId, final ShareListener listener) {
        //pause the upload (pause will stop the current upload of media and preserves the media Entries)
        RLog.i("38.PAUSE",TAG);
        // pause acts only on a running transaction; an id without one, even with a stored media
        // row, gets an invalid-operation error.
        Transaction tr = mTrBusyMap.get(shareId);
        if (tr == null) {
            CommonApplication.post(new Runnable() {
                @Override
                public void run() {
                    final EnhancedShareErrorResponse errorResponse = Utils.getError(EnhancedShareErrorCodes.RESULT_INVALID_OPERATION, "no such mediaId");
                    errorResponse.setShareId(shareId);
                    listener.onError(errorResponse);
                }
            });
            return;
        } else {
            RLog.d("Pause is getting called for " + shareId, TAG);
            tr.pause(4);
            // The entry leaves the busy map but its media row is kept, since there is no
            // cleanupTransactions call, so cancel and stop still find the row by id afterwards.
            mTrBusyMap.remove(shareId);
        }
        CommonApplication.post(new Runnable() {
            @Override
            public void run() {
                ShareResponse response = new ShareResponse();
                response.setShareId(shareId);
                listener.onSuccess(response);
            }
        });
    }

    /**
     * This api is used to resume the pause upload of content token
     */
    public void resumeShare(final long shareId, final UploadShareContentsListener listener) {
        RLog.i("39. RESUME SHARE",TAG);

        try {
            if (!mShareUtil.isUserAuthenticated()) {
                if (listener != null) {
                    RLog.i("user not authenticated", TAG);
                    final EnhancedShareErrorResponse error =
                            Utils.getError(EnhancedShareErrorCodes.RESULT_AUTH_ERROR,
                                    "authentication failed",
                                    "unable to authenticate user");
                    CommonApplication.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onError(error);
                        }
                    });
                }
                return;
            }
        }catch(SecurityException e) {
            if (listener != null) {
                RLog.i("Security permission error", TAG);
                final EnhancedShareErrorResponse error =
                        Utils.getError(EnhancedShareErrorCodes.RESULT_PERMISSION_ERROR,
                                "Security permission error",
                                "Security permission error");
                CommonApplication.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onError(error);
                    }
                });
            }
            return;
        }
        // Each resume creates a new partial wake lock and stores it in the static field, replacing
        // the previous reference; this method never calls acquire or release on it.
        sWakeLock = ((PowerManager)mContext.getSystemService(Context.POWER_SERVICE)).newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "rshare_resume_share");
        // The busy map is passed along with app id, cid and the new lock; this class never inserts
        // into the map itself.
        Transaction tr = new ResumeShareTransaction(mContext, shareId, listener, mShareAppid, mShareCid, mTrBusyMap, sWakeLock);
        tr.start();
    }

    /**
     * This api is used to resume the pause upload of cloud content
     */
    public void resumeUploadPrivate(final long shareId, final UploadShareContentsListener listener) {
        RLog.i("39. RESUME SHARE CODE",TAG);

        try {
            if (!mShareUtil.isUserAuthenticated()) {
                if (listener != null) {
                    RLog.i("user not authenticated", TAG);
                    final EnhancedShareErrorResponse error =
                            Utils.getError(EnhancedShareErrorCodes.RESULT_AUTH_ERROR,
                                    "authentication failed",
                                    "unable to authenticate user");
                    CommonApplication.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onError(error);
                        }
                    });
                }
                return;
            }
        }catch(SecurityException e) {
            if (listener != null) {
                RLog.i("Security permission error", TAG);
                final EnhancedShareErrorResponse error =
                        Utils.getError(EnhancedShareErrorCodes.RESULT_PERMISSION_ERROR,
                                "Security permission error",
                                "Security permission error");
                CommonApplication.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onError(error);
                    }
                });
            }
            return;
        }
        // Same wake-lock tag as resumeShare; otherwise the flow is identical apart from the
        // transaction type.
        sWakeLock = ((PowerManager)mContext.getSystemService(Context.POWER_SERVICE)).newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "rshare_resume_share");
        Transaction tr = new ResumeUploadPrivateTransaction(mContext, shareId, listener, mShareAppid, mShareCid, mTrBusyMap, sWakeLock);
        tr.start();
    }

    /**
     * This api is used to resume the pause upload of cloud content.
     * Errors are reported through the given listener.
     */
    public void resumeUpload(final long shareId, final UploadContentsListener listener) {
        RLog.i("40.RESUME UPLOAD",TAG);
        UploadInfo wrapper = new UploadInfo();
        wrapper.listener = listener;

        try {
            if (!mShareUtil.isUserAuthenticated()) {
                if (listener != null) {
                    RLog.i("user not authenticated", TAG);
                    final EnhancedShareErrorResponse error =
                            Utils.getError(EnhancedShareErrorCodes.RESULT_AUTH_ERROR,
                                    "authentication failed",
                                    "unable to authenticate user");
                    CommonApplication.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onError(error);
                        }
                    });
                }
                return;
            }
        }catch(SecurityException e) {
            if (listener != null) {
                RLog.i("Security permission error", TAG);
                final EnhancedShareErrorResponse error =
                        Utils.getError(EnhancedShareErrorCodes.RESULT_PERMISSION_ERROR,
                                "Security permission error",
                                "Security permission error");
                CommonApplication.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onError(error);
                    }
                });
            }
            return;
        }
        // Uses its own wake-lock tag and hands the lock and busy map to ResumeUploadTransaction.
        sWakeLock = ((PowerManager)mContext.getSystemService(Context.POWER_SERVICE)).newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "rshare_folder_resume_upload");
        Transaction tr = new ResumeUploadTransaction(mContext, shareId, listener, mShareAppid, mShareCid, mTrBusyMap, sWakeLock);
        tr.start();
    }

    /**
     * This api is used to resume the pause download of content
     */
    public void resumeDownload(final long shareId, final DownloadContentsListener downloadContentsListener, final Bundle userData) {
        RLog.i("11. RESUME DOWNLOAD",TAG);

        try {
            if (!mShareUtil.isUserAuthenticated() && downloadContentsListener != null) {
                RLog.i("user not authenticated", TAG);
                final EnhancedShareErrorResponse downloadErrorResponse =
                        new EnhancedShareErrorResponse(
                                EnhancedShareErrorCodes.RESULT_AUTH_ERROR,
                                "authentication failed",
                                "unable to authenticate user");
                // Errors here are posted, carry the caller's userData so it can be matched to the
                // resume request, and report share id -1.
                downloadErrorResponse.setUserData(userData);
                downloadErrorResponse.setShareId(-1L);
                CommonApplication.post(new Runnable() {
                    @Override
                    public void run() {
                        downloadContentsListener.onError(downloadErrorResponse);
                    }
                });
                return;
            }
        }catch(SecurityException e) {
            if (downloadContentsListener != null) {
                RLog.i("Security permission error", TAG);
                final EnhancedShareErrorResponse downloadErrorResponse =
                        new EnhancedShareErrorResponse(
                                EnhancedShareErrorCodes.RESULT_PERMISSION_ERROR,
                                "Security permission error",
                                "Security permission error");
                downloadErrorResponse.setUserData(userData);
                downloadErrorResponse.setShareId(-1L);
                CommonApplication.post(new Runnable() {
                    @Override
                    public void run() {
                        downloadContentsListener.onError(downloadErrorResponse);
                    }
                });
                return;
            }
        }

        // The wake lock is created and handed to the transaction; this method does not call
        // acquire on it.
        sWakeLock = ((PowerManager)mContext.getSystemService(Context.POWER_SERVICE)).newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "rshare_download");
        RLog.i("[WakeLock] acquire pm lock", TAG);
        // userData goes to the transaction as well as to the error responses above.
        ResumeDownloadTransaction tr =
                new ResumeDownloadTransaction(mContext, shareId, downloadContentsListener, mShareAppid, mShareCid, mTrBusyMap, userData, sWakeLock);
        tr.start();
    }

    /**
     * This feature can be used to get the shared contents list from the cloud server.
     * Gets the shared content list from cloud.
     */
    public void getSharedContentsList(@NonNull ContentListRequest request,
                                             ContentsInfoListener listener) {
        RLog.i("12.GET SHARED CONTENTS LIST", TAG);

        try {
            // When unauthenticated with no listener, the method just logs and returns. Both
            // failure branches report RESULT_AUTH_ERROR with the request token.
            if (!mShareUtil.isUserAuthenticated()) {
                if (listener != null) {
                    RLog.i("user not authenticated", TAG);
                    CommonApplication.post(new Runnable() {
                        @Override
                        public void run() {
                            final EnhancedShareErrorResponse errorResponse =
                                    Utils.getError(EnhancedShareErrorCodes.RESULT_AUTH_ERROR,
                                            "user not authenticated",
                                            null);
                            errorResponse.setRequestToken(request.getRequestToken());
                            listener.onError(errorResponse);
                        }
                    });
                    return;
                } else {
                    RLog.i("listener is null", TAG);
                    return;
                }
            }
        }catch(SecurityException e) {
            if (listener != null) {
                RLog.i("Security error", TAG);
                CommonApplication.post(new Runnable() {
                    @Override
                    public void run() {
                        final EnhancedShareErrorResponse errorResponse =
                                Utils.getError(EnhancedShareErrorCodes.RESULT_AUTH_ERROR,
                                        "user not authenticated",
                                        null);
                        errorResponse.setRequestToken(request.getRequestToken());
                        listener.onError(errorResponse);
                    }
                });
            }
            return;
        }

        // The listener may be null here; the transaction is started regardless.
        Transaction tr = new GetContentsListTransaction(mContext, request, listener);
        tr.start();
    }

    /**
     * This feature can be used to get the uploaded files quota.
     * Returns the quota holding by the user in cloud.
     */
    public QuotaInfo getUploadedCapacityQuota() {
        QuotaInfo quotaInfo = null;

        Bundle data;
        // Reads the quota bundle synchronously; a SecurityException or no stored bundle returns
        // null, otherwise byte_usage and quota are copied, each defaulting to 0 when the key is
        // absent.
        try {
            data = RQuota.get();
        }catch(SecurityException e) {
            RLog.w("Security permission error", TAG);
            return quotaInfo;
        }
        if (data == null) {
            RLog.w("User not authenticated or dergistered", TAG);
        } else {
            quotaInfo = new QuotaInfo();
            quotaInfo.setByteUsage(data.getLong("byte_usage"));
            quotaInfo.setTotalQuota(data.getLong("quota"));
        }
        return quotaInfo;
    }

    /**
     * This feature can be used to get the file count quota.
     * Returns the number of file holding by the user in cloud.
     */
    public int getUploadedFileCount() {
        RLog.i("30.GET UPLOADED FILE COUNT",TAG);
        int uploadFileCount = 0;
        // Unlike getUploadedCapacityQuota there is no SecurityException handling here; a missing
        // bundle or key yields 0.
        Bundle data = RQuota.get();
        if(data != null) {
            uploadFileCount = data.getInt("uploaded_file_count", 0);
        }
        return uploadFileCount;
    }

    /**
     * This feature can be used to get the shared contents information from the cloud server.
     * Gets the shared content information from cloud.
     */
    public void getSharedContentsInfo(@NonNull ContentInfoRequest request,
                                             ContentsInfoListener infoListener) {
        RLog.i("13.GET SHARED CONTENTS INFO", TAG);

        try {
            // Both failure branches post RESULT_AUTH_ERROR with the request's content token; a
            // null listener just returns.
            if (!mShareUtil.isUserAuthenticated()) {
                if (infoListener != null) {
                    RLog.i("user not authenticated", TAG);
                    CommonApplication.post(new Runnable() {
                        @Override
                        public void run() {
                            final EnhancedShareErrorResponse errorResponse =
                                    Utils.getError(EnhancedShareErrorCodes.RESULT_AUTH_ERROR,
                                            "user not authenticated",
                                            null);
                            errorResponse.setContentToken(request.getContentToken());
                            infoListener.onError(errorResponse);
                        }
                    });
                    return;
                } else {
                    RLog.i("listener is null", TAG);
                    return;
                }
            }
        }catch(SecurityException e){
            if(infoListener != null){
                RLog.i("Security Exception", TAG);
                CommonApplication.post(new Runnable() {
                    @Override
                    public void run() {
                        final EnhancedShareErrorResponse errorResponse =
                                Utils.getError(EnhancedShareErrorCodes.RESULT_AUTH_ERROR,
                                        "user not authenticated",
                                        null);
                        errorResponse.setContentToken(request.getContentToken());
                        infoListener.onError(errorResponse);
                    }
                });
            }
            return;
        }

        Transaction tr = new GetContentsInformationTransaction(mContext, request, infoListener);
        tr.start();
    }

    /**
     * This feature can be used to get the shared contents change information from the cloud server.
     */
    @Deprecated
    public void getSharedContentsChangeInfo(@NonNull ContentChangeInfoRequest request,
                                                   ContentsInfoListener infoListener) {
        RLog.i("14.GET SHARED CONTENTS CHANGE INFO", TAG);

        // Deprecated; gated like getSharedContentsInfo, with errors carrying the content token,
        // then run through GetContentsChangeTransaction.
        try {
            if (!mShareUtil.isUserAuthenticated()) {
                if (infoListener != null) {
                    RLog.i("user not authenticated", TAG);
                    CommonApplication.post(new Runnable() {
                        @Override
                        public void run() {
                            final EnhancedShareErrorResponse errorResponse =
                                    Utils.getError(EnhancedShareErrorCodes.RESULT_AUTH_ERROR,
                                            "user not authenticated",
                                            null);
                            errorResponse.setContentToken(request.getContentToken());
                            infoListener.onError(errorResponse);
                        }
                    });
                }
                return;
            }
        }catch(SecurityException e) {
            if (infoListener != null) {
                RLog.i("Security Exception", TAG);
                CommonApplication.post(new Runnable() {
                    @Override
                    public void run() {
                        final EnhancedShareErrorResponse errorResponse =
                                Utils.getError(EnhancedShareErrorCodes.RESULT_AUTH_ERROR,
                                        "user not authenticated",
                                        null);
                        errorResponse.setContentToken(request.getContentToken());
                        infoListener.onError(errorResponse);
                    }
                });
            }
            return;
        }

        Transaction tr = new GetContentsChangeTransaction(mContext, request, infoListener);
        tr.start();
    }

    /**
     * Share a message with a contacts
     *
     * @param request  MessageShareRequest
     * @param listener ShareListener
     *
     */
    public void shareMessage(@NonNull MessageShareRequest request, ShareListener listener) {
        RLog.i("15.SHARE MESSAGE",TAG);
        final ShareListener finalListener = listener;

        // Failures are posted with auth or permission codes; the request itself is not inspected
        // before MessageShareTransaction starts.
        try {
            if (!mShareUtil.isUserAuthenticated()) {
                if(listener != null) {
                    RLog.i("user not authenticated", TAG);
                    final EnhancedShareErrorResponse errorResponse =
                            Utils.getError(EnhancedShareErrorCodes.RESULT_AUTH_ERROR,
                                    "authentication failed",
                                    "unable to authenticate user");
                    CommonApplication.post(new Runnable() {
                        @Override
                        public void run() {
                            finalListener.onError(errorResponse);
                        }
                    });
                }
                return;
            }
        } catch (SecurityException e) {
            if(listener != null) {
                RLog.i("Security Exception", TAG);
                final EnhancedShareErrorResponse errorResponse =
                        Utils.getError(EnhancedShareErrorCodes.RESULT_PERMISSION_ERROR,
                                "Security Exception",
                                "Security Exception");
                CommonApplication.post(new Runnable() {
                    @Override
                    public void run() {
                        finalListener.onError(errorResponse);
                    }
                });
            }
            return;
        }

        Transaction transaction = new MessageShareTransaction(mContext, request, listener);
        transaction.start();
    }

    /**
     * Gets the file information from the server by public token.
     * EnhancedShare service sends error if not succeeded.
     **/
    public void getFileInformationUsingPublicToken(@NonNull final String publicToken, @NonNull final String authCode,
                                                   CloudListener listener) throws IllegalArgumentException {
        RLog.i("16.GET FILE INFORMATION USING PUBLIC TOKEN ", TAG);

        // @NonNull is not enforced at run time, so nulls are checked explicitly and throw
        // IllegalArgumentException; empty strings pass.
        if(publicToken == null || authCode == null) {
            RLog.i("public token or auth code missing", TAG);
            throw new IllegalArgumentException("public token or auth code missing in downloadFilePublicToken");
        }

        try {
            if (!mShareUtil.isUserAuthenticated()) {
                if (listener != null) {
                    RLog.i("user not authenticated", TAG);
                    final EnhancedShareErrorResponse errorResponse =
                            Utils.getError(EnhancedShareErrorCodes.RESULT_AUTH_ERROR,
                                    "authentication failed",
                                    "unable to authenticate user");
                    // The public token is attached before posting in the auth case and inside the
                    // Runnable in the permission case; either way the listener sees it.
                    errorResponse.setPublicToken(publicToken);
                    CommonApplication.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onError(errorResponse);
                        }
                    });
                }
                return;
            }
        }catch(SecurityException e) {
            if (listener != null){
                RLog.i("Security exception", TAG);
                final EnhancedShareErrorResponse errorResponse =
                        Utils.getError(EnhancedShareErrorCodes.RESULT_PERMISSION_ERROR,
                                "Security exception",
                                "Security exception");
                CommonApplication.post(new Runnable() {
                    @Override
                    public void run() {
                        errorResponse.setPublicToken(publicToken);
                        listener.onError(errorResponse);
                    }
                });
            }
            return;
        }
        Transaction tr = new GetFileInformationTransaction(mContext, publicToken, authCode, listener);
        tr.start();
    }

    /**
     * Downloads a contents from the server by public token.
     * EnhancedShare service sends the error if not succeeded.
     **/
    public void downloadFilePublicToken(@NonNull final String publicToken, @NonNull final String authCode,
                                        DownloadContentsListener downloadContentsListener) {
        RLog.i("17.DOWNLOAD FILE PUBLIC TOKEN", TAG);
        // Same null checks as above. Errors here are delivered synchronously with share id -1 and
        // no token attached.
        if(publicToken == null || authCode == null) {
            RLog.i("public token or auth code missing", TAG);
            throw new IllegalArgumentException("public token or auth code missing in downloadFilePublicToken");
        }

        try {
            if (!mShareUtil.isUserAuthenticated() && downloadContentsListener != null) {
                RLog.i("user not authenticated", TAG);
                final EnhancedShareErrorResponse  errorResponse =
                        new EnhancedShareErrorResponse(EnhancedShareErrorCodes.RESULT_AUTH_ERROR,
                                "authentication failed",
                                "unable to authenticate user");
                errorResponse.setShareId(-1L);
                downloadContentsListener.onError(errorResponse);
                return;
            }
        }catch(SecurityException e) {
            if (downloadContentsListener != null){
                RLog.i("Security permission error", TAG);
                final EnhancedShareErrorResponse error =
                        new EnhancedShareErrorResponse(EnhancedShareErrorCodes.RESULT_PERMISSION_ERROR,
                                "Security permission error",
                                "Security permission error");
                error.setShareId(-1L);
                downloadContentsListener.onError(error);
                return;
            }
        }

        // Download by public token runs as a Transaction without the busy map or wake lock, unlike
        // the worker-task downloads.
        Transaction tr = new DownloadFileByPublicTokenTransaction(mContext, publicToken,
                authCode, downloadContentsListener);
        tr.start();
    }

    /**
     * This api is used to give an interface to get the server timestamp in mobile device.
     */
    public void getServerTimeStamp(@NonNull final String groupId, ShareListener timeStampListener ){
        // The group-id check runs before the log line and throws IllegalArgumentException for
        // null.
        if(groupId == null) {
            RLog.i("groupid is null", TAG);
            throw new IllegalArgumentException("groupid is null");
        }
        RLog.i("18.GET SERVER TIME STAMP", TAG);
        try {
            if (!mShareUtil.isUserAuthenticated()) {
                if (timeStampListener != null) {
                    RLog.i("user not authenticated", TAG);
                    final EnhancedShareErrorResponse error = Utils.getError(EnhancedShareErrorCodes.RESULT_AUTH_ERROR, "authentication failed", "unable to authenticate user");
                    CommonApplication.post(new Runnable() {
                        @Override
                        public void run() {
                            // Inside the Runnable the code is overwritten with RESULT_ERROR, so
                            // this method's listener sees RESULT_ERROR for both auth and
                            // permission failures.
                            error.setErrorCode(EnhancedShareErrorCodes.RESULT_ERROR);
                            timeStampListener.onError(error);
                        }
                    });
                }
                return;
            }
        }catch(SecurityException e) {
            if (timeStampListener != null) {
                RLog.i("Security Exception", TAG);
                final EnhancedShareErrorResponse error = Utils.getError(EnhancedShareErrorCodes.RESULT_PERMISSION_ERROR, "Security Exception", "Security Exception");
                CommonApplication.post(new Runnable() {
                    @Override
                    public void run() {
                        error.setErrorCode(EnhancedShareErrorCodes.RESULT_ERROR);
                        timeStampListener.onError(error);
                    }
                });
            }
            return;
        }

        Transaction tr = new GetServerTimeStampTransaction(mContext, groupId, timeStampListener);
        tr.start();
    }

    public void getFolderInfo(FolderInfoRequest request,CloudListener listener){
        RLog.i("19.GET FOLDER INFO",TAG);
        try {
            if (!mShareUtil.isUserAuthenticated()) {
                if (listener != null) {
                    RLog.i("user not authenticated", TAG);
                    final FolderInfoRequest finalRequest = request;
                    final CloudListener finalListener = listener;
                    // The error's group id is read from the request inside the Runnable, when the
                    // error is delivered.
                    final EnhancedShareErrorResponse errorResponse = Utils.getError(EnhancedShareErrorCodes.RESULT_AUTH_ERROR,"authentication failed","unable to authenticate user");
                    CommonApplication.post(new Runnable() {
                        @Override
                        public void run() {
                            errorResponse.setGroupId(finalRequest.getGroupId());
                            finalListener.onError(errorResponse);
                        }
                    });
                }
                return;
            }
        }catch(SecurityException e) {
            if (listener != null) {
                RLog.i("Security Exception", TAG);
                final FolderInfoRequest finalRequest = request;
                final CloudListener finalListener = listener;
                final EnhancedShareErrorResponse errorResponse = Utils.getError(EnhancedShareErrorCodes.RESULT_PERMISSION_ERROR,"Security Exception","Security Exception");
                CommonApplication.post(new Runnable() {
                    @Override
                    public void run() {
                        errorResponse.setGroupId(finalRequest.getGroupId());
                        finalListener.onError(errorResponse);
                    }
                });
            }
            return;
        }

        Transaction tr = new GetFolderInfoTransaction(mContext, request, listener);
        tr.start();
    }

    /**
     * This feature can be used to generate the token for 'share folder'.
     **/
    public void createPublicFolderToken(@NonNull CreatePublicFolderTokenRequest request,
                                                   ShareListener listener) throws IllegalArgumentException {
        RLog.i("20.CREATE PUBLIC FOLDER TOKEN",TAG);
        // Gates on authentication, then starts CreatePublicFolderTransaction; errors from this
        // method carry no identifying token.
        try {
            if (!mShareUtil.isUserAuthenticated()) {
                if (listener != null) {
                    RLog.i("user not authenticated", TAG);
                    final ShareListener finalListener = listener;
                    final EnhancedShareErrorResponse error = Utils.getError(EnhancedShareErrorCodes.RESULT_AUTH_ERROR,"authentication failed","unable to authenticate user");
                    CommonApplication.post(new Runnable() {
                        @Override
                        public void run() {
                            finalListener.onError(error);
                        }
                    });
                }
                return;
            }
        }catch(SecurityException e) {
            if (listener != null) {
                RLog.i("Security Exception", TAG);
                final ShareListener finalListener = listener;
                final EnhancedShareErrorResponse error = Utils.getError(EnhancedShareErrorCodes.RESULT_PERMISSION_ERROR,"Security Exception","Security Exception");
                CommonApplication.post(new Runnable() {
                    @Override
                    public void run() {
                        finalListener.onError(error);
                    }
                });
            }
            return;
        }

        Transaction tr = new CreatePublicFolderTransaction(mContext, request, listener);
        tr.start();
    }

    /**
     * This feature can be used to receive content token by providing group id
     * @param groupid group id
     * @return contents token if the group id exist, null if it is not exist
     */
    public String getContentsTokenByGroupID(@NonNull  String groupid) {
        String resultToken = null;

        // Synchronous local lookup with no network call and no authentication check: returns the
        // first row's contents_token for the group, or null when there is no row or the id is
        // null.
        if(groupid != null) {
            String contentsToken;
            Uri groupidUri = Uri.withAppendedPath(RShare.GroupInfo.CONTENT_URI, "group_id");
            Uri contentstokenUri = Uri.withAppendedPath(groupidUri, groupid);
            Cursor c = RShareApplication.getRShareDbHandler().query(contentstokenUri, CONTENT_TOKEN_PROJECTION, null, null, null);

            if (c != null && c.getCount() > 0) {
                c.moveToFirst();
                contentsToken = c.getString(0);
                RLog.i("contentstoken in group_info DB : " + contentsToken, TAG);
                resultToken = contentsToken;
            } else {
                RLog.i("contentstoken is not exist for gruopid : " + groupid, TAG);
            }
            if (c != null)
                c.close();
        } else {
            RLog.i("groupid is null", TAG);
        }
        return resultToken;
    }

    /**
     * This feature can be used to receive sharefolder token( and folder ORS ) by providing content token.
     * The result is delivered to the listener.
     */
    public void getPublicFolderToken(@NonNull final String contentToken, String[] urlIds,
                                              final ShareListener listener) throws IllegalArgumentException {
        RLog.i("21.GET PUBLIC FOLDER TOKEN",TAG);

        if(contentToken == null) {
            RLog.i("contentToken is null", TAG);
            throw new IllegalArgumentException("contentToken is null");
        }

        try {
            if (!mShareUtil.isUserAuthenticated()) {
                if (listener != null) {
                    RLog.i("user not authenticated", TAG);
                    CommonApplication.post(new Runnable() {
                        @Override
                        public void run() {
                            final EnhancedShareErrorResponse errorResponse =
                                    Utils.getError(EnhancedShareErrorCodes.RESULT_AUTH_ERROR,
                                            "authentication failed",
                                            "unable to authenticate user");
                            errorResponse.setContentToken(contentToken);
                            listener.onError(errorResponse);
                        }
                    });
                }
                return;
            }
        }catch(SecurityException e) {
            if (listener != null) {
                RLog.i("Security Exception", TAG);
                CommonApplication.post(new Runnable() {
                    @Override
                    public void run() {
                        final EnhancedShareErrorResponse errorResponse =
                                Utils.getError(EnhancedShareErrorCodes.RESULT_PERMISSION_ERROR,
                                        "Security Exception",
                                        "Security Exception");
                        errorResponse.setContentToken(contentToken);
                        listener.onError(errorResponse);
                    }
                });
            }
            return;
        }

        // The true flag and urlIds, which may be null as writeFolderInDB passes them, go to
        // GetFolderTokenUrlTransaction unchanged.
        Transaction tr = new GetFolderTokenUrlTransaction(mContext, contentToken, listener, true, urlIds);
        tr.start();
    }

    /**
     * Deprecated; gated like the other calls and run through TouchObjectTransaction.
     */
    @Deprecated
    public void touchObject(@NonNull TouchObjectRequest touchObjectRequest,
                            CloudListener touchObjectListener) {
        RLog.i("22.TOUCH OBJECT",TAG);

        try {
            if (!mShareUtil.isUserAuthenticated()) {
                if (touchObjectListener != null) {
                    RLog.i("user not authenticated", TAG);
                    final CloudListener finalTouchObjectListener = touchObjectListener;
                    final EnhancedShareErrorResponse error = Utils.getError(EnhancedShareErrorCodes.RESULT_AUTH_ERROR,
                            "authentication failed",
                            "unable to authenticate user");
                    CommonApplication.post(new Runnable() {
                        @Override
                        public void run() {
                            finalTouchObjectListener.onError(error);
                        }
                    });
                }
                return;
            }
        }catch(SecurityException e) {
            if (touchObjectListener != null) {
                RLog.i("Security exception", TAG);
                final CloudListener finalTouchObjectListener = touchObjectListener;
                final EnhancedShareErrorResponse error = Utils.getError(EnhancedShareErrorCodes.RESULT_PERMISSION_ERROR,
                                                                    "Security exception",
                                                                    "Security exception");
                CommonApplication.post(new Runnable() {
                    @Override
                    public void run() {
                        finalTouchObjectListener.onError(error);
                    }
                });
            }
            return;
        }

        Transaction tr = new TouchObjectTransaction(mContext, touchObjectRequest, touchObjectListener);
        tr.start();
    }

    /**
     * Gets the ORS policy from the server.
     * EnhancedShare service sends the appropriate error in onError if not succeeded.
     **/
    public void getOrsPolicy (CloudListener getORSPolicyListener) {
        RLog.i("23.GET ORS POLICY", TAG);

        try {
            if (!mShareUtil.isUserAuthenticated()) {
                if (getORSPolicyListener != null) {
                    RLog.i("user not authenticated", TAG);
                    final EnhancedShareErrorResponse error = Utils.getError(EnhancedShareErrorCodes.RESULT_AUTH_ERROR,
                                                                                "authentication failed",
                                                                                "unable to authenticate user");
                    CommonApplication.post(new Runnable() {
                        @Override
                        public void run() {
                            getORSPolicyListener.onError(error);
                        }
                    });
                }
                return;
            }
        }catch(SecurityException e) {
            if (getORSPolicyListener != null) {
                RLog.i("Security Exception", TAG);
                // The permission branch here passes the numeric code -13 rather than a named
                // EnhancedShareErrorCodes constant.
                final EnhancedShareErrorResponse error = Utils.getError(-13,
                                                                            "Security Exception",
                                                                            "Security Exception");
                CommonApplication.post(new Runnable() {
                    @Override
                    public void run() {
                        getORSPolicyListener.onError(error);
                    }
                });
            }
            return;
        }

        // Argument order here is cid then app id, the reverse of the transactions that take app id
        // first.
        Transaction tr = new GetORSPolicyTransaction(mContext, mShareCid, mShareAppid, getORSPolicyListener);
        tr.start();
    }

    /**
     * Gets the share policy from the server.
     * EnhancedShare service sends the appropriate error in onError if not succeeded.
     **/
    public void getSharePolicy(GetSharePolicyListener getSharePolicyListener) {
        RLog.i("24. GET SHARE POLICY",TAG);

        try {
            if (!mShareUtil.isUserAuthenticated()) {
                if (getSharePolicyListener != null) {
                    RLog.i("user not authenticated", TAG);
                    final EnhancedShareErrorResponse error = Utils.getError(EnhancedShareErrorCodes.RESULT_AUTH_ERROR,
                            "authentication failed",
                            "unable to authenticate user");
                    CommonApplication.post(new Runnable() {
                        @Override
                        public void run() {
                            getSharePolicyListener.onError(error);
                        }
                    });
                }
                return;
            }
        }catch(SecurityException e) {
            if (getSharePolicyListener != null) {
                RLog.i("Security Exception", TAG);
                // Same numeric code -13 for the permission branch as in getOrsPolicy.
                final EnhancedShareErrorResponse error = Utils.getError(-13,
                                                            "Security Exception",
                                                            "Security Exception");
                CommonApplication.post(new Runnable() {
                    @Override
                    public void run() {
                        getSharePolicyListener.onError(error);
                    }
                });
            }
            return;
        }

        // Same cid-before-app-id order as getOrsPolicy.
        Transaction tr = new GetSharePolicyTransaction(mContext, mShareCid, mShareAppid, getSharePolicyListener);
        tr.start();
    }

    /**
     * Locks an object on the server.
     * EnhancedShare service sends the appropriate error in onError if not succeeded.
     **/
    public void lockObject(@NonNull LockObjectRequest lockObjectRequest,
                            CloudListener lockObjectListener) {
        RLog.i("25.LOCK OBJECT", TAG);

        try {
            if (!mShareUtil.isUserAuthenticated()) {
                if (lockObjectListener != null) {
                    RLog.i("user not authenticated", TAG);
                    final EnhancedShareErrorResponse error = Utils.getError(EnhancedShareErrorCodes.RESULT_AUTH_ERROR,
                            "authentication failed",
                            "unable to authenticate user");
                    CommonApplication.post(new Runnable() {
                        @Override
                        public void run() {
                            lockObjectListener.onError(error);
                        }
                    });
                }
                return;
            }
        }catch(SecurityException e) {
            if (lockObjectListener != null) {
                RLog.i("Security Exception", TAG);
                final EnhancedShareErrorResponse error = Utils.getError(EnhancedShareErrorCodes.RESULT_PERMISSION_ERROR,
                        "Security Exception",
                        "Security Exception");
                CommonApplication.post(new Runnable() {
                    @Override
                    public void run() {
                        lockObjectListener.onError(error);
                    }
                });
            }
            return;
        }

        // lockObject and unlockObject take the same request type and gating; only the transaction
        // class differs.
        Transaction tr = new LockObjectTransaction(mContext, lockObjectRequest, lockObjectListener);
        tr.start();
    }

    /**
     * Unlocks an object on the server.
     * EnhancedShare service sends the appropriate error in onError if not succeeded.
     **/
    public void unlockObject(@NonNull LockObjectRequest lockObjectRequest,
                           CloudListener lockObjectListener) {
        RLog.i("26.UNLOCK OBJECT", TAG);

        try {
            if (!mShareUtil.isUserAuthenticated()) {
                if (lockObjectListener != null) {
                    RLog.i("user not authenticated", TAG);
                    final EnhancedShareErrorResponse error = Utils.getError(EnhancedShareErrorCodes.RESULT_AUTH_ERROR,
                            "authentication failed",
                            "unable to authenticate user");
                    CommonApplication.post(new Runnable() {
                        @Override
                        public void run() {
                            lockObjectListener.onError(error);
                        }
                    });
                }
                return;
            }
        }catch(SecurityException e) {
            if (lockObjectListener != null) {
                RLog.i("Security Exception", TAG);
                final EnhancedShareErrorResponse error = Utils.getError(EnhancedShareErrorCodes.RESULT_PERMISSION_ERROR,
                        "Security Exception",
                        "Security Exception");
                CommonApplication.post(new Runnable() {
                    @Override
                    public void run() {
                        lockObjectListener.onError(error);
                    }
                });
            }
            return;
        }

        Transaction tr = new UnlockObjectTransaction(mContext, lockObjectRequest, lockObjectListener);
        tr.start();
    }

    /**
     * This feature can be used to get the folder expiry time.
     **/
    public void getFolderExpiryTime(@NonNull final String groupid,
            final ShareListener listener){
        // A null group id throws before the log line; the transaction also receives app id and
        // cid.
        if(groupid == null) {
            RLog.i("groupid is null", TAG);
            throw new IllegalArgumentException("groupid is null");
        }
        RLog.i("45.GET FOLDER EXPIRY TIME",TAG);

        try {
            if (!mShareUtil.isUserAuthenticated()) {
                if (listener != null) {
                    RLog.i("user not authenticated", TAG);
                    final EnhancedShareErrorResponse error = Utils.getError(EnhancedShareErrorCodes.RESULT_AUTH_ERROR,
                            "authentication failed",
                            "unable to authenticate user");
                    CommonApplication.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onError(error);
                        }
                    });
                }
                return;
            }
        }catch(SecurityException e) {
            if (listener != null) {
                RLog.i("Security Exception", TAG);
                final EnhancedShareErrorResponse error = Utils.getError(EnhancedShareErrorCodes.RESULT_PERMISSION_ERROR,
                        "Security Exception",
                        "Security Exception");
                CommonApplication.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onError(error);
                    }
                });
            }
            return;
        }

        Transaction tr = new GetFolderExpiredTimeTransaction(mContext, groupid, listener, mShareAppid, mShareCid);
        tr.start();
    }

    /**
     * This feature can be used to get the folder Ors.
     **/
    public void getORSServerURL(@NonNull final String contentToken, final ShareListener listener) throws IllegalArgumentException{
        RLog.i("46.GET ORS SERVER URL",TAG);

        if(contentToken == null) {
            RLog.i("contentToken is null", TAG);
            throw new IllegalArgumentException("contentToken is null");
        }
        // Errors carry the content token in both branches; writeFolderInDB uses this method as the
        // first step of its chain.
        try {
            if (!mShareUtil.isUserAuthenticated()) {
                if (listener != null) {
                    RLog.i("user not authenticated", TAG);
                    CommonApplication.post(new Runnable() {
                        @Override
                        public void run() {
                            final EnhancedShareErrorResponse errorResponse =
                                    Utils.getError(EnhancedShareErrorCodes.RESULT_AUTH_ERROR,
                                            "authentication failed",
                                            "unable to authenticate user");
                            errorResponse.setContentToken(contentToken);
                            listener.onError(errorResponse);
                        }
                    });
                }
                return;
            }
        }catch(SecurityException e) {
            if (listener != null) {
                RLog.i("Security Exception", TAG);
                CommonApplication.post(new Runnable() {
                    @Override
                    public void run() {
                        final EnhancedShareErrorResponse errorResponse =
                                Utils.getError(EnhancedShareErrorCodes.RESULT_PERMISSION_ERROR,
                                        "Security Exception",
                                        "Security Exception");
                        errorResponse.setContentToken(contentToken);
                        listener.onError(errorResponse);
                    }
                });
            }
            return;
        }

        Transaction tr = new GetFolderOrsTransaction(mContext, contentToken, listener, mShareAppid, mShareCid);
        tr.start();
    }

    /**
     * This feature can be used to get the webURLs.
     * The result is delivered to the listener.
     **/
    public void getWebURLs(@NonNull final String contentToken, String[] urlIds, final ShareListener listener) throws IllegalArgumentException{
        RLog.i("46.GET ORS SERVER URL",TAG);

        if(contentToken == null) {
            RLog.i("contentToken is null", TAG);
            throw new IllegalArgumentException("contentToken is null");
        }
        // Same gating as getORSServerURL; urlIds are passed unchanged to
        // GetFolderWebUrlTransaction along with app id and cid.
        try {
            if (!mShareUtil.isUserAuthenticated()) {
                if (listener != null) {
                    RLog.i("user not authenticated", TAG);
                    CommonApplication.post(new Runnable() {
                        @Override
                        public void run() {
                            final EnhancedShareErrorResponse errorResponse =
                                    Utils.getError(EnhancedShareErrorCodes.RESULT_AUTH_ERROR,
                                            "authentication failed",
                                            "unable to authenticate user");
                            errorResponse.setContentToken(contentToken);
                            listener.onError(errorResponse);
                        }
                    });
                }
                return;
            }
        }catch(SecurityException e) {
            if (listener != null) {
                RLog.i("Security Exception", TAG);
                CommonApplication.post(new Runnable() {
                    @Override
                    public void run() {
                        final EnhancedShareErrorResponse errorResponse =
                                Utils.getError(EnhancedShareErrorCodes.RESULT_PERMISSION_ERROR,
                                        "Security Exception",
                                        "Security Exception");
                        errorResponse.setContentToken(contentToken);
                        listener.onError(errorResponse);
                    }
                });
            }
            return;
        }

        Transaction tr = new GetFolderWebUrlTransaction(mContext, contentToken, urlIds, listener, mShareAppid, mShareCid);
        tr.start();
    }

    /**
     * Chains two asynchronous calls for one content token: getORSServerURL first, then, on its
     * success, getPublicFolderToken with no url ids. The caller's listener gets an error from
     * whichever step fails, and onSuccess once, with the folder-token response.
     */
    private void writeFolderInDB(@NonNull final String contents_token, final ShareListener listener) {

        // Second-step listener: forwards the folder-token response or the error to the caller.
        final ShareListener getPushFolderTokenListener  = new ShareListener() {

            @Override
            public void onError(EnhancedShareErrorResponse error) {
                RLog.e("Error :: " + error.getErrorMessage() + " request token: ", TAG);
                listener.onError(error);
            }

            @Override
            public void onSuccess(ShareResponse response) {

                String text = "folderToken came " + response.getFolderToken() +  " folderTokenExpirytime: " + response.getFolderTokenExpiryTime();
                listener.onSuccess(response);
                RLog.i(text, TAG);
            }

        };

        // First-step listener: the ORS url is only logged, and success of this step starts the
        // folder-token request.
        final  ShareListener getORSServerURLlistener = new ShareListener() {

            @Override
            public void onError(EnhancedShareErrorResponse error) {
                RLog.e("Error :: " + error.getErrorMessage() + " request token: ", TAG);
                listener.onError(error);
            }

            @Override
            public void onSuccess(ShareResponse response) {
                RLog.i("folderORsUrl came " + response.getFolderOrsUrl(), TAG);
                // The nested call goes through the public method, so it repeats the authentication
                // gate before its transaction starts.
                getPublicFolderToken(contents_token, null, getPushFolderTokenListener);
            }

        };

        // Starting with the ORS lookup makes the folder-token request depend on its success; an
        // ORS failure means no folder-token request is made.
        getORSServerURL(contents_token, getORSServerURLlistener);
    }

    /**
     * Gets the shared contents list for the group and, for each received content token,
     * fetches the folder ORS url and folder token.
     */
    public void folderSyncUseGroupId(@NonNull String groupId, final ShareListener listener) {
        // resListener and listener refer to the same object.
        final ShareListener resListener = listener;

        // create a listener for getSharedContentsList
        ContentsInfoListener contentListListener =  new ContentsInfoListener() {

            @Override
            public void onSuccess(ContentsInfoResponse response) {
                // An empty or null received list ends the sync without any callback to the caller.
                if (response.getReceivedContents() == null || response.getReceivedContents().size() == 0) {
                    RLog.i("Nobody shared with u anything", TAG);
                    return;
                }
                // One writeFolderInDB chain per token, all started in this loop; with three tokens
                // the caller can receive up to three onSuccess calls, in whatever order the chains
                // finish.
                for (ReceivedContentTokenMeta element : response.getReceivedContents()) {
                    RLog.i(element.contents_token, TAG);
                    writeFolderInDB(element.contents_token, listener);
                }
            }

            @Override
            public void onError(EnhancedShareErrorResponse error) {
                RLog.e("Error :: " + error.getErrorMessage() + " request token: ", TAG);
                // List errors reach the caller with the content token cleared.
                error.setContentToken(null);
                resListener.onError(error);
            }
        };

        // The request carries only the group id; getSharedContentsList applies its own
        // authentication gate and reports failures to the listener above.
        ContentListRequest contentListRequest = new ContentListRequest.Builder().setGroupId(groupId)
                .build();
        getSharedContentsList(contentListRequest, contentListListener);
    }

    /**
     * Deletes just the media row for the id; cancel and stop call it after posting success.
     */
    private void cleanupTransactions(long mediaId) {
        Uri uri = ContentUris.withAppendedId(RShare.Media.CONTENT_URI, mediaId);
        RShareApplication.getRShareDbHandler().delete(uri, null, null);
    }

    /**
     * Deletes every media row; onDeregister calls it once and cancelAll on each pass of its loop.
     */
    private void cleanupTransactions() {
        Uri uri = RShare.Media.CONTENT_URI;
        RShareApplication.getRShareDbHandler().delete(uri, null, null);
    }

    /**
     * This api is used to pause all the upload/download of content token
     */
    public void pauseAll(final ShareListener listener) {
        RLog.i("38.PAUSE ALL",TAG);

        // With no running transactions the method returns without calling the listener at all.
        int busyTrCount = mTrBusyMap.size();

        if(busyTrCount == 0) {
            return;
        }

        // Keys and values are copied into arrays and paired by index, which relies on both views
        // of the map iterating in the same order.
        Transaction[] transactions = mTrBusyMap.values().toArray(new Transaction[busyTrCount]);
        Long[] shareIds = mTrBusyMap.keySet().toArray(new Long[busyTrCount]);
        final ArrayList<Long> successShareIds = new ArrayList<Long> ();
        final ArrayList<EnhancedShareErrorResponse> errorDetails = new ArrayList<EnhancedShareErrorResponse> ();
        int i = 0;
        for(Transaction tr:transactions) {
            long mediaId = shareIds[i];
            // A null value is recorded as an invalid-operation error for its id; otherwise the
            // entry is removed, paused with 4 and listed as succeeded. Media rows stay in place.
            if (tr == null) {
                EnhancedShareErrorResponse errorResponse = Utils.getError(EnhancedShareErrorCodes.RESULT_INVALID_OPERATION, "no such mediaId");
                errorResponse.setShareId(mediaId);
                errorDetails.add(errorResponse);
                i++;
                continue;
            } else {
                mTrBusyMap.remove(mediaId);
                RLog.d("pause is getting called for " + mediaId, TAG);
                tr.pause(4);
                successShareIds.add(mediaId);
            }
            i++;
        }
        // Both callbacks are posted in one Runnable every time: onSuccess with the paused ids,
        // then onError with the per-id failures, even when that list is empty. Running ids 7 and 9
        // give onSuccess with [7, 9] and onError with zero details.
        CommonApplication.post(new Runnable() {
            @Override
            public void run() {
                ShareResponse response = new ShareResponse();
                response.setShareIds(successShareIds.toArray(new Long[successShareIds.size()]));
                listener.onSuccess(response);

                EnhancedShareErrorResponse errorResponse = new EnhancedShareErrorResponse();
                errorResponse.setErrorDetails(errorDetails.toArray(new EnhancedShareErrorResponse[errorDetails.size()]));
                listener.onError(errorResponse);
            }
        });
    }

    /**
     * This api is used to cancel all the upload/download of content token
     */
    public void cancelAll(final ShareListener listener) {
        //cancel the upload (Cancel will stop the current upload of media and deletes the media Entries)

        RLog.i("36.CANCEL ALL",TAG);
        // As in pauseAll, an empty busy map returns with no callback.
        int busyTrCount = mTrBusyMap.size();

        if(busyTrCount == 0) {
            return;
        }

        Transaction[] transactions = mTrBusyMap.values().toArray(new Transaction[busyTrCount]);
        Long[] shareIds = mTrBusyMap.keySet().toArray(new Long[busyTrCount]);
        final ArrayList<Long> successShareIds = new ArrayList<Long> ();
        final ArrayList<EnhancedShareErrorResponse> errorDetails = new ArrayList<EnhancedShareErrorResponse> ();
        int i = 0;
        String column[] = new String[]{"status"};
        for(Transaction tr:transactions) {
            long mediaId = shareIds[i];
            // For a null value the stored status decides: 300 counts as paused and is not
            // reported, while any other status or a missing row becomes an invalid-operation
            // error. Either way the id is not added to the success list.
            if (tr == null) {
                Uri mediaUri = ContentUris.withAppendedId(RShare.Media.CONTENT_URI, mediaId);
                Cursor cur = RShareApplication.getRShareDbHandler().query(mediaUri, column, null, null, null);
                boolean isPause = false;
                if(cur != null && cur.moveToFirst()) {
                    cur.moveToFirst();
                    int status = cur.getInt(0);
                    if(status == 300) {
                        isPause = true;
                    }
                }
                if(cur != null) {
                    cur.close();
                }
                if(isPause == false) {
                    final EnhancedShareErrorResponse errorResponse = Utils.getError(EnhancedShareErrorCodes.RESULT_INVALID_OPERATION, "no such mediaId");
                    errorResponse.setShareId(mediaId);
                    errorDetails.add(errorResponse);
                }
            }
            RLog.d("stop is getting called for " + mediaId, TAG);
            // Running transactions are cancelled with 5, removed from the map and listed as
            // succeeded.
            if(tr != null) {
                tr.cancel(5);
                mTrBusyMap.remove(mediaId);
                successShareIds.add(mediaId);
            }
            // The all-rows cleanup runs on every pass, so after the loop the media table is empty
            // whichever ids were cancelled.
            cleanupTransactions();
            i++;
        }
        // Callbacks mirror pauseAll: onSuccess with the cancelled ids, then onError with the
        // detail list, both every time the loop has run.
        CommonApplication.post(new Runnable() {
            @Override
            public void run() {
                ShareResponse response = new ShareResponse();
                response.setShareIds(successShareIds.toArray(new Long[successShareIds.size()]));
                listener.onSuccess(response);

                EnhancedShareErrorResponse errorResponse = new EnhancedShareErrorResponse();
                errorResponse.setErrorDetails(errorDetails.toArray(new EnhancedShareErrorResponse[errorDetails.size()]));
                listener.onError(errorResponse);
            }
        });
    }

    /**
     * This feature can be used to get the cloud contents information from the cloud server.
     */
    public void getCloudContentsInfo(@NonNull CloudContentsInfoRequest request,
                                              CloudListener listener) {
        RLog.i("3.23 UPDATE PUBLIC TOKENS", TAG);

        // Explicit null check because @NonNull is not enforced at run time; errors from either
        // branch carry the request's group id.
        if(request == null){
            RLog.i("request is null", TAG);
            throw new IllegalArgumentException("request is null");
        }

        try {
            if (!mShareUtil.isUserAuthenticated()) {
                if (listener != null) {
                    RLog.i("user not authenticated", TAG);
                    CommonApplication.post(new Runnable() {
                        @Override
                        public void run() {
                            final EnhancedShareErrorResponse errorResponse = Utils.getError(EnhancedShareErrorCodes.RESULT_AUTH_ERROR,
                                    "authentication failed",
                                    "unable to authenticate user");
                            errorResponse.setGroupId(request.getGroupId());
                            listener.onError(errorResponse);
                        }
                    });

                }
                return;
            }
        }catch(SecurityException e){
            if(listener != null){
                RLog.i("Security Exception", TAG);
                CommonApplication.post(new Runnable() {
                    @Override
                    public void run() {
                        final EnhancedShareErrorResponse errorResponse = Utils.getError(EnhancedShareErrorCodes.RESULT_PERMISSION_ERROR,
                                "Security Exception",
                                "Security Exception");
                        errorResponse.setGroupId(request.getGroupId());
                        listener.onError(errorResponse);
                    }
                });
            }
            return;
        }

        Transaction tr = new CloudContentsInfoTransaction(mContext, request, listener);
        tr.start();
    }

    public void updateShareCode(@NonNull UpdateShareCodeRequest request,
                         ShareListener listener){
        RLog.i("6.9 UPDATE SHARED CONTENTS FOR UPDATE_SHARE_CODE", TAG);
        if(request == null){
            RLog.i("request is null", TAG);
            throw new IllegalArgumentException("request is null");
        }

        // updateShareCode, reGenerateShareCode and createShareCode skip the authentication check
        // and start their transactions directly; createShareCode also skips the null check on its
        // request.
        Transaction tr = new UpdateShareCodeTransaction(mContext, request, listener);
        tr.start();
    }

    public void reGenerateShareCode(@NonNull ReGenerateShareCodeRequest request,
                                    ShareListener listener){
        RLog.i("6.9 UPDATE ,SHARED CONTENTS FOR REGENERATE_SHARE_CODE", TAG);
        if(request == null){
            RLog.i("request is null", TAG);
            throw new IllegalArgumentException("request is null");
        }

        Transaction tr = new ReGenerateShareCodeTransaction(mContext, request, listener);
        tr.start();
    }

    public void createShareCode(@NonNull CreateShareCodeRequest request,
                                ShareListener listener){
        RLog.i("6.1 SHARE CONTENTS FOR CREATE_SHARE_CODE", TAG);
        Transaction tr = new CreateShareCodeTransaction(mContext, request, listener);
        tr.start();
    }

    /**
     * This API is used to get the Global setting value.
     * @param name Key
     * @return values of Key
     */
    public String getGlobalSetting(String name) {
        // Reads from the same global settings store that holds setting_download_folder, with null
        // as the first argument, as every RSetting.Global call in this class passes.
        return RSetting.Global.getString(null, name);
    }

    /**
     * This API is used to set the Global setting value.
     * @param name   Key
     * @param value  value to store
     * @return result of storing the value
     */
    public boolean putGlobalSetting(String name, String value) {
        // Writes to the same store, so putting setting_download_folder here changes where the
        // synchronous downloads write, without the folder existence and mkdirs checks of the
        // download-path setters.
        return RSetting.Global.putString(null, name, value);
    }
}
