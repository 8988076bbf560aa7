package com.samsung.android.coreapps.contact.sync;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Hosts the contact sync adapter for the app's account type; the system's SyncManager binds it to
 * run a sync.
 */
public class ContactSyncService extends Service {

    private static ContactSingleSyncAdapter sSyncAdapter = null;

    private static final Object sSyncAdapterLock = new Object();

    @Override
    public void onCreate() {
        super.onCreate();
        synchronized (sSyncAdapterLock) {
            if (sSyncAdapter == null) {
                sSyncAdapter = new ContactSingleSyncAdapter(getApplicationContext(), true);
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return sSyncAdapter.getSyncAdapterBinder();
    }
}
