package com.samsung.android.sdk.enhancedfeatures.group.apis.listener;

import com.samsung.android.sdk.enhancedfeatures.group.apis.response.GetGroupsUserBelongsResponse;

/**
 * Callback for the getGroupsUserBelongs() in the GroupManager object.
 *
 */
public interface GetGroupsUserBelongsListener extends GroupListener {

    /**
     * getGroupsUserBelongs() was completed successfully and indicates information of requested group.
     *
     * @param response The result of getting group list of contained the requested type.
     */
    void onSuccess(GetGroupsUserBelongsResponse response);
}
