/*
 * Runs ContactSyncAdapter.onPerformSync off the main thread with the first Bundle given to
 * execute, and reports the outcome to an optional ProfileSyncListener on the main thread.
 */
package com.samsung.android.sdk.enhancedfeatures.contact.internal.sync;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;

import com.samsung.android.sdk.enhancedfeatures.contact.apis.listener.ProfileSyncListener;
import com.samsung.android.sdk.enhancedfeatures.contact.apis.response.ProfileBaseResponse;
import com.samsung.android.sdk.enhancedfeatures.contact.apis.response.ProfileErrorResponse;
import com.samsung.android.sdk.enhancedfeatures.contact.internal.response.ContactSyncResponse;

public class ProfileSyncTask extends
        AsyncTask<Bundle, Void, ContactSyncResponse> {

    private Context context;
    private ProfileSyncListener listener;

    public ProfileSyncTask(Context context, ProfileSyncListener listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    protected ContactSyncResponse doInBackground(Bundle... params) {
        ContactSyncAdapter syncAdapter = new ContactSyncAdapter(context);
        // Only params[0] is used, so execute must be given at least one Bundle.
        return syncAdapter.onPerformSync(params[0]);
    }

    @Override
    protected void onPostExecute(ContactSyncResponse result) {
        if(listener != null) {
            // Code 0 maps to onSuccess; any other code, such as -1 or -2 from onPerformSync, goes
            // to onError with its code and message.
            if (result.resultCode == 0) {
                listener.onSuccess(new ProfileBaseResponse());
            } else {
                listener.onError(new ProfileErrorResponse(result.resultCode, result.errorMessage));
            }
        }
    }
}
