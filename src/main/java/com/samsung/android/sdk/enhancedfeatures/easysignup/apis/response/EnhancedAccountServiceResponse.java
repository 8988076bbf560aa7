package com.samsung.android.sdk.enhancedfeatures.easysignup.apis.response;

/**
 *
 * You can get the enable or disable state of EasySignUp service.
 *
 */
public class EnhancedAccountServiceResponse {

    private boolean mEnabled;

    /**
     * The state is fixed at construction with no setter, so a change of state needs a new
     * instance.
     */
    public EnhancedAccountServiceResponse(boolean enabled) {
        mEnabled = enabled;
    }

    /**
     * Using this API, you can get the enable or disable state of EasySignUp service
     *
     * @return The status value, true - enabled or False - disabled
     */
    public boolean isEnabled() {
        return mEnabled;
    }
}
