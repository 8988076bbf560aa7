package com.samsung.android.sdk.enhancedfeatures.internal.common;

public class CommonConstant {
    /**
     * Also returned as the profile account type on non-Samsung devices.
     */
    public static final String COREAPPS_PACKAGE_NAME = "com.samsung.android.coreapps";
    public static final String EXTRA_RESULT = "extra_result";
}
