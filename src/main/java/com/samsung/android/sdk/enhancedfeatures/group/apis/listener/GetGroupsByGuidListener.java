package com.samsung.android.sdk.enhancedfeatures.group.apis.listener;

import com.samsung.android.sdk.enhancedfeatures.group.apis.response.GetGroupsByGuidResponse;

/**
 * Callback is used for getting callback data for getGroupsByGuid() in GroupManager object.
 */
public interface GetGroupsByGuidListener extends GroupListener {

    /**
     * getGroupsByGuid() was completed successfully and containing the group information list.
     *
     * @param response The result of getting group list by GUID.
     */
    void onSuccess(GetGroupsByGuidResponse response);
}
