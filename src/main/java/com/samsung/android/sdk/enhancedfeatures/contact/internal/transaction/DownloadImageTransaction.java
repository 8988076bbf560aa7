/*
 * Downloads profile images for a batch of contacts and stores them locally. start walks the
 * ImageMetaInfo list and skips entries that have no existing URL in the agent store. For each
 * remaining entry it issues one asynchronous download, packing the raw id, profile type and both
 * URLs into a Bundle that comes back as userData. ssfListener receives each response, saves the
 * bytes and updates the agent record on a new thread, then reports a DownloadImageResponse to the
 * listener. mImageCnt and mExpectedCnt are shared by start and the callback to detect when every
 * expected download has arrived.
 */
package com.samsung.android.sdk.enhancedfeatures.contact.internal.transaction;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.android.volley.NetworkResponse;
import com.samsung.android.sdk.enhancedfeatures.contact.apis.listener.DownloadImageListener;
import com.samsung.android.sdk.enhancedfeatures.contact.apis.response.DownloadImageResponse;
import com.samsung.android.sdk.enhancedfeatures.contact.apis.response.ProfileErrorResponse;
import com.samsung.android.sdk.enhancedfeatures.contact.internal.sync.AgentQueryHelper;
import com.samsung.android.sdk.enhancedfeatures.contact.internal.sync.data.ImageMetaInfo;
import com.samsung.android.sdk.enhancedfeatures.contact.internal.util.CLog;
import com.samsung.android.sdk.enhancedfeatures.contact.internal.util.ImageFileManager;
import com.samsung.android.sdk.enhancedfeatures.internal.common.CommonApplication;
import com.samsung.android.sdk.ssf.SsfListener;
import com.samsung.android.sdk.ssf.SsfResult;
import com.samsung.android.sdk.ssf.common.ConnectTimeout;
import com.samsung.android.sdk.ssf.contact.ProfileManager;

import java.util.ArrayList;

public class DownloadImageTransaction {

    private static final String TAG = DownloadImageTransaction.class.getSimpleName();
    protected Context mContext;

    protected int mServiceId;

    /**
     * Token sent with each download request and matched in ssfListener's switch to route the
     * response; a response with any other token is ignored.
     */
    private static final int TOKEN_REQ_PROFILE_ORIGINAL_IMAGE_DOWNLOAD = 2;
    private static final int DOWNLOAD_PROGRESS = 3;

    private static final Integer contentId = new Integer(2);
    /**
     * Bundle keys written in start and read back from userData in ssfListener; both sides must use
     * the same keys.
     */
    private static final String BUNDLE_VALUE_RAW_ID = "raw_id";
    private static final String BUNDLE_VALUE_PROFILE_TYPE = "profile_type";
    private static final String BUNDLE_VALUE_IMAGE_URL = "image_url";
    private static final String BUNDLE_VALUE_EXISTING_URL = "existing_url";

    /**
     * Entries to download. When imageMetaInfosForAgent is set, it is searched by image URL to map
     * a finished download back to that list's id.
     */
    private ArrayList<ImageMetaInfo> imageMetaInfos;
    private ArrayList<ImageMetaInfo> imageMetaInfosForAgent;
    private DownloadImageListener listener;

    /**
     * This count belongs to this transaction. It counts received images and is reset once it
     * equals the number of downloads still expected.
     */
    private int mImageCnt = 0;
    /**
     * Number of downloads still expected. start sets it to the list size, then lowers it for each
     * skipped entry, each request that throws and each failed response.
     */
    private int mExpectedCnt = 0;

    public DownloadImageTransaction(Context context, int serviceId,
            ArrayList<ImageMetaInfo> imageMetaInfos, DownloadImageListener listener) {
        mContext = context;
        mServiceId = serviceId;
        this.imageMetaInfos = imageMetaInfos;
        this.listener = listener;
    }

    /**
     * Supplying the agent list makes the id reported in DownloadImageResponse come from
     * findAppRawId instead of the bundle's raw id.
     */
    public DownloadImageTransaction(Context context, int serviceId,
            ArrayList<ImageMetaInfo> imageMetaInfos,
            ArrayList<ImageMetaInfo> imageMetaInfosAgent,
            DownloadImageListener listener) {
        this(context, serviceId, imageMetaInfos, listener);
      
        this.imageMetaInfosForAgent = imageMetaInfosAgent;
    }

    /**
     * The total compared here excludes entries skipped in start() and downloads that failed.
     */
    private void showCompleteWhenAllReceived() {
        // Example: 4 entries, one with no existing URL and one failed response, give an expected
        // count of 2; the second success makes mImageCnt 2, the toast is requested and the count
        // returns to 0.
        if (mImageCnt == mExpectedCnt) {
            ToastMsgManager.getInstance().showToastMsg(
                    ToastMsgManager.TOAST_TYPE_PERFORMANCE_TEST,
                    "complete getting " + mImageCnt + " images",
                    System.currentTimeMillis());
            mImageCnt = 0;
        }
    }

