package com.samsung.android.sdk.enhancedfeatures.group.apis.listener;

import com.samsung.android.sdk.enhancedfeatures.group.apis.response.BaseResponse;

/**
 * Callback for the updateGroup() in the GroupManager object.
 *
 */
public interface UpdateGroupListener extends GroupListener {

    /**
     * updateGroup() was completed successfully.
     *
     * @param response The result of updating a group.
     */
    void onSuccess(BaseResponse response);
}
