/*
 * Requests an immediate sync of the contacts provider for the first account of the app's own
 * account type. Before requesting, it turns automatic sync on for that account. The constructor's
 * Bundle and the method's String argument do not affect what happens.
 */
package com.samsung.android.coreapps.contact.transaction;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentResolver;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;

import com.samsung.android.coreapps.contact.ContactApplication;
import com.samsung.android.coreapps.contact.util.CLog;

/**
 * Sync changed contact information
 */
public class SyncChangedContactTransaction extends Transaction {

    private static final String TAG = SyncChangedContactTransaction.class.getSimpleName();

    public Handler mToastHandler = new Handler();

    public SyncChangedContactTransaction(Context context, int serviceId, EventListener e, Bundle extras) {

        super(context, serviceId, e);
    }

    @Override
    public void start() {
        CLog.d("SyncChangedContactTransaction start", TAG);
        uploadChangedContact(null);
    }

    @Override
    public void terminate() {
    }

    @Override
    public void cancel() {
    }

    private void uploadChangedContact(final String Uri) {
        Account[] accounts = AccountManager.get(ContactApplication.getContext()).
                getAccountsByType("com.samsung.android.coreapps");


        // With no account of this type, nothing is requested and no event is reported.
        if (accounts.length > 0) {

            // Only the first account returned is used. A fresh Account is built from its name with
            // the same type.
            final Account account = new Account(accounts[0].name, "com.samsung.android.coreapps");

            try {
                ContentResolver.setSyncAutomatically(account, ContactsContract.AUTHORITY, true);
                final Bundle bundle = new Bundle();
                // A manual sync makes the sync framework ignore backoff and the user's auto-sync
                // setting.
                bundle.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
                CLog.i("start TOKEN_SYN_CHANGED_CONTACT!! requestSync ", TAG);
                ContentResolver.requestSync(account, ContactsContract.AUTHORITY, bundle);



            } catch (Exception e) {
                // Any exception from the two ContentResolver calls is logged and swallowed, so
                // start still returns normally.
                CLog.i("addSamsungAccount Exception Occurred!! This exception is related to MDM Issue ",
                        TAG);
            }
        }
    }
}
