/*
 * Runs a single contact sync off the UI thread and reports its outcome to a ContactSyncListener.
 * doInBackground builds a ContactSingleSyncAdapter with the context and image listener, hands it
 * the sync listener, and runs onPerformSync on the first Bundle. onPostExecute then turns the
 * returned result code into a success or error callback on the UI thread.
 */
package com.samsung.android.sdk.enhancedfeatures.contact.internal.sync;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;

import com.samsung.android.sdk.enhancedfeatures.contact.apis.listener.ContactSyncListener;
import com.samsung.android.sdk.enhancedfeatures.contact.apis.listener.DownloadImageListener;
import com.samsung.android.sdk.enhancedfeatures.contact.apis.response.ProfileBaseResponse;
import com.samsung.android.sdk.enhancedfeatures.contact.apis.response.ProfileErrorResponse;
import com.samsung.android.sdk.enhancedfeatures.contact.internal.response.ContactSyncResponse;

public class SyncTask extends AsyncTask<Bundle, Void, ContactSyncResponse> {

    private ContactSyncListener listner; // for sync reslut: success or fail
    private DownloadImageListener downloadImageListener; // for sync result:
    // download image
    // status

    private Context context;

    public SyncTask(Context ctx, ContactSyncListener listner,
            DownloadImageListener downloadImageListener) {
        this.context = ctx;
        this.listner = listner;
        this.downloadImageListener = downloadImageListener;
    }

    @Override
    protected ContactSyncResponse doInBackground(Bundle... params) {

        ContactSingleSyncAdapter syncAdapter = new ContactSingleSyncAdapter(
                context, downloadImageListener);

        syncAdapter.setSyncListener(listner);

        // Only the first Bundle is used, so execute must be given at least one; calling it with
        // none throws ArrayIndexOutOfBoundsException here.
        return syncAdapter.onPerformSync(params[0]);
    }

    @Override
    protected void onPostExecute(ContactSyncResponse result) {
        if (listner != null) {
            // A result code of 0 means success and yields an empty ProfileBaseResponse; any other
            // code goes with the error message into a ProfileErrorResponse.
            if (result.resultCode == 0) {
                ProfileBaseResponse response = new ProfileBaseResponse();
                listner.onSuccess(response);
            } else {
                ProfileErrorResponse error = new ProfileErrorResponse(
                        result.resultCode, result.errorMessage);
                listner.onError(error);
            }
        }
    }
}
