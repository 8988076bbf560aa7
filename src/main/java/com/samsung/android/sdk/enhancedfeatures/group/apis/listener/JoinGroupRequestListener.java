package com.samsung.android.sdk.enhancedfeatures.group.apis.listener;

import com.samsung.android.sdk.enhancedfeatures.group.apis.response.BaseResponse;

/**
 * Callback for the joinGroupRequest() in the GroupManager object.
 *
 */
public interface JoinGroupRequestListener extends GroupListener {

    /**
     * joinGroupRequest() was completed successfully.
     *
     * @param response The result of requests joining the group membership.
     */
    void onSuccess(BaseResponse response);
}
