package com.samsung.android.sdk.enhancedfeatures.group.apis.listener;

import com.samsung.android.sdk.enhancedfeatures.group.apis.response.GetGroupMembersResponse;

/**
 * Callback for the getGroupMembers() in the GroupManager object.
 *
 */
public interface GetGroupMembersListener extends GroupListener {

    /**
     * getGroupMembers() was completed successfully and indicates the members of the requested group and some paging information.
     *
     * @param response The result of getting members of a group.
     */
    void onSuccess(GetGroupMembersResponse response);
}
