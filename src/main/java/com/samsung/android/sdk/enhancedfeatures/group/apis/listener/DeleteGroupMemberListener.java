package com.samsung.android.sdk.enhancedfeatures.group.apis.listener;

import com.samsung.android.sdk.enhancedfeatures.group.apis.response.DeleteGroupMemberResponse;

/**
 * Callback for the deleteGroupMember() in the GroupManager object.
 *
 */
public interface DeleteGroupMemberListener extends GroupListener {

    /**
     * deleteGroupMember() was completed successfully and deleted member information
     *
     * @param response The result of deleting the member of a group.
     */
    void onSuccess(DeleteGroupMemberResponse response);
}
