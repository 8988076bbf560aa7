package com.samsung.android.sdk.enhancedfeatures.rshare.apis.response;

import android.os.Bundle;

/**
 * Policy response for a file transfer operation between RShare devices.
 */
public class SharePolicyResponse {
    private Bundle sharePolicyBundle;

    /**
     * Keeps the Bundle passed in, not a copy, so later changes by the caller show through
     * getSharePolicyBundle.
     */
    public SharePolicyResponse(Bundle sharePolicyBundle) {
        this.sharePolicyBundle = sharePolicyBundle;
    }

    /**
     * Get the Bundle containing policy of Enhanced Share Activity using SDK
     */
    public Bundle getSharePolicyBundle() {
        return sharePolicyBundle;
    }

    /**
     * Set the Bundle containing policy of Enhanced Share Activity using SDK
     */
    public void setSharePolicyBundle(Bundle sharePolicyBundle) {
        this.sharePolicyBundle = sharePolicyBundle;
    }
}
