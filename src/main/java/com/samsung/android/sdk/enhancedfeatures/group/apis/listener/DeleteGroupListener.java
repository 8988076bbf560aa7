package com.samsung.android.sdk.enhancedfeatures.group.apis.listener;

import com.samsung.android.sdk.enhancedfeatures.group.apis.response.BaseResponse;

/**
 * Callback for the deleteGroup() in the GroupManager object.
 *
 */
public interface DeleteGroupListener extends GroupListener {

    /**
     * deleteGroup() was completed successfully.
     *
     * @param response The result of deleting a group.
     */
    void onSuccess(BaseResponse response);
}
