/*
 * Filters incoming profile push messages and hands accepted ones to ContactService with the
 * notification action; a registration callback instead starts the contact sync action in the same
 * service. Checks run in a fixed order: contacts permission, session info, non-empty app data,
 * stored auth result, and last a timestamp check against the last accepted push held in CPref.
 */
package com.samsung.android.coreapps.contact.wrapper.listener;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.samsung.android.coreapps.common.notification.PermissionNotification;
import com.samsung.android.coreapps.contact.transaction.ContactService;
import com.samsung.android.coreapps.contact.util.CLog;
import com.samsung.android.coreapps.contact.util.CPref;
import com.samsung.android.sdk.enhancedfeatures.contact.apis.listener.EnhancedProfilePushListener;
import com.samsung.android.sdk.enhancedfeatures.contact.apis.response.ProfileBaseResponse;
import com.samsung.android.sdk.enhancedfeatures.contact.apis.response.ProfilePushInfo;

public class ProfilePushListener implements EnhancedProfilePushListener {

    private static final String TAG = ProfilePushListener.class.getSimpleName();

    private static final String EXTRA_TIMESTMP = "timeStamp";

    private Context mContext;

    public ProfilePushListener(Context context) {
        mContext = context;
    }

    @Override
    public void onPushReceive(ProfilePushInfo pushInfo) {

        String[] checkPermission = { "CONTACTS" };
        PermissionNotification permissionNotification = PermissionNotification.getInstance();
        NotificationManager notificationManager = (NotificationManager)mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        // A true result means the contacts permission is missing and a permission notification was
        // shown, so the push is dropped.
        if (permissionNotification.show_permission_notification(mContext, notificationManager, checkPermission)) {
            CLog.i("query. PERMISSION_DENIED ", TAG);
            return;
        } else {
            CLog.i("query. PERMISSION_GRANTED ", TAG);
        }

        String result = pushInfo.getSessionInfo();
        // Only pushes whose session info equals the string "0" are handled; a null session info
        // also fails this test.
        if (!TextUtils.equals(result, String.valueOf(0))) {
            CLog.i("sessionInfo is not ours - discard = sessionInfo  :" + result, TAG);
            return;
        }

        String pushmessage = pushInfo.getAppData();
        if (TextUtils.isEmpty(pushmessage)) {
            CLog.i("Push noti appdata is null", TAG);
            return;
        }

        if (!CPref.getAuthResult()) {
            CLog.i("push received but not Auth - discard", TAG);
            return;
        }

        Long timestamp = pushInfo.getTimeStamp();
        CLog.i("timestamp = " + timestamp, TAG);
        CLog.i("appdata = " + pushmessage, TAG);
        CLog.i("sessionInfo = " + result, TAG);

        // [Prevent Duplicate push reception]
        if (timestamp > 0 && CPref.getSentPushTimeStamp() >= timestamp) {
            CLog.i("this push time was already received", TAG);
            return;
        }
        // Saved before the service starts, so a repeat of this push is dropped by the check above:
        // with a stored 500, pushes stamped 500 or 450 are dropped and one stamped 600 is accepted
        // and stored. Zero or negative stamps skip the check but are still stored.
        CPref.setSentPushTimeStamp(timestamp);
        // [Prevent Duplicate push reception] End

        Intent intent = new Intent(mContext, ContactService.class);
        intent.setAction("com.samsung.android.coreapps.contact.ACTION_NOTI");
        intent.putExtra("appData", pushmessage);
        mContext.startService(intent);
    }

    @Override
    public void onRegister(ProfileBaseResponse baseResponse) {
        // Starts the contact sync action whatever the registration response contains.
        Intent intent = new Intent(mContext, ContactService.class);
        intent.setAction("com.samsung.android.coreapps.contact.ACTION_CONTACT_START_CONTACT_SYNC");
        mContext.startService(intent);
    }
}
