/*
 * Base sync adapter that gates each sync on the stored ESU auth result. When the extras ask for
 * service off, it deletes this app's account data and contact status messages. It reports to
 * subclasses only through the extras bundle, so they must call it before reading extra_exit_sync.
 */
package com.samsung.android.coreapps.contact.sync;

import android.accounts.Account;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.SyncResult;
import android.os.Bundle;
import android.os.Handler;

import com.samsung.android.coreapps.contact.util.CLog;
import com.samsung.android.coreapps.contact.util.CPref;

public class ContactSyncAdapter extends AbstractThreadedSyncAdapter {

    private static final String TAG = ContactSyncAdapter.class.getSimpleName();

    /**
     * Kept so subclasses such as ContactSingleSyncAdapter can reach the context in onPerformSync.
     */
    protected Context mContext;

    public Handler mToastHandler = new Handler();

    public ContactSyncAdapter(Context context, boolean autoInitialize) {
        super(context, autoInitialize);
        mContext = context;

    }

    @Override
    public void onPerformSync(Account account, Bundle extras, String authority, ContentProviderClient provider, android.content.SyncResult syncResult) {

        CLog.d("ContactSyncAdapter onPerformSync - entered", TAG);

        if (!CPref.getAuthResult()) {
            CLog.e("Failed to get ESU auth info from esu provider", TAG);
            // tells subclasses to skip the rest of the sync
            extras.putBoolean("extra_exit_sync", true);
        } else {

            // A failure in either delete is logged and swallowed, so the sync still returns
            // normally and the second delete may be skipped.
            try {

                // The flag defaults to false, so a sync started without it performs no deletion.
                boolean isServiceOff = extras.getBoolean("extra_action_service_off", false);
                if (isServiceOff) {
                    CLog.d("ContactAgent.EXTRA_ACTION_SERVICE_OFF", TAG);
                    ContactQueryHelper.deleteCoreAppsAccountData(mContext);
                    ContactQueryHelper.deleteContactStatusMessage(mContext);
                }
            } catch (Exception ex) {
                CLog.e(ex.toString(), TAG);
            }

            CLog.d("ContactSyncAdapter onPerformSync - end", TAG);

        }

    }

}
