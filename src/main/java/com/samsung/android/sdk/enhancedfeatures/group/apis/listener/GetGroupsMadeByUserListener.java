package com.samsung.android.sdk.enhancedfeatures.group.apis.listener;

import com.samsung.android.sdk.enhancedfeatures.group.apis.response.GetGroupsMadeByUserResponse;

/**
 * Callback for the getGroupsMadeByUser() in the GroupManager object.
 *
 */
public interface GetGroupsMadeByUserListener extends GroupListener {

    /**
     * getGroupsMadeByUser() was completed successfully and indicates group information created by user.
     *
     * @param response The result of getting group list created by user.
     */
    void onSuccess(GetGroupsMadeByUserResponse response);
}
