/*
 * Watches the system's default SMS application setting and broadcasts a service-on or service-off
 * request for service id 1 whenever it changes. Constructing the object registers a content
 * observer on the secure setting. On each change the observer calls isDefaultSmsApp, which
 * compares the current default SMS package with the package name from FloatingFeatureRef. The
 * broadcast is sent only when EasySignUpInterface reports a non-negative feature value for service
 * 1. serviceOn and serviceOff are static and can also be called directly.
 */
package com.samsung.android.coreapps.chat.util;

import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.provider.Settings;
import android.provider.Telephony;

import com.samsung.android.coreapps.common.util.FLog;
import com.samsung.android.coreapps.common.util.sdl.FloatingFeatureRef;
import com.samsung.android.coreapps.local.EasySignUpInterface;

public class CheckDefaultSmsApp {
    private static final String TAG = CheckDefaultSmsApp.class.getSimpleName();
    private static CheckDefaultSmsApp sInstance;
    private final Context mContext;
    private static final String SMS_DEFAULT_APPLICATION = "sms_default_application";
    private static final String MMS_APP_PACKAGE = FloatingFeatureRef.getMessagePackageName();
    /**
     * Created in the field initializer with a no-argument Handler, so it binds to the Looper of
     * the thread that constructs this object, and onChange is delivered on that thread.
     */
    private DefaultSmsAppContentObserver mDefaultSmsSettingObserver = new DefaultSmsAppContentObserver(new Handler());

    public CheckDefaultSmsApp(Context c) {
        super();
        mContext = c;
        // The observer stays registered for the life of the object; false means only this exact
        // setting URI is watched, not its descendants.
        mContext.getContentResolver().registerContentObserver(
                Settings.Secure.getUriFor(SMS_DEFAULT_APPLICATION),
                false, mDefaultSmsSettingObserver);
    }

    public static CheckDefaultSmsApp getInstance(Context context) {
        // The instance is created on the first call only; later calls return it and ignore their
        // context argument.
        if(sInstance == null) {
            sInstance = new CheckDefaultSmsApp(context);
        }
        return sInstance;
    }

    public static void serviceOn(Context context) {
        FLog.i("serviceOn - FreeMessage service", TAG);

        Intent intent = new Intent("com.samsung.android.coreapps.easysignup.ACTION_SERVICE_ON");
        intent.putExtra("service_id", 1);
        intent.putExtra("from_setting_default_sms", true);
        context.sendBroadcast(intent);
    }

    public static void serviceOff(Context context) {
        FLog.i("serviceOff - FreeMessage service", TAG);
        Intent intent = new Intent("com.samsung.android.coreapps.easysignup.ACTION_SERVICE_OFF");
        intent.putExtra("service_id", 1);
        intent.putExtra("from_setting_default_sms", true);
        context.sendBroadcast(intent);
    }

    public boolean isDefaultSmsApp() {
        boolean ret = false;
        String defaultSmsApplication = Telephony.Sms.getDefaultSmsPackage(mContext);
        // No default package set counts as not being the default.
        if (defaultSmsApplication == null) {
            FLog.i("defaultSmsApplication is null return false", TAG);
        } else {
            if (defaultSmsApplication.equals(MMS_APP_PACKAGE)) {
                FLog.i("DefaultSmsApp is " + MMS_APP_PACKAGE, TAG);
                ret = true;
            } else {
                FLog.i("default sms is not samsung's, return false", TAG);
            }
        }
        return ret;
    }

    private class DefaultSmsAppContentObserver extends ContentObserver {
        public DefaultSmsAppContentObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange, Uri uri) {
            FLog.i("Sms Default application changed result : " + isDefaultSmsApp(), TAG);
            if(EasySignUpInterface.getSupportedFeatures(mContext, 1) >= 0) {
                if (isDefaultSmsApp()) {
                    serviceOn(mContext);
                } else {
                     serviceOff(mContext);
                }
            }
        }

    }

}
