/*
 * Activity result codes: OK, CANCELED and FAILED reuse the platform's RESULT_OK, RESULT_CANCELED
 * and RESULT_FIRST_USER, while RETRY (4) and SKIP (7) are custom values.
 */
package com.samsung.android.sdk.enhancedfeatures.easysignup.internal;

import android.app.Activity;

public class ActivityConstant {

    public static final int ACTIVITY_RESULT_SKIP = 7;
    public static final int ACTIVITY_RESULT_RETRY = 4;
    public static final int ACTIVITY_RESULT_CANCELED = Activity.RESULT_CANCELED;
    public static final int ACTIVITY_RESULT_FAILED = Activity.RESULT_FIRST_USER;
    public static final int ACTIVITY_RESULT_OK = Activity.RESULT_OK;
}
