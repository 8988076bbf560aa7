/*
 * Stand-in for Google Play services' com.google.android.gms.common.GooglePlayServicesUtil (served
 * only as an AAR): answers from whether the Play services package is installed and enabled. It
 * cannot repair or update Play services, so it offers no dialog or notification for that.
 */
package com.google.android.gms.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class GooglePlayServicesUtil {

    public static final String GOOGLE_PLAY_SERVICES_PACKAGE = "com.google.android.gms";

    public static int isGooglePlayServicesAvailable(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(GOOGLE_PLAY_SERVICES_PACKAGE, 0);
            return info.enabled ? ConnectionResult.SUCCESS : ConnectionResult.SERVICE_DISABLED;
        } catch (PackageManager.NameNotFoundException e) {
            return ConnectionResult.SERVICE_MISSING;
        }
    }

    public static boolean isUserRecoverableError(int errorCode) {
        return errorCode == ConnectionResult.SERVICE_MISSING
                || errorCode == ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED
                || errorCode == ConnectionResult.SERVICE_DISABLED;
    }

    public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode,
            DialogInterface.OnCancelListener cancelListener) {
        return null;
    }

    public static void showErrorNotification(int errorCode, Context context) {
    }
}
