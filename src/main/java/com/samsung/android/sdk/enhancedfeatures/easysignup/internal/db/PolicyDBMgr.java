/*
 * Maintains the policy table of enabled service ids and their configuration documents, and reacts
 * to server policy updates. setPolicies first seeds rows through initPolicyDb, then inserts,
 * updates or deletes one row per received service, mirrors non-empty configurations into
 * Settings.Global, broadcasts ACTION_POLICY_CHANGED, and finally switches off services that are
 * running but have a negative supported-features value. containsKey drives every insert-or-update
 * choice; removePolicy, updatePolicy and clearTable edit the table directly, and
 * getSupportedFeatures reads a per-service features URI.
 */
package com.samsung.android.sdk.enhancedfeatures.easysignup.internal.db;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;

import com.samsung.android.sdk.enhancedfeatures.EnhancedFeatures;
import com.samsung.android.sdk.enhancedfeatures.easysignup.internal.EasySignUp;
import com.samsung.android.sdk.enhancedfeatures.easysignup.internal.util.ELog;
import com.samsung.android.sdk.enhancedfeatures.easysignup.internal.util.EPref;
import com.samsung.android.sdk.enhancedfeatures.internal.EasySignUpInterface;
import com.samsung.android.sdk.enhancedfeatures.internal.common.CommonApplication;
import com.samsung.android.sdk.enhancedfeatures.internal.common.util.CommonUtils;
import com.samsung.android.sdk.ssf.account.io.PolicyResponse;

import java.util.ArrayList;

public class PolicyDBMgr {
    private static final String TAG = PolicyDBMgr.class.getSimpleName();

    /**
     * Feature value that keeps a service's row; any other value received in setPolicies removes
     * it.
     */
    public static final int FEATURE_ON = 1;

