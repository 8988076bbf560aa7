/*
 * Checks, requests and reports Android runtime permissions for an Activity or Context, and groups
 * raw permission names into broader labels for the UI. checkPermissions and requestPermissions go
 * through shouldShowRequestPermissionRationale. That method tracks a first request per permission
 * in CommonPref, and on a later refusal it opens PermissionDialogActivity with grouped labels and
 * finishes the caller. dialogCheckPermission takes those grouped labels and checks the underlying
 * permissions again. permissionRequest hands the whole flow to PermissionActivity and receives the
 * outcome through a Messenger.
 */
package com.samsung.android.sdk.enhancedfeatures.internal.common.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.support.v4.app.ActivityCompat;

import com.samsung.android.sdk.enhancedfeatures.internal.common.PermissionInterface;
import com.samsung.android.sdk.enhancedfeatures.internal.common.ui.PermissionActivity;
import com.samsung.android.sdk.enhancedfeatures.internal.common.ui.PermissionDialogActivity;

import java.util.ArrayList;

public class PermissionUtils {
    private static final String TAG = PermissionUtils.class.getSimpleName();

    /**
     * Return codes of checkPermissions: 0 when nothing is missing, 1 when a system request was
     * issued, -1 for a null or empty list or when the settings dialog path was taken instead.
     */
    public static final int CHECK_ALREADY_PERMISSION = 0;
    public static final int CHECK_SUCCESS_PERMISSION = 1;
    public static final int CHECK_ERROR_PERMISSION = -1;

    /**
     * True only when grantResults has at least one entry and every entry is PERMISSION_GRANTED; an
     * empty array yields false.
     */
    public static boolean verifyPermissions(int[] grantResults) {
        boolean result = false;

        if (grantResults.length < 1)
            return result;

        // Verify that each required permission has been granted, otherwise return false.
        for (int results : grantResults) {
            if (results != PackageManager.PERMISSION_GRANTED) {
                return result;
            }
        }

        result = true;
        return result;
    }

    /**
     * receive Permission list and group list
     */
    public static String[] groupPermission(String[] permission) {
        SDKLog.i("groupPermission.", TAG);
        String temp = null;
        ArrayList<String> PermissionsList = new ArrayList<String>();

        // Each name is matched by substring in a fixed order, STORAGE first, so
        // "android.permission.WRITE_EXTERNAL_STORAGE" maps to EXTERNAL_STORAGE and
        // "android.permission.READ_PHONE_STATE" to PHONE_STATE.
        for (int i = 0; i < permission.length; i++) {
            if (permission[i].contains("STORAGE"))
                temp = "EXTERNAL_STORAGE";
            else if (permission[i].contains("PHONE_STATE"))
                temp = "PHONE_STATE";
            else if (permission[i].contains("CONTACTS"))
                temp = "CONTACTS";
            else if (permission[i].contains("SMS"))
                temp = "SMS";

            // Duplicates collapse to one label, so READ_CONTACTS, WRITE_CONTACTS and READ_SMS give
            // ["CONTACTS", "SMS"] in first-seen order.
            if (temp != null && !PermissionsList.contains(temp))
                PermissionsList.add(temp);
        }
        String[] return_permission = new String[PermissionsList.size()];
        return_permission = PermissionsList.toArray(return_permission);
        SDKLog.i("groupPermission. return size : " + return_permission.length, TAG);

        return return_permission;
    }

