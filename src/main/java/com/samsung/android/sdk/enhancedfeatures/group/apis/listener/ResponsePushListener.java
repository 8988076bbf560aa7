package com.samsung.android.sdk.enhancedfeatures.group.apis.listener;

import com.samsung.android.sdk.enhancedfeatures.group.apis.response.BaseResponse;

/**
 * Callback for the responseGroupPushMessage() in the GroupManager object.
 *
 */
public interface ResponsePushListener extends GroupListener {

    /**
     * responseGroupPushMessage() was completed successfully.
     *
     * @param response The result of responsing push message.
     */
    void onSuccess(BaseResponse response);
}
