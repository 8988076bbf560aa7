/*
 * Checks and requests Android runtime permissions for an Activity and, once the system will no
 * longer show its own prompt, hands over to PermissionDialogActivity. checkPermissions collects
 * the ungranted permissions and passes them to requestPermissions, which asks the system only when
 * shouldShowRequestPermissionRationale returns true. Otherwise that method starts the dialog with
 * the permissions folded into group names by groupPermission. Those names (CONTACTS,
 * EXTERNAL_STORAGE and SMS) are the strings dialogCheckPermission accepts, and first-request flags
 * live in CommonPref, one per permission.
 */
package com.samsung.android.coreapps.contact.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;

import com.samsung.android.coreapps.common.alertdialog.PermissionDialogActivity;
import com.samsung.android.coreapps.common.util.CommonPref;

import java.util.ArrayList;

public class ContactPermissionUtils {

    /**
     * A permission was check success
     */
    public static final int CHECK_SUCCESS_PERMISSION = 1;

    /**
     * A permission was already granted
     */
    public static final int CHECK_ALREADY_PERMISSION = 0;

    /**
     * A permission was check error
     */
    public static final int CHECK_ERROR_PERMISSION = -1;

    /**
     * A Contacts permission.
     */
    public static final int CONTACT_PERMISSION = 2;

    private static final String TAG = ContactPermissionUtils.class.getSimpleName();

