/*
 * Checks and requests Android runtime permissions for an Activity, and falls back to
 * PermissionDialogActivity once the system will no longer prompt. checkPermissions gathers the
 * ungranted permissions and passes them to requestPermissions, which asks the system only when
 * shouldShowRequestPermissionRationale allows it. That method uses a per-permission CommonPref
 * flag to tell a first request apart from a permanently denied one. In the second case it sends
 * groupPermission's coarse labels ("CONTACTS", "SMS", "EXTERNAL_STORAGE") to the dialog.
 * dialogCheckPermission takes the same labels back and reports whether any group is still missing,
 * and verifyPermissions reads grant results.
 */
package com.samsung.android.coreapps.common.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;

import com.samsung.android.coreapps.common.alertdialog.PermissionDialogActivity;

import java.util.ArrayList;

public class PermissionUtils
{
    private static final String TAG = PermissionUtils.class.getSimpleName();

    /**
     * Return codes of checkPermissions: -1 for an empty request, 0 when all were already granted,
     * 1 when some were missing.
     */
    public static final int CHECK_ERROR_PERMISSION = -1;
    public static final int CHECK_ALREADY_PERMISSION = 0;
    public static final int CHECK_SUCCESS_PERMISSION = 1;

    /**
     * Takes the group labels produced by groupPermission and returns true if any group lacks
     * either of its two permissions. Unknown labels are ignored, and a null array returns false.
     * For {"CONTACTS","SMS"} with both contacts permissions granted but SEND_SMS denied, the count
     * reaches 1 and the result is true.
     */
    public static boolean dialogCheckPermission(Context context, String[] permission)
    {
        int RequestCount = 0;
        boolean DialogShow = false;
        CommonLog.i("dialogCheckPermission.", TAG);

        if (permission == null)
        {
            CommonLog.i("permissionList Null", TAG);
        }
        else
        {
            for (int i = 0; i < permission.length; i++)
            {
                CommonLog.i("permission[" + i + "] = " + permission[i], TAG);
                switch (permission[i])
                {

                    case "CONTACTS":
                        if ((ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED)
                                || (ActivityCompat.checkSelfPermission(context, Manifest.permission.WRITE_CONTACTS) != PackageManager.PERMISSION_GRANTED))
                        {
                            RequestCount++;
                        }
                        break;
                    case "SMS":
                        if ((ActivityCompat.checkSelfPermission(context, Manifest.permission.SEND_SMS) != PackageManager.PERMISSION_GRANTED)
                                || (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_SMS) != PackageManager.PERMISSION_GRANTED))
                        {
                            RequestCount++;
                        }
                        break;
                    case "EXTERNAL_STORAGE":
                        if ((ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
                                || (ActivityCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED))
                        {
                            RequestCount++;
                        }
                        break;
                    default:

                }
            }


            if (RequestCount != 0)
            {
                DialogShow = true;
            }
        }
        return DialogShow;
    }



    /**
     * Returns CHECK_SUCCESS_PERMISSION whenever something was missing, whether or not a system
     * prompt follows, since requestPermissions may instead open the dialog activity and finish the
     * caller.
     */
    public static int checkPermissions(Activity activity, String[] permissions, int requestCode)
    {
        ArrayList<String> permissionList = new ArrayList<String>();
        int result = CHECK_SUCCESS_PERMISSION;
        if (permissions.length < 1)
        {
            CommonLog.i("checkPermissions : permission is null.", TAG);
            result = CHECK_ERROR_PERMISSION;
        }
        else
        {
            for (int i = 0; i < permissions.length; i++)
            {
                if (ActivityCompat.checkSelfPermission(activity, permissions[i]) != PackageManager.PERMISSION_GRANTED)
                {
                    permissionList.add(permissions[i]);
                }
            }
            CommonLog.i("checkPermissions. PermissionList Size : " + permissionList.size(), TAG);

            if (permissionList.size() > 0)
            {
                String[] permissionarr = new String[permissionList.size()];
                permissionarr = permissionList.toArray(permissionarr);
                requestPermissions(activity, permissionarr, requestCode);
            }
            else
            {
                result = CHECK_ALREADY_PERMISSION;
            }

        }
        return result;
    }



