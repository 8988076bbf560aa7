package com.samsung.android.sdk.enhancedfeatures.group.apis.listener;

import com.samsung.android.sdk.enhancedfeatures.group.apis.response.DeleteMemberFromAllGroupsResponse;

/**
 * Callback for the deleteMemberFromAllGroups() in the GroupManager object.
 *
 */
public interface DeleteMemberFromAllGroupsListener extends GroupListener {

    /**
     * deleteMemberFromAllGroups() was completed successfully and indicates the deleted resources.
     *
     * @param response The result of deleting the user's membership to all groups.
     */
    void onSuccess(DeleteMemberFromAllGroupsResponse response);
}
