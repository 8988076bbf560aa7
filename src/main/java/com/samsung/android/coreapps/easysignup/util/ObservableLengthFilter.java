package com.samsung.android.coreapps.easysignup.util;

/**
 * The agent's name for the SDK's length filter that tells its listener when input was cut at the
 * maximum length (OnMaxLengthReachListener comes with it).
 */
public class ObservableLengthFilter
        extends com.samsung.android.sdk.enhancedfeatures.easysignup.internal.util.ObservableLengthFilter {

    public ObservableLengthFilter(int max) {
        super(max);
    }
}
