package com.samsung.android.coreapps.contact.sync;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Hosts the contact sync adapter for the app's account type; the system's SyncManager binds it to
 * run a sync.
 */
public class ContactSyncService extends Service {

	private ContactSingleSyncAdapter mSyncAdapter;

	@Override
	public void onCreate() {
		super.onCreate();
		mSyncAdapter = new ContactSingleSyncAdapter(getApplicationContext(), true);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mSyncAdapter.getSyncAdapterBinder();
	}
}
