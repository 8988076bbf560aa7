package com.samsung.android.sdk.enhancedfeatures.easysignup.apis.listener;

import com.samsung.android.sdk.enhancedfeatures.easysignup.apis.response.EnhancedAccountServiceResponse;

/**
 * The Enhanced account listener for getting Service status
 */
public interface EnhancedAccountServiceListener {

    /**
     * Called with the service status.
     *
     * @param info the service status
     */
    public void onServiceStatus(EnhancedAccountServiceResponse info);

}
