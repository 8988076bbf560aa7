/*
 * Links the contact provider's sync settings to the first account of the app's own account type.
 * setContactSyncable turns syncing on for that account, getAccountName reads its name, and
 * startContactSync forces an immediate sync with extras supplied by the caller. Before that sync
 * it launches PermissionActivity whenever the permission check asks for it. Each method looks the
 * account up again through AccountManager and uses the entry at index 0, so none of them does any
 * sync work when no account of that type exists. AccountStatus carries the outcome of
 * setContactSyncable as an enum with fixed integer codes.
 */
package com.samsung.android.coreapps.contact.account;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.ContactsContract;

import com.samsung.android.coreapps.common.CommonFeature;
import com.samsung.android.coreapps.common.util.PermissionUtils;
import com.samsung.android.coreapps.contact.ContactApplication;
import com.samsung.android.coreapps.contact.permission.PermissionActivity;
import com.samsung.android.coreapps.contact.util.CLog;

public class ContactAccountManager {
    private static final String TAG = ContactAccountManager.class.getSimpleName();

    /**
     * Marks the first account as syncable for contacts and returns the result.
     */
    public static AccountStatus setContactSyncable(Context context, String accountName) {
        AccountManager accountManager = AccountManager.get(context);
        // Stays FAIL when no account of the type exists; only reaching the end of the try block
        // turns it into SUCCESS, and ALREADY_REGISTERED is never returned by this method.
        AccountStatus accountStatus = AccountStatus.FAIL;

        Account[] accountList = accountManager.getAccountsByType("com.samsung.android.coreapps");

        if (accountList.length > 0) {
            // A new Account is built from the first entry's name with the same type, so every sync
            // call below targets that first account.
            Account newAccount = new Account(accountList[0].name, "com.samsung.android.coreapps");

            try {
                ContentResolver.setIsSyncable(newAccount, ContactsContract.AUTHORITY, 1);
                ContentResolver.setSyncAutomatically(newAccount, ContactsContract.AUTHORITY, true);
                // Devices that the common feature check does not report as supported also get a
                // periodic sync; addPeriodicSync takes seconds, so 21600 means one sync every six
                // hours.
                if (!CommonFeature.getIsSupportedSamsungDevice()) {
                    ContentResolver.addPeriodicSync(
                            newAccount,
                            ContactsContract.AUTHORITY,
                            new Bundle(),
                            21600L);
                }
            } catch (Exception e) {
                // An exception from any of the ContentResolver calls returns FAIL, even when an
                // earlier call such as setIsSyncable already took effect.
                CLog.i("addSamsungAccount Exception Occurred!! This exception is related to MDM Issue ", TAG);
                return AccountStatus.FAIL;
            }
            accountStatus = AccountStatus.SUCCESS;
        }
        return accountStatus;
    }

    /**
     * Returns the first account's name in the order AccountManager lists them, or null when no
     * account of the type is registered.
     */
    public static String getAccountName(Context context) {
        AccountManager accountManager = AccountManager.get(context);
        Account[] accountList = accountManager.getAccountsByType("com.samsung.android.coreapps");
        String accountName = null;

        if (accountList.length > 0) {
            accountName = accountList[0].name;
        }
        return accountName;
    }

    /**
     * Requests a forced contact sync with the given extras.
     */
    public static synchronized void startContactSync(final Context context, final Bundle bundle) {
        // A null bundle stops the call as well, because the force flag is written into that bundle
        // further down.
        if (context == null || bundle == null) {
            CLog.e("startContactSync() context is null - return", TAG);
            return;
        }

        // Accounts are read through the application context, while the permission screen below is
        // started from the caller's context.
        AccountManager accountManager = AccountManager.get(ContactApplication.getContext());

        String[] permissions = new String[]{"CONTACTS"};
        // A true result opens PermissionActivity, which asks for the permissions and starts the
        // service's sync action itself once they are granted; this method then goes on to request
        // the sync in either case.
        if (PermissionUtils.dialogCheckPermission(context, permissions)) {
            CLog.i("onStartCommand. PERMISSION_DENIED ", TAG);
            Intent mintent = new Intent(context, PermissionActivity.class);
            // NEW_TASK lets the activity start from a non-activity context, such as the receiver
            // context passed by ServiceRegisterReceiver.
            mintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(mintent);
        } else {
            CLog.i("onStartCommand. PERMISSION_GRANTED ", TAG);
        }

        Account[] accountList = accountManager.getAccountsByType("com.samsung.android.coreapps");
        if (accountList.length <= 0) {
            CLog.e("startContactSync() There is no accounts", TAG);
            return;
        }

        Account newAccount = new Account(accountList[0].name, "com.samsung.android.coreapps");
        try {
            // The caller's bundle is changed in place: "force" is added next to the extras it
            // already holds, such as the service on or off flags.
            bundle.putBoolean("force", true);
            /**
             * Request an immediate sync for the account.
             * syncExtras: custom appData bundle for contentProvider(SyncAdapter)
             */
            ContentResolver.requestSync(newAccount, ContactsContract.AUTHORITY, bundle);
        } catch (Exception e) {
            // A failed request is only logged, and the caller gets no signal that the sync was not
            // queued.
            CLog.e("addSamsungAccount Exception Occurred!! This exception is related to MDM Issue ", TAG);
        }
    }

    /**
     * Outcome of account setup; getValue returns the fixed code (FAIL 0, SUCCESS 1,
     * ALREADY_REGISTERED 2) for callers that need a number instead of the enum.
     */
    public enum AccountStatus {
        FAIL(0),
        SUCCESS(1),
        ALREADY_REGISTERED(2);

        private static AccountStatus[] values = null;

        private int value = 0;

        private AccountStatus(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }
}
