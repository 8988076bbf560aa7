/*
 * Preference-screen counterpart of BaseActivity that chooses the theme from a system property
 * before the framework's onCreate, with a stricter match on the property's value.
 */
package com.samsung.android.coreapps.common.ui;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.samsung.android.coreapps.common.util.CommonLog;
import com.samsung.android.coreapps.common.util.sdl.SystemPropertiesRef;

public class BasePreferenceActivity extends PreferenceActivity {

    private static final String TAG = BasePreferenceActivity.class.getSimpleName();
    private final Theme mTheme = new Theme(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Stores black under that key in the process's Java system properties; the check below
        // reads the value through SystemPropertiesRef.
        System.setProperty("ro.build.scafe.cream", "black");
        if (mTheme.getActivityTheme() == Theme.INVALID_VALUE) {
            if (SystemPropertiesRef.get("ro.build.scafe.cream").equals("black")) {
                mTheme.setActivityTheme(Theme.THEME_BLACK, -1);
                CommonLog.i("setTheme=[" + mTheme.getThemeName(mTheme.mTheme) + " ]", TAG);
            } else if (SystemPropertiesRef.get("ro.build.scafe.cream").equals("white")) {
                mTheme.setActivityTheme(Theme.THEME_WHITE, -1);
                CommonLog.i("setTheme=[" + mTheme.getThemeName(mTheme.mTheme) + " ]", TAG);
            }
        }
        super.onCreate(savedInstanceState);
    }
}
