/*
 * Requests the list of received content tokens newer than a timestamp and forwards what came back
 * to a callback Messenger. The constructor builds the ContentListRequest from intent extras.
 * onSuccess collects every contents token and the distinct entry types, then passes them with the
 * response's last timestamp to sendContentListResult. Errors are only logged, and an empty
 * response returns without sending anything or saving the timestamp. mAppList stays null until
 * onSuccess sees a non-empty list.
 */
package com.samsung.android.coreapps.rshare.wrapper.listener;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.samsung.android.coreapps.rshare.RSetting;
import com.samsung.android.coreapps.rshare.transaction.EventListener;
import com.samsung.android.coreapps.rshare.util.RLog;
import com.samsung.android.coreapps.rshare.wrapper.Constants;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.listener.ContentsInfoListener;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.request.ContentListRequest;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.response.ContentsInfoResponse;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.response.EnhancedShareErrorResponse;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.response.data.ReceivedContentTokenMeta;

import java.util.ArrayList;

public class SharedContentListListener extends Constants implements ContentsInfoListener {

    private String TAG = "SharedContentListListener";

    private long mToken;
    private long mTimeStamp;
    private String mGroupId;
    private ContentListRequest mRequest;
    private Messenger mCbHandler;
    private EventListener mEventListener;
    private ArrayList<String> mAppList;

    private Context mContext;

    public SharedContentListListener(Context context, Intent intent, EventListener eventListener, Messenger handler) {
        mContext = context;
        mEventListener = eventListener;
        mCbHandler = handler;

        // Read as a long extra with default -1, and the timestamp defaults to 0, so a missing
        // timestamp requests from 0.
        mToken = intent.getLongExtra("extra_token", -1);
        mTimeStamp = intent.getLongExtra("extra_timestamp", 0);
        mGroupId = intent.getStringExtra("extra_groupId");

        ContentListRequest.Builder builder = new ContentListRequest.Builder();
        builder.setTimestamp(mTimeStamp).setGroupId(mGroupId).setRequestToken(mToken);
        mRequest = builder.build();
    }

    public ContentListRequest getRequest() {
        return mRequest;
    }

    @Override
    public void onError(EnhancedShareErrorResponse errorResponse) {

        RLog.e("Failed to retrieve incoming share requests information. Error code :" + errorResponse.getErrorCode()
                + "  Error message : " + errorResponse.getErrorMessage(), TAG);

    }

    @Override
    public void onSuccess(ContentsInfoResponse response) {
        // A null or empty received list sends nothing and leaves the saved notification timestamp
        // unchanged.
        if (response.getReceivedContents() == null || response.getReceivedContents().size() == 0) {
            RLog.i("Incoming Content list is empty.", TAG);
            return;
        }
        long timestamp = response.getLastTimeStamp();
        ArrayList<ReceivedContentTokenMeta> contentList = response.getReceivedContents();
        ArrayList<String> tokens = new ArrayList<String>();
        // A new list replaces the app list on each response, so types from an earlier response are
        // not kept.
        mAppList = new ArrayList<String>();
        for (ReceivedContentTokenMeta contentTokenMeta : contentList) {
            // The app list is rebuilt for each response and holds each distinct entry type once.
            if (!mAppList.contains(contentTokenMeta.type)) {
                mAppList.add(contentTokenMeta.type);
            }
            tokens.add(contentTokenMeta.contents_token);
        }

        // tokens has at least one entry here because the received list was non-empty, so
        // sendContentListResult takes its sending branch.
        sendContentListResult(1004, timestamp, tokens);
    }

    /**
     * An empty or null list only stores the timestamp in the global "setting_noti_timestamp"
     * setting and sends nothing. Otherwise it sends a message whose what is the given token and
     * whose Bundle holds the timestamp, the token list and mAppList. A RemoteException is only
     * logged.
     */
    public void sendContentListResult(int token, long timestamp, ArrayList<String> contentList) {
        if (contentList == null || contentList.isEmpty()) {
            // save the timestamp in global settings
            RSetting.Global.putLong("setting_noti_timestamp", timestamp);
            RLog.i("No more media, set noti timestamp = " + timestamp, TAG);
            return;
        }

        Bundle data = new Bundle();
        data.putLong("extra_timestamp", timestamp);
        data.putStringArrayList("extra_content_list", contentList);
        data.putStringArrayList("extra_applist", mAppList);
        Message msg = Message.obtain();
        msg.what = token;
        msg.obj = data;
        try {
            mCbHandler.send(msg);
        } catch (RemoteException e) {
            RLog.d("Failed to send message to " + "API Wrapper Handler", TAG);
        }
    }
}
