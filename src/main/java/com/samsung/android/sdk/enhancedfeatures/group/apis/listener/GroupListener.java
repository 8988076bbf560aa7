package com.samsung.android.sdk.enhancedfeatures.group.apis.listener;

import com.samsung.android.sdk.enhancedfeatures.group.apis.response.ErrorResponse;

/**
 * Callback is used for getting callback data in GroupManager object.
 */
public interface GroupListener {

    /**
     * functions is not completed.
     *
     * @param error The result of an error.
     */
    void onError(ErrorResponse error);
}