    /**
     * Only permissions that are not yet granted should reach here, because the rationale check
     * below can treat any of them as permanently denied and redirect the user.
     */
    public static void requestPermissions(Activity activity, String[] permissions, int requestCode)
    {
        CommonLog.i("requestPermission : permission has NOT been granted. Requesting permissions.", TAG);

        // Should we show an explanation?
        if (shouldShowRequestPermissionRationale(activity, permissions) == true)
        {
            ActivityCompat.requestPermissions(activity, permissions, requestCode);
        }
    }

    /**
     * ActivityCompat reports false both before the first request and after the user chose never to
     * be asked again; the stored "first_permission_request_" flag separates the two cases. The
     * first false for a permission sets the flag and returns true, so a request is made. A later
     * false launches PermissionDialogActivity with all grouped labels, finishes the activity and
     * returns false. If every permission wants a rationale the result is true, and an empty array
     * gives false.
     */
    public static boolean shouldShowRequestPermissionRationale(Activity activity, String[] permissions)
    {
        boolean check = false;

        if (permissions.length < 1)
        {
            CommonLog.i("shouldShowRequestPermissionRationale : permission is null.", TAG);

        }
        else
        {

            for (int i = 0; i < permissions.length; i++)
            {
                CommonLog.i("shouldShowRequestPermissionRationale. permission : " + permissions[i], TAG);
                if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permissions[i]))
                {
                    CommonLog.i("shouldShowRequestPermissionRationale. need to " + permissions[i], TAG);
                }
                else
                {
                    CommonLog.i("shouldShowRequestPermissionRationale. Never Ask Again : " + permissions[i], TAG);

                    if (!CommonPref.getBoolean("first_permission_request_" + permissions[i], false))
                    {
                        CommonLog.i("shouldShowRequestPermissionRationale. FirstTime pass", TAG);
                        CommonPref.putBoolean("first_permission_request_" + permissions[i], true);
                        return true;
                    } else {
                        // FLAG_ACTIVITY_NEW_TASK plus finish moves the user to the dialog and
                        // closes the requesting screen, so the caller must not expect its activity
                        // to continue.
                        Intent intent = new Intent(activity, PermissionDialogActivity.class);
                        intent.putExtra("permission", groupPermission(permissions));
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        activity.startActivity(intent);
                        activity.finish();
                        return false;
                    }
                }
            }
            check = true;

        }
        return check;
    }

    /**
     * Maps permission names to group labels by substring, checking STORAGE first, then CONTACTS,
     * then SMS, and keeps each label once in first-seen order. For READ_CONTACTS, WRITE_CONTACTS
     * and READ_EXTERNAL_STORAGE the result is {"CONTACTS","EXTERNAL_STORAGE"}.
     */
    public static String[] groupPermission(String[] permissions)
    {
        CommonLog.i("groupPermission.", TAG);
        ArrayList<String> groupPermisionList = new ArrayList<String>();
        String temp = null;

        for (int i = 0; i < permissions.length; i++) {
            if (permissions[i].contains("STORAGE")) {
                temp = "EXTERNAL_STORAGE";
            } else if (permissions[i].contains("CONTACTS")) {
                temp = "CONTACTS";
            } else if (permissions[i].contains("SMS")) {
                temp = "SMS";
            }
            // temp is not reset for each permission, so a name matching no group offers the
            // previous label again, which the contains check then drops. An unmatched first name
            // adds nothing.
            if (temp != null) {
                if (groupPermisionList.contains(temp) == false) {
                    groupPermisionList.add(temp);
                }
            }
        }
        String[] permissionarr = new String[groupPermisionList.size()];
        permissionarr = groupPermisionList.toArray(permissionarr);

        CommonLog.i("groupPermission. return size : " + permissionarr.length, TAG);

        return permissionarr;
    }


    /**
     * Verifies that all required permissions have been granted.
     */
    public static boolean verifyPermissions(int[] grantResults)
    {
        // At least one result must be checked.
        if (grantResults.length < 1)
        {
            return false;
        }

        // Verify that each required permission has been granted, otherwise return false.
        for (int result : grantResults)
        {
            if (result != PackageManager.PERMISSION_GRANTED)
            {
                return false;
            }
        }
        return true;
    }
}
