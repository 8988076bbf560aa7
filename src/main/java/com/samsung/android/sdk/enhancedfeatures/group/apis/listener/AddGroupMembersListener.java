package com.samsung.android.sdk.enhancedfeatures.group.apis.listener;

import com.samsung.android.sdk.enhancedfeatures.group.apis.response.AddGroupMembersResponse;

/**
 * Callback for the addGroupMembers() in the GroupManager object.
 *
 */
public interface AddGroupMembersListener extends GroupListener {

    /**
     * addGroupsMembers() was completed successfully and indicates the group information to which the members were added.
     *
     * @param response The result of adding members to a group.
     */
    void onSuccess(AddGroupMembersResponse response);
}