    /**
     * return boolean value need ask dialog or not
     */
    public static boolean dialogCheckPermission(Context context, String[] permission) {
        SDKLog.i("dialogCheckPermission.", TAG);
        boolean return_dialog = false;
        // Counts grouped labels (as produced by groupPermission) that still have a denied
        // permission; the method returns true when the count is nonzero. A null list gives false.
        int statusFlag = 0;

        if (permission == null) {
            SDKLog.i("permissionList Null", TAG);
            return return_dialog;
        }

        for (int i = 0; i < permission.length; i++) {
            SDKLog.i("permission[" + i + "] = " + permission[i], TAG);
            switch (permission[i]) {
                case "EXTERNAL_STORAGE":
                    // A group counts as missing if either of its two permissions is denied.
                    if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED || ActivityCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED)
                        statusFlag++;
                    break;
                case "PHONE_STATE":
                    if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_DENIED)
                        statusFlag++;
                    break;
                case "CONTACTS":
                    if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_DENIED || ActivityCompat.checkSelfPermission(context, Manifest.permission.WRITE_CONTACTS) == PackageManager.PERMISSION_DENIED)
                        statusFlag++;
                    break;
                case "SMS":
                    if (ActivityCompat.checkSelfPermission(context, Manifest.permission.SEND_SMS) == PackageManager.PERMISSION_DENIED || ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_SMS) == PackageManager.PERMISSION_DENIED)
                        statusFlag++;
                    break;
                // Labels outside the four known groups are ignored and never trigger the dialog.
                default:
                    break;
            }
        }

        if (statusFlag != 0)
            return_dialog = true;

        return return_dialog;
    }

    /**
     * True only if every listed permission is granted; a null or empty list returns false rather
     * than true.
     */
    public static boolean checkPermission(Context context, String[] permission) {
        boolean return_result = false;
        int result;

        if (permission == null || permission.length < 1) {
            SDKLog.i("checkPermissions : permission is null.", TAG);

            return return_result;
        }

        for (int i = 0; i < permission.length; i++) {
            result = ActivityCompat.checkSelfPermission(context, permission[i]);
            if (result != PackageManager.PERMISSION_GRANTED) { // if there is no permission
                return return_result;
            }
        }
        return_result = true;

        return return_result;
    }

    /**
     * Unlike checkPermission, this collects every denied permission and asks only for that subset.
     * The answer arrives later in the Activity's permission result callback under
     * permissionRequestCode, where verifyPermissions can check it.
     */
    public static int checkPermissions(Activity activity, String[] permission, int permissionRequestCode) {
        int return_result = CHECK_SUCCESS_PERMISSION;
        int result;
        ArrayList<String> PermissionsList = new ArrayList<String>();

        if (permission == null || permission.length < 1) {
            SDKLog.i("checkPermissions : permission is null.", TAG);

            return_result = CHECK_ERROR_PERMISSION;
            return return_result;
        }

        for (int i = 0; i < permission.length; i++) {
            result = ActivityCompat.checkSelfPermission(activity, permission[i]);
            result = ActivityCompat.checkSelfPermission(activity, permission[i]);
            if (result != PackageManager.PERMISSION_GRANTED) { // if there is no
                PermissionsList.add(permission[i]);
            }
        }
        SDKLog.i("checkPermissions. PermissionList Size : " + PermissionsList.size(), TAG);

        // Because the list is non-empty here, a false rationale result can only mean the settings
        // dialog was launched and the activity finished, which is reported as -1.
        if (PermissionsList.size() > 0) {
            String[] permissions = new String[PermissionsList.size()];
            permissions = PermissionsList.toArray(permissions);
            // Check if we should show an explanation
            if (shouldShowRequestPermissionRationale(activity, permissions)) {
                ActivityCompat.requestPermissions(activity, permissions, permissionRequestCode);
            } else {
                // 팝업 처리 하여, 퍼미션을 요청한다.
                return_result = CHECK_ERROR_PERMISSION;
            }
        } else {
            // has no deny permission.
            return_result = CHECK_ALREADY_PERMISSION;
        }

        return return_result;
    }

    /**
     * Requests the given permissions unless the user has to be sent to the settings dialog.
     */
    public static void requestPermissions(Activity activity, final String[] permission, final int permissionRequestCode) {
        SDKLog.i("requestPermission : permission has NOT been granted. Requesting permissions.", TAG);

        // Check if we should show an explanation
        if (shouldShowRequestPermissionRationale(activity, permission)) {
            // When the rationale check returns false, no request is made, because the check has
            // already opened the settings dialog and finished the activity.
            ActivityCompat.requestPermissions(activity, permission, permissionRequestCode);
        }
    }

    /**
     * Returns true only if every permission either has a rationale to show or is being requested
     * for the first time. At the first permission that has neither, it opens
     * PermissionDialogActivity and finishes the activity before returning false. An empty array
     * returns false with no side effect.
     */
    public static boolean shouldShowRequestPermissionRationale(Activity activity, final String[] permission) {
        boolean return_result = false;
        if (permission.length >= 1) {
            // Check if we should show an explanation
            for (int i = 0; i < permission.length; i++) {

                SDKLog.i("shouldShowRequestPermissionRationale. permission : " + permission[i], TAG);
                // A rationale result of true lets the loop go on to the next permission.
                if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission[i])) {
                    SDKLog.i("shouldShowRequestPermissionRationale. need to " + permission[i], TAG);
                } else {
                    // When app need Some permission information, app should guide to "GOTO Setting Menu"
                    // This is fall in case retry user said "NEVER ASK AGAIN"
                    SDKLog.i("shouldShowRequestPermissionRationale. Never Ask Again : " + permission[i], TAG);

                    // The platform also reports no rationale before a permission was ever
                    // requested, so a per-permission CommonPref flag lets the first attempt
                    // through as a normal request; only later refusals reach the dialog.
                    if (!CommonPref.getBoolean("first_permission_request" + permission[i], false)) {
                        SDKLog.i("shouldShowRequestPermissionRationale. FirstTime pass", TAG);
                        CommonPref.putBoolean("first_permission_request" + permission[i], true);
                        return true;
                    }

                    // Groups the whole passed array, not just the refused permission, so the
                    // dialog lists every group involved.
                    String[] permission_group = PermissionUtils.groupPermission(permission);

                    // show popup - necessary permission to this application, go to setting menu
                    Intent intent = new Intent(activity, PermissionDialogActivity.class);
                    intent.putExtra("permission", permission_group);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    activity.startActivity(intent);
                    // The calling activity is finished right after the dialog starts, so callers
                    // must not use it once this returns false.
                    activity.finish();
                    return return_result;
                }

            }
        } else {
            // if there is no permission to ask
            SDKLog.i("shouldShowRequestPermissionRationale : permission is null.", TAG);
            return return_result;
        }

        // Reached only when every permission had a rationale to show.
        return_result = true;
        return return_result;
    }

    /**
     * Starts PermissionActivity with the permission list and a Messenger, and relays the reply to
     * pInterface through the Handler.
     */
    public static void permissionRequest(Context context, String[] permission, PermissionInterface pInterface) {
        // new Handler() binds to the calling thread's Looper, so this must be called on a thread
        // that has one, such as the main thread.
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    // A reply with what equal to -1 triggers onPermissionGranted, 10000 triggers
                    // onPermissionDenied, and any other value is dropped.
                    case PermissionUtils.CHECK_ERROR_PERMISSION:
                        pInterface.onPermissionGranted();
                        break;
                    case 10000:
                        pInterface.onPermissionDenied();
                        break;
                    default:
                        break;
                }
            }
        };
        Intent intent = new Intent(context, PermissionActivity.class);
        intent.putExtra("permission_interface", new Messenger(handler));
        intent.putExtra("permission_list", permission);
        // FLAG_ACTIVITY_NEW_TASK lets a non-Activity context start the activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

}