    public void start() {
        CLog.e("on start ", TAG);
        // Both counters are set afresh on every start.
        mImageCnt = 0;
        mExpectedCnt = imageMetaInfos.size();
        for (ImageMetaInfo imageInfo : imageMetaInfos) {
            // The agent store is queried by raw id and profile type; an empty result means the
            // entry is not downloaded and is taken out of the expected total.
            String existingUrl = AgentQueryHelper.getContactImageUrl(mContext,
                    imageInfo.getId(), imageInfo.getNo());
           
            if (TextUtils.isEmpty(existingUrl)) {
                mExpectedCnt -= 1;
            }
            if (!TextUtils.isEmpty(existingUrl)) {
             
                    CLog.d("Raw id: " + imageInfo.getId() + ", Profile type: "
                            + imageInfo.getNo() + ", Image url: "
                            + imageInfo.getImage() + ", existingUrl: "
                            + existingUrl, TAG);
              
                    
                     
                    Bundle bundle = new Bundle();
                    bundle.putString(BUNDLE_VALUE_RAW_ID, imageInfo.getId());
                    bundle.putInt(BUNDLE_VALUE_PROFILE_TYPE, imageInfo.getNo());
                    bundle.putString(BUNDLE_VALUE_IMAGE_URL,
                            imageInfo.getImage());
                    bundle.putString(BUNDLE_VALUE_EXISTING_URL, existingUrl);
                    // The request is asynchronous and the bundle comes back as userData in
                    // ssfListener.onResponse. A throw here means no response will arrive, so the
                    // entry is removed from the expected count.
                    try {
                            ProfileManager
                                    .downloadProfileImage(
                                            CommonApplication.getSsfClient(null),
                                            TOKEN_REQ_PROFILE_ORIGINAL_IMAGE_DOWNLOAD,
                                            DOWNLOAD_PROGRESS, contentId,
                                            ssfListener, bundle,
                                            imageInfo.getImage(),
                                            new ConnectTimeout());
                    } catch (Exception e) {
                            CLog.e(e, TAG);
                            mExpectedCnt -= 1;
                        
                    }
                
            }
        }
    }

    SsfListener ssfListener = new SsfListener() {
        @Override
        public void onResponse(int token, Object response, SsfResult ssfResult,
                Object userData) {
            // A null response or a non-200 status goes to the error branch, which lowers the
            // expected count before the completion check so the remaining successes can still
            // reach it.
            if (response != null && ssfResult.httpStatusCode == 200) {
                NetworkResponse netres = (NetworkResponse) response;

                switch (token) {
                case TOKEN_REQ_PROFILE_ORIGINAL_IMAGE_DOWNLOAD: {
                    if (ssfResult.httpStatusCode == 200) {

                        final byte[] imgContent = netres.data;
                        final Bundle bundle = (Bundle) userData;
                        // A response whose bundle lacks the raw-id key is neither counted nor
                        // reported, yet the completion check below still runs.
                        if (bundle != null
                                && bundle.containsKey(BUNDLE_VALUE_RAW_ID)) {
                            CLog.d("Image download success. Raw Id: "
                                    + bundle.getString(BUNDLE_VALUE_RAW_ID), TAG);
                            // The count rises before the save thread runs, so completion can be
                            // signalled before the files are written and before onSuccess is
                            // called.
                            mImageCnt += 1;
                            
                            // File save, agent-store update and the listener call run in this
                            // order on a new thread, so onSuccess is called on that thread and
                            // receives the saved path.
                            new Thread(new Runnable() {

                                @Override
                                public void run() {
                                    String imageLocalFilePath = ImageFileManager
                                            .saveUserProfileImage(mContext,
                                                    Long.parseLong(bundle
                                                            .getString(BUNDLE_VALUE_RAW_ID)),
                                                    bundle.getInt(BUNDLE_VALUE_PROFILE_TYPE),
                                                    imgContent);

                                    AgentQueryHelper
                                            .insertOrUpdateProfileImageInfo(
                                                    mContext,
                                                    bundle.getString(BUNDLE_VALUE_RAW_ID),
                                                    bundle.getInt(BUNDLE_VALUE_PROFILE_TYPE),
                                                    bundle.getString(BUNDLE_VALUE_IMAGE_URL),
                                                    imageLocalFilePath);
                                    
                                    String rawId = null;
                                    if(imageMetaInfosForAgent != null) {
                                        rawId = findAppRawId(bundle.getString(BUNDLE_VALUE_IMAGE_URL));
                                    } else {
                                        rawId = bundle.getString(BUNDLE_VALUE_RAW_ID);
                                    }

                                    listener.onSuccess(new DownloadImageResponse(
                                            rawId,
                                            bundle.getInt(BUNDLE_VALUE_PROFILE_TYPE),
                                            bundle.getString(BUNDLE_VALUE_IMAGE_URL),
                                            imageLocalFilePath,
                                            imgContent));
                                }

                            }).start();
                        }

                        showCompleteWhenAllReceived();

                    } else {
                        mImageCnt = 0;
                    }
                    break;
                }
                }
            } else {
                CLog.e("network error occured token : " + token, TAG);
                mExpectedCnt -= 1;
                showCompleteWhenAllReceived();
                ToastMsgManager.getInstance().showToastMsg(
                        ToastMsgManager.TOAST_TYPE_NETWORK_ERROR, null, null);
                // Each failed response produces one onError call carrying the HTTP status and the
                // server message.
                listener.onError(new ProfileErrorResponse(ssfResult.httpStatusCode, ssfResult.serverErrorMsg));
            }
        }

        @Override
        public void onProgress(int progress, int total, Object response) {

        }
    };
    
    /**
     * Returns the id of the first agent entry whose image URL equals imageUrl, or null when none
     * matches; TextUtils.equals treats two nulls as equal. Call it only when
     * imageMetaInfosForAgent is non-null.
     */
    public String findAppRawId(String imageUrl) {
        for(ImageMetaInfo info : imageMetaInfosForAgent) {
            if(TextUtils.equals(imageUrl, info.getImage())) {
                return info.getId();
            }
        }
        
        return null;
    }

}
