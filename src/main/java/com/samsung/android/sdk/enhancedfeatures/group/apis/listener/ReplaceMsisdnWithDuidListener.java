package com.samsung.android.sdk.enhancedfeatures.group.apis.listener;

import com.samsung.android.sdk.enhancedfeatures.group.apis.response.ReplaceMsisdnWithDuidResponse;

/**
 * Callback for the replaceMsisdnWithDuid() in the GroupManager object.
 *
 */
public interface ReplaceMsisdnWithDuidListener extends GroupListener {

    /**
     * replaceMsisdnWithDuid() was completed successfully and indicates DUID-MSISDN mapping information.
     *
     * @param response The result of Replacing MSISDN with DUID.
     */
    void onSuccess(ReplaceMsisdnWithDuidResponse response);
}
