package com.samsung.android.sdk.enhancedfeatures.group.apis.listener;

import com.samsung.android.sdk.enhancedfeatures.group.apis.response.CreateGroupResponse;

/**
 * Callback is used for getting callback data for createGroup() in GroupManager object.
 */
public interface CreateGroupListener extends GroupListener {

    /**
     * createGroup() was completed successfully and containing the created group information.
     *
     * @param response The result of creating a group.
     */
    void onSuccess(CreateGroupResponse response);
}
