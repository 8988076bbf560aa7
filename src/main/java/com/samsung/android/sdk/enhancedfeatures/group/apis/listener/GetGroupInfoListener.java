package com.samsung.android.sdk.enhancedfeatures.group.apis.listener;

import com.samsung.android.sdk.enhancedfeatures.group.apis.response.GroupResponse;

/**
 * Callback for the getGroupInfo() in the GroupManager object.
 *
 */
public interface GetGroupInfoListener extends GroupListener {

    /**
     * getGroupInfo() was completed successfully and indicates the information of the requested group.
     *
     * @param response The result of getting group information.
     */
    void onSuccess(GroupResponse response);
}
