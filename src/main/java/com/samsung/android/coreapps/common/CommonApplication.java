package com.samsung.android.coreapps.common;

import android.app.Application;
import android.content.Context;

import com.samsung.android.coreapps.common.util.CommonLog;
import com.samsung.android.coreapps.common.util.CommonPref;
import com.samsung.android.coreapps.common.util.ConnectivityUtils;
import com.samsung.android.coreapps.common.util.CscUtil;
import com.samsung.android.coreapps.common.util.DeviceUtils;
import com.samsung.android.coreapps.common.util.NumberUtils;
import com.samsung.android.coreapps.common.util.PackageUtils;

/**
 * Base of the application class. Holds the application context for the common code and sets up
 * the common utilities before the modules start.
 */
public class CommonApplication extends Application {

    private static Context sContext;

    public static Context getContext() {
        return sContext;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Content providers are created before onCreate and already read getContext().
        sContext = this;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        CommonLog.init(this);
        CommonPref.init(this);
        CscUtil.setCSCs();
        ConnectivityUtils.init(this);
        DeviceUtils.init(this);
        NumberUtils.init(this);
        PackageUtils.init(this);
    }
}
