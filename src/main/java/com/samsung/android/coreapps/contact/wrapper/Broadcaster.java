/*
 * Sends the contact agent's results as broadcasts through a Context kept in a static field. init
 * must be called before any send method, because each one calls sendBroadcast on that stored
 * context.
 */
package com.samsung.android.coreapps.contact.wrapper;

import android.content.Context;
import android.content.Intent;

import com.samsung.android.sdk.enhancedfeatures.contact.internal.util.CLog;

public class Broadcaster {
    private static final String TAG = "Broadcaster";

    private static Context sContext = null;

    public static void init(Context context) {
        sContext = context;
    }

    public static void sendGetGroupProfileInfoResult(String msisdn) {
        CLog.i("sendGetGroupProfileInfoResult. msisdn:"+msisdn, TAG);

        Intent intent = new Intent("com.samsung.android.coreapps.contact.PHONE_NUMBER_GET");;
        intent.putExtra("contact_msisdn", msisdn);
        sContext.sendBroadcast(intent);
    }

    public static void sendContactImageResult
    (byte[] imgContent, String name, String presence, String status, String phone) {
        CLog.i("sendContactImageResult. phone:"+phone, TAG);

        Intent intent = new Intent("com.samsung.android.coreapps.contact.ACTION_CONTACT_ORIGINAL_IMAGE_RESULT");
        intent.putExtra("extra_contact_image", imgContent);
        intent.putExtra("extra_contact_name", name);
        intent.putExtra("extra_contact_presence", presence);
        intent.putExtra("extra_contact_status", status);
        intent.putExtra("PHONENUMBER", phone);

        // Only receivers holding this permission get the broadcast carrying the image bytes, name,
        // presence, status and phone.
        sContext.sendBroadcast(intent, "com.samsung.android.coreapps.permission.ENHANCED_FEATURES");
    }

    /**
     * The manual-sync and sync-end broadcasts carry no extras; only their actions differ.
     */
    public static void sendManualContactSync() {
        Intent intent = new Intent("com.samsung.android.coreapps.contact.PHONE_NUMBER_SYNC");
        sContext.sendBroadcast(intent);
    }

    public static void sendContactSyncEnd() {
        Intent intent = new Intent("com.samsung.android.coreapps.contact.CONTACT_SYNC_END");
        sContext.sendBroadcast(intent);
    }
}
