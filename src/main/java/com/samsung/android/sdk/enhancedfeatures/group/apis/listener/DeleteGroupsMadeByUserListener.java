package com.samsung.android.sdk.enhancedfeatures.group.apis.listener;

import com.samsung.android.sdk.enhancedfeatures.group.apis.response.DeleteGroupsMadeByUserResponse;

/**
 * Callback for the deleteGroupsMadeByUser() in the GroupManager object.
 *
 */
public interface DeleteGroupsMadeByUserListener extends GroupListener {

    /**
     * deleteGroupsMadeByUser() was completed successfully and indicates deleted resources.
     *
     * @param response The result of deleting the groups that the user has created.
     */
    void onSuccess(DeleteGroupsMadeByUserResponse response);
}
