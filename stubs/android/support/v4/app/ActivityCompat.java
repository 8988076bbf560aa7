/*
 * Stand-in for the support library's android.support.v4.app.ActivityCompat (served only as an
 * AAR): the called members, handed on to the platform's runtime-permission calls.
 */
package android.support.v4.app;

import android.app.Activity;
import android.content.Context;
import android.os.Process;

public class ActivityCompat {

    public interface OnRequestPermissionsResultCallback {
        void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
    }

    public static int checkSelfPermission(Context context, String permission) {
        return context.checkPermission(permission, Process.myPid(), Process.myUid());
    }

    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        activity.requestPermissions(permissions, requestCode);
    }

    public static boolean shouldShowRequestPermissionRationale(Activity activity, String permission) {
        return activity.shouldShowRequestPermissionRationale(permission);
    }
}
