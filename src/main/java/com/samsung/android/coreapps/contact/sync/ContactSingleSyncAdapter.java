/*
 * Runs the contact sync for one account. It checks the user's sync agreement, lets
 * ContactSyncAdapter do its auth check and service-off cleanup, and then starts one background
 * thread that syncs local contacts using the sync extras. A static flag keeps a second thread from
 * starting while one is marked as running.
 */
package com.samsung.android.coreapps.contact.sync;

import android.accounts.Account;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.SyncResult;
import android.os.Bundle;

import com.samsung.android.coreapps.contact.util.CLog;
import com.samsung.android.coreapps.contact.wrapper.EnhancedProfileWrapper;
import com.samsung.android.coreapps.local.EasySignUpInterface;

public class ContactSingleSyncAdapter extends ContactSyncAdapter {

    private static final String TAG = ContactSingleSyncAdapter.class.getSimpleName();

    private static final String PREF_FILE = "contact_pref";
    private static boolean mStartedThread = false;
    private Bundle mExtras;

    public ContactSingleSyncAdapter(Context context, boolean autoInitialize) {
        super(context, autoInitialize);
    }

    @Override
    public void onPerformSync(Account account, Bundle extras, String authority, ContentProviderClient provider, android.content.SyncResult syncResult) {

        boolean userAgree = EasySignUpInterface.getContactSyncAgreement(mContext);
        if (!userAgree) {
            CLog.e("getContactSyncAgreement is false", TAG);
            return;
        }

        // The parent must run first, because on an auth failure it puts extra_exit_sync into this
        // same extras bundle, which the check below reads.
        super.onPerformSync(account, extras, authority, provider, syncResult);

        boolean isEsuOff = extras.getBoolean("extra_exit_sync", false);
        if (isEsuOff) {
            return;
        }

        CLog.i("onPerformSync - entered", TAG);

        // The thread reads mExtras when it runs, not when it is created, so it sees the assignment
        // made below before start().
        Thread syncThread = new Thread() {
            @Override
            public void run() {
                EnhancedProfileWrapper.syncLocalContact(mContext, mExtras);
            }
        };

        mExtras = extras;
        // mStartedThread is static, so it is shared by every adapter instance. Within this class
        // only setStartedThread clears it, and until then later syncs only log.
        if (mStartedThread == false) {
            mStartedThread = true;
            syncThread.start();
        } else {
            CLog.i("Running Thread", TAG);
        }

        CLog.i("onPerformSync - end", TAG);

    }

    public static void setStartedThread(boolean set) {
        mStartedThread = set;
    }
}