    /**
     * Checks the permission.
     *
     * @param context
     *            Context.
     * @param permissionList
     *            List of permission groups.
     * @return true if at least one permission group is denied and has to be
     *         asked, false otherwise.
     */
    public static boolean dialogCheckPermission(final Context context, final String[] permissionList) {
        CLog.i("dialogCheckPermission.", TAG);
        boolean needAsk = false;

        // A null list means nothing needs asking, so false comes back without any check.
        if (permissionList == null) {
            CLog.i("permissionList Null", TAG);
            return needAsk;
        }

        int checkResultCount = 0;
        for (int i = 0; i < permissionList.length; i++) {
            CLog.i("permission[" + i + "] = " + permissionList[i], TAG);

            // A group counts as denied when either of its two permissions is denied. Names other
            // than the three cases are ignored, so a list of only unknown names returns false.
            switch (permissionList[i]) {
                case "CONTACTS":
                    if (ActivityCompat.checkSelfPermission(context,
                            Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_DENIED
                            || ActivityCompat.checkSelfPermission(context,
                            Manifest.permission.WRITE_CONTACTS) == PackageManager.PERMISSION_DENIED) {
                        checkResultCount++;
                    }
                    break;
                case "EXTERNAL_STORAGE":
                    if (ActivityCompat.checkSelfPermission(context,
                            Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED
                            || ActivityCompat.checkSelfPermission(context,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED) {
                        checkResultCount++;
                    }
                    break;
                case "SMS":
                    if (ActivityCompat.checkSelfPermission(context,
                            Manifest.permission.SEND_SMS) == PackageManager.PERMISSION_DENIED
                            || ActivityCompat.checkSelfPermission(context,
                            Manifest.permission.READ_SMS) == PackageManager.PERMISSION_DENIED) {
                        checkResultCount++;
                    }
                    break;
            }
        }

        if (checkResultCount != 0) {
            needAsk = true;
        }

        return needAsk;
    }


    /**
     * Checks the permission.
     * Used in activity, fragment.
     *
     * @param activity Context.
     * @param permission List of permission.
     * @param requestPermissionCode value
     * @return 1 CHECK_SUCCESS_PERMISSION 0 CHECK_ALREADY_PERMISSION -1 CHECK_ERROR_PERMISSION
     */
    public static int checkPermissions(Activity activity, String[] permission, int requestPermissionCode){
        // Only permissions not yet granted are passed on, so an already-granted one never reaches
        // the system request or the dialog.
        ArrayList<String> needPermission = new ArrayList<>();
        int nResult;

        // An empty array is rejected before any check, unlike dialogCheckPermission, which guards
        // only against null.
        if(permission.length < 1) {
            CLog.i("checkPermissions : permission is null.", TAG);
            return CHECK_ERROR_PERMISSION;
        }

        for(int i = 0; i < permission.length; i++){

            if (ActivityCompat.checkSelfPermission(activity, permission[i]) != PackageManager.PERMISSION_GRANTED) {
                needPermission.add(permission[i]);
            }
        }
        CLog.i("checkPermissions. PermissionList Size : " + needPermission.size(), TAG);

        // CHECK_SUCCESS_PERMISSION means a request was attempted, not that anything was granted or
        // that the system prompt appeared; requestPermissions may start PermissionDialogActivity
        // instead.
        if (needPermission.size() > 0) {
            String[] reqPermission = new String[needPermission.size()];
            reqPermission = needPermission.toArray(reqPermission);
            requestPermissions(activity, reqPermission, requestPermissionCode);
            nResult = CHECK_SUCCESS_PERMISSION;
        }else{
            nResult = CHECK_ALREADY_PERMISSION;
        }
        return nResult;
    }


    /**
     * Request the Permission.
     * This requestPermission() used in activity, fragment.
     *
     * @param activity Context.
     * @param permission List of permission.
     * @param requestPermissionCode value
     */
    public static void requestPermissions(Activity activity, String[] permission, int requestPermissionCode) {
        CLog.i("requestPermission : permission has NOT been granted. Requesting permissions.", TAG);

        // When this returns false the system request is skipped, and the rationale check may
        // already have started PermissionDialogActivity, whose result comes back under
        // CONTACT_PERMISSION rather than requestPermissionCode.
        if (shouldShowRequestPermissionRationale(activity, permission))
            ActivityCompat.requestPermissions(activity, permission, requestPermissionCode);
    }

    public static boolean shouldShowRequestPermissionRationale(Activity activity, String[] permission){
        if(permission.length < 1) {
            CLog.i("shouldShowRequestPermissionRationale : permission is null.", TAG);
            return false;
        }
        // Returns true if every permission shows a rationale, or at the first one that shows none
        // and was never requested before. The scan stops at the first permission without a
        // rationale, so later ones are neither checked nor flagged. Example: READ_CONTACTS and
        // SEND_SMS, neither with a rationale or a flag: the first call flags READ_CONTACTS and
        // returns true, and the next call finds that flag set and opens the dialog.
        for(int i = 0; i < permission.length; i++) {
            CLog.i("shouldShowRequestPermissionRationale. permission : "+ permission[i], TAG);
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission[i])) {
                // The user denied the request previously, but didn't check "Don't ask again".
                CLog.i("shouldShowRequestPermissionRationale. need to "+ permission[i], TAG);

            } else {
                // Never asked yet, or "Don't ask again" was checked
                CLog.i("shouldShowRequestPermissionRationale. Never Ask Again : "+ permission[i], TAG);
                // The flag is kept per permission, so each permission's first request reaches the
                // system dialog.
                boolean isFirstTime = CommonPref.getBoolean("first_permission_request_" + permission[i], false);
                if (!isFirstTime) {
                    CLog.i("shouldShowRequestPermissionRationale. FirstTime pass", TAG);
                    CommonPref.putBoolean("first_permission_request_" + permission[i], true);
                    return true;
                } else {
                    Intent mintent = new Intent(activity, PermissionDialogActivity.class);
                    mintent.putExtra("permission", groupPermission(permission));
                    activity.startActivityForResult(mintent, CONTACT_PERMISSION);
                    return false;
                }
            }
        }

        return true;
    }

    public static String[] groupPermission(String[] permission){

        CLog.i("groupPermission.", TAG);
        // Declared outside the loop, so an unmatched permission reuses the previous group; that
        // group is already in the list, so unmatched entries add nothing.
        String strGroup = null;
        ArrayList<String> list = new ArrayList<>();

        // STORAGE is tested before CONTACTS and SMS, and groups keep first-seen order without
        // duplicates: READ_CONTACTS, WRITE_CONTACTS, READ_EXTERNAL_STORAGE gives CONTACTS, then
        // EXTERNAL_STORAGE.
        for(int i= 0; i< permission.length; i++){
            if(permission[i].contains("STORAGE")){
                strGroup = "EXTERNAL_STORAGE";
            }else if(permission[i].contains("CONTACTS")){
                strGroup = "CONTACTS";
            }else if(permission[i].contains("SMS")){
                strGroup = "SMS";
            }

            if (strGroup != null && !list.contains(strGroup)) {
                list.add(strGroup);
            }
        }

        String[] reqPermission = new String[list.size()];
        reqPermission = list.toArray(reqPermission);
        CLog.i("groupPermission. return size : "+ reqPermission.length, TAG);

        return reqPermission;
    }

    public static boolean verifyPermissions(int[] grantResults) {
        // At least one result must be checked.
        if(grantResults.length < 1){
            return false;
        }

        // Verify that each required permission has been granted, otherwise return false.
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}
