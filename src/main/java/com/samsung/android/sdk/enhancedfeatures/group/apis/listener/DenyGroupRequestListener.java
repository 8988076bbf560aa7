package com.samsung.android.sdk.enhancedfeatures.group.apis.listener;

import com.samsung.android.sdk.enhancedfeatures.group.apis.response.BaseResponse;

/**
 * Callback for the denyGroupRequest() in the GroupManager object.
 *
 */
public interface DenyGroupRequestListener extends GroupListener {

    /**
     * denyGroupRequest() was completed successfully.
     *
     * @param response The result of deny a group member request.
     */
    void onSuccess(BaseResponse response);
}
