/*
 * Asks ContactAccountManager to start a contact sync, passing an extra that marks the request as
 * manual.
 */
package com.samsung.android.coreapps.contact.transaction;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import com.samsung.android.coreapps.contact.account.ContactAccountManager;
import com.samsung.android.coreapps.contact.util.CLog;

/**
 * Request a manual contact list sync
 */
public class SyncContactListTransaction extends Transaction {

    private static final String TAG = SyncContactListTransaction.class.getSimpleName();

    public Handler mToastHandler = new Handler();

    public SyncContactListTransaction(Context context, int serviceId, EventListener e) {

        super(context, serviceId, e);
    }

    @Override
    public void start() {
        CLog.d("SyncContactListTransaction start", TAG);
        startContactSync();
    }

    @Override
    public void terminate() {
    }

    @Override
    public void cancel() {
    }

    /**
     * A new Bundle is built on each call, so no extras carry over between requests.
     */
    private void startContactSync() {
        Bundle extras = new Bundle();
        // Only this flag is set. How it is read is left to ContactAccountManager.startContactSync.
        extras.putBoolean("extra_manual_contact_sync", true);
        CLog.i("start TOKEN_REQ_SYNC!! requestSync ", TAG);
        ContactAccountManager.startContactSync(mContext, extras);
    }
}