    /**
     * to store the service policies received from server
     *
     * @param supportedService - received from server
     */
    public static synchronized void setPolicies(PolicyResponse.SupportedService[] supportedService) {
        // The timestamp is stored before the null check, so it advances even when the array is
        // null and nothing else changes.
        EPref.putLong("policy_set_time", System.currentTimeMillis());
        if (supportedService == null) {
            ELog.e("Wrong Supported Service is received, ignore.", TAG);
            return;
        }

        Context context = CommonApplication.getContext();
        // Seeding runs before the loop, so a seeded sid that is then reported with the feature off
        // is deleted again within the same call.
        initPolicyDb(context);

        for (PolicyResponse.SupportedService service : supportedService) {
            int serviceId = service.getServiceId();
            int feature = service.getFeature();
            String config = service.getConfigurationDocument();

            ELog.i("setPolicies - sid :" + serviceId + ", feature : " + feature + ", "
                    + "config : " + config, TAG);

            if (feature == FEATURE_ON) {
                ContentValues values = new ContentValues();
                values.put("sid", serviceId);
                // A null or empty config leaves the column out of the values, so a new row gets no
                // config and an update keeps the stored one. Example: sid 2 with config "x" writes
                // x to the row and to the global setting coreapps_configuration_sid_2.
                if (!TextUtils.isEmpty(config)) {
                    values.put("config", config);
                    Settings.Global.putString(context.getContentResolver(), "coreapps_configuration_sid_"
                            + service.getServiceId(), config);
                }
                EasySignUpDBHandler esuHandler = EasySignUp.getESUDbHandler();
                if (esuHandler != null) {
                    if (!containsKey(Integer.toString(serviceId))) {
                        esuHandler.insert(EasySignUpDBHelper.PolicyTable.CONTENT_URI, values);
                    } else {
                        esuHandler.update(EasySignUpDBHelper.PolicyTable.CONTENT_URI,
                                         values,
                                         "sid=?",
                                         new String[]{String.valueOf(serviceId)});
                    }
                }
            } else {
                // Any feature value other than 1 deletes the service row; the global setting
                // written for that sid is not cleared here.
                EasySignUpDBHandler esuHandler = EasySignUp.getESUDbHandler();
                if (esuHandler != null) {
                    esuHandler.delete(EasySignUpDBHelper.PolicyTable.CONTENT_URI,
                            "sid=?",
                            new String[]{String.valueOf(serviceId)});
                }
            }
        }
        // Sent once after all rows are written, not per service, and also when every row was
        // deleted.
        sendPolicyChangedBroadcast();

        // A service is collected for switching off when its supported-features value is negative
        // while its status is 1; a core apps agent checks sids 0 to 3, any other app only the sid
        // declared in its manifest meta-data.
        ArrayList<Integer> serviceIdToOff = new ArrayList<Integer>();
        if (EnhancedFeatures.isCoreAppsAgent(context)) {
            int sid;
            for (sid = 0; sid <= 3; sid++) {
                if (EasySignUpInterface.getSupportedFeatures(CommonApplication.getContext(), sid) < 0
                        && EasySignUpInterface.getServiceStatus(CommonApplication.getContext(), sid)
                        == 1) {
                    serviceIdToOff.add(sid);
                }
            }
        } else {
            try {
                PackageManager packageManager = context.getPackageManager();
                if (packageManager != null) {
                    ApplicationInfo info = packageManager.getApplicationInfo(
                            context.getPackageName(), PackageManager.GET_META_DATA);
                    Bundle metaData = info.metaData;
                    // A missing meta-data bundle is treated like an absent key and yields -1,
                    // meaning no service is checked.
                    int sid = metaData != null
                            ? metaData.getInt("com.samsung.android.enhancedfeatures.sdk.service", -1) : -1;
                    if (sid != -1) {
                        if (EasySignUpInterface.getSupportedFeatures(CommonApplication.getContext(), sid) < 0
                                && EasySignUpInterface.getServiceStatus(CommonApplication.getContext(), sid)
                                == 1) {
                            serviceIdToOff.add(sid);
                        }
                    }
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        // serviceOff is called at most once, with every collected sid together.
        if (!serviceIdToOff.isEmpty()) {
            EasySignUpInterface.serviceOff(CommonApplication.getContext(), serviceIdToOff);
        }
    }

    /**
     * Makes sure a row exists for each sid this app covers, inserting only the sid so existing
     * rows and their configs stay untouched; any exception is logged and swallowed so setPolicies
     * carries on.
     */
    private static void initPolicyDb(Context context) {
        EasySignUpDBHandler handler = EasySignUp.getESUDbHandler();
        if (handler == null) {
            ELog.e("cannot get DbHandler instance. fail initPolicyDb", TAG);
            return;
        }
        try {
            // A core apps agent covers sids 0 to 3; other apps cover only the sid under the
            // manifest meta-data key.
            if (EnhancedFeatures.isCoreAppsAgent(context)) {
                for (int sid = 0; sid <= 3; sid++) {
                    ContentValues values = new ContentValues();
                    values.put("sid", sid);
                    if (!containsKey(Integer.toString(sid))) {
                        handler.insert(EasySignUpDBHelper.PolicyTable.CONTENT_URI, values);
                    }
                }
            } else {
                PackageManager packageManager = context.getPackageManager();
                if (packageManager != null) {
                    ApplicationInfo info = packageManager.getApplicationInfo(
                            context.getPackageName(), PackageManager.GET_META_DATA);
                    Bundle metaData = info.metaData;
                    int sid = metaData.getInt("com.samsung.android.enhancedfeatures.sdk.service", -1);
                    if (sid != -1) {
                        ContentValues values = new ContentValues();
                        values.put("sid", sid);
                        if (!containsKey(Integer.toString(sid))) {
                            handler.insert(EasySignUpDBHelper.PolicyTable.CONTENT_URI, values);
                        }
                    }
                }
            }
        } catch (Exception e) {
            ELog.e(e, TAG);
        }
    }

    /**
     * to check the policyKey is present in DB
     *
     * @param sid - subid of the service
     */
    private static boolean containsKey(String sid) {
        Cursor cursor = null;
        boolean contains = false;
        try {
            String[] selectionArgs = {sid};

            // The handler comes from EasySignUpDBHandler.open with the application context, not
            // from EasySignUp.getESUDbHandler as in the other methods.
            EasySignUpDBHandler esuHandler = EasySignUpDBHandler.open(CommonApplication.getContext());
            if (esuHandler != null) {
                cursor = esuHandler.query(EasySignUpDBHelper.PolicyTable.CONTENT_URI, null,
                        "sid = ?", selectionArgs, null);
            }
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    contains = true;
                } else {
                    contains = false;
                }
                ELog.i("containsKey cursor not null ", TAG);
            }
        } finally {
            // closeSilently runs whether or not the query succeeded; a null handler or cursor
            // leaves the result false.
            CommonUtils.closeSilently(cursor);
        }

        ELog.i("contains Key1 : " + sid + " = " + contains, TAG);
        return contains;
    }

    private static void sendPolicyChangedBroadcast() {
        Context context = CommonApplication.getContext();

        // The broadcast carries no extras, so it only signals that the policy table changed.
        Intent regtIntent = new Intent(
                "com.samsung.android.coreapps.easysignup.ACTION_POLICY_CHANGED");
        context.sendBroadcast(regtIntent);
        ELog.i("sendBroadcast" + "com.samsung.android.coreapps.easysignup.ACTION_POLICY_CHANGED", TAG);
    }

    public static void clearTable() {
        Context context = CommonApplication.getContext();
        // Clears the table named policy through the helper singleton rather than through the
        // content URI handler.
        EasySignUpDBHelper.getInstance(context).clearTable("policy");
    }

    public static void removePolicy(int serviceId) {
        EasySignUpDBHandler esuHandler = EasySignUp.getESUDbHandler();
        if (esuHandler != null) {
            // Deleting a sid that has no row affects no rows.
            esuHandler.delete(EasySignUpDBHelper.PolicyTable.CONTENT_URI,
                    "sid=?",
                    new String[]{String.valueOf(serviceId)});
        }
    }

    public static void updatePolicy(int serviceId) {
        EasySignUpDBHandler esuHandler = EasySignUp.getESUDbHandler();
        if (esuHandler != null) {
            // Only sid is written, so an update leaves any stored config as it is and an insert
            // creates a row with no config.
            ContentValues values = new ContentValues();
            values.put("sid", serviceId);

            if (PolicyDBMgr.containsKey(String.valueOf(serviceId))) {
                esuHandler.update(EasySignUpDBHelper.PolicyTable.CONTENT_URI, values,
                        "sid=?", new String[]{String.valueOf(serviceId)});
            } else {
                esuHandler.insert(EasySignUpDBHelper.PolicyTable.CONTENT_URI, values);
            }
        }
    }

    /**
     * Returns true only when the features column of the first row from the features/serviceId URI
     * is 0. Example: a stored 0 gives true; no handler, no rows, or any other value such as the
     * default -1 gives false.
     */
    public static synchronized boolean getSupportedFeatures(int serviceId) {
        Uri uri = EasySignUpDBHelper.BASE_CONTENT_URI.buildUpon()
                .appendPath("features").appendPath(String.valueOf(serviceId)).build();

        Cursor cursor = null;
        EasySignUpDBHandler esuHandler = EasySignUp.getESUDbHandler();
        if (esuHandler != null) {
            cursor = esuHandler.query(uri, null, null, null, null);
        }
        int features = -1;
        try {
            if (cursor != null && cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    features = cursor.getInt(cursor.getColumnIndex("features"));
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return (features == 0 ? true : false);
    }
}
