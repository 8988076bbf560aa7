package com.samsung.android.sdk.enhancedfeatures.group.apis.listener;

import com.samsung.android.sdk.enhancedfeatures.group.apis.response.BaseResponse;

/**
 * Callback for the updateGroupMembers() in the GroupManager object.
 *
 */

public interface UpdateGroupMembersListener extends GroupListener {

    /**
     * updateGroupMembers() was completed successfully.
     *
     * @param response The result of updating the member of a group.
     */
    void onSuccess(BaseResponse response);
}
