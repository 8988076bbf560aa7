package com.samsung.android.sdk.enhancedfeatures.internal.common.ui;

import android.app.Activity;
import android.os.Bundle;

import com.samsung.android.sdk.enhancedfeatures.internal.common.util.SDKLog;
import com.samsung.android.sdk.enhancedfeatures.internal.common.util.sdl.SystemPropertiesRef;

/**
 * Base of the SDK's screens: applies the black or white theme that the device's theme property
 * asks for before the screen is created.
 */
public class BaseActivity extends Activity {

    private static final String TAG = BaseActivity.class.getSimpleName();

    private final Theme mTheme = new Theme(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (mTheme.getActivityTheme() == Theme.INVALID_VALUE) {
            if ("black".equals(SystemPropertiesRef.get("ro.build.scafe.cream"))) {
                mTheme.setActivityTheme(Theme.THEME_BLACK, -1);
            } else {
                mTheme.setActivityTheme(Theme.THEME_WHITE, -1);
            }
            SDKLog.i("setTheme=[" + mTheme.getThemeName(mTheme.mTheme) + " ]", TAG);
        }
        super.onCreate(savedInstanceState);
    }
}
