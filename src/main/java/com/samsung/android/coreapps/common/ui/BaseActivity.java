/*
 * Base activity that picks a black or white theme from a system property when none is set yet,
 * before the framework's onCreate runs.
 */
package com.samsung.android.coreapps.common.ui;

import android.app.Activity;
import android.os.Bundle;

import com.samsung.android.coreapps.common.util.CommonLog;
import com.samsung.android.coreapps.common.util.sdl.SystemPropertiesRef;

public class BaseActivity extends Activity {

    private static final String TAG = BaseActivity.class.getSimpleName();

    private final Theme mTheme = new Theme(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Applied only while the theme is still unset; the value black selects THEME_BLACK and any
        // other value selects THEME_WHITE.
        if (mTheme.getActivityTheme() == Theme.INVALID_VALUE) {
            if (SystemPropertiesRef.get("ro.build.scafe.cream").equals("black")) {
                mTheme.setActivityTheme(Theme.THEME_BLACK, -1);
                CommonLog.i("setTheme=[" + mTheme.getThemeName(mTheme.mTheme) + " ]", TAG);
            } else {
                mTheme.setActivityTheme(Theme.THEME_WHITE, -1);
                CommonLog.i("setTheme=[" + mTheme.getThemeName(mTheme.mTheme) + " ]", TAG);
            }
        }

        // Called after the theme choice so the choice is in place when Activity.onCreate runs.
        super.onCreate(savedInstanceState);
    }

}
