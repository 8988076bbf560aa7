package com.samsung.android.sdk.enhancedfeatures.group.apis.listener;

import com.samsung.android.sdk.enhancedfeatures.group.apis.response.CheckGroupMembersResponse;

/**
 * Callback for the checkGroupMembers() in the GroupManager object.
 *
 */
public interface CheckGroupMembersListener extends GroupListener {

    /**
     * checkGroupMembers() was completed successfully and indicates group membership status for the requested members.
     *
     * @param response The result of check membership for a group.
     */
    void onSuccess(CheckGroupMembersResponse response);
}
