package com.samsung.android.sdk.enhancedfeatures.group.apis.listener;

import com.samsung.android.sdk.enhancedfeatures.group.apis.response.GroupPushMessage;

import java.util.List;

/**
 * Callback for receiving group push messages.
 *
 */
public interface EnhancedGroupPushListener extends GroupListener {

    /**
     * Group push messages were received.
     *
     * @param list The set of the list of message objects.
     */
    void onReceivePushMessage(List<GroupPushMessage> list);
}
