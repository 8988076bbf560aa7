/*
 * Callbacks for pushed share events, each taking a SharePushResponse: a message, incoming
 * contents, their deletion, or an update.
 */
package com.samsung.android.sdk.enhancedfeatures.rshare.apis.listener;

import com.samsung.android.sdk.enhancedfeatures.rshare.apis.response.SharePushResponse;

public interface  EnhancedSharePushListener {


    void onReceiveMessage(SharePushResponse response);

    void onIncomingContents(SharePushResponse response);
    void onDeleteIncomingContents(SharePushResponse response);

    void onUpdateContents(SharePushResponse response);

}
