/*
 * Reports a failure for each queued request. It replies to the client's Messenger with
 * RESULT_AUTH_ERROR and marks the request's media row with status 401 and the given error code.
 */
package com.samsung.android.coreapps.rshare.transaction;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.samsung.android.coreapps.common.CommonApplication;
import com.samsung.android.coreapps.rshare.RShare;

final class ProcessErrorTask extends AsyncTask<Object, Void, Integer> {
    @Override
    protected Integer doInBackground(Object... params) {
        // Callers must pass a Message array first and an Integer second, or these casts throw
        // ClassCastException.
        Message[] messages = (Message[]) params[0];
        int error = ((Integer) params[1]).intValue();
        int updated = 0;

        for (Message msg : messages) {
            Bundle data = msg.getData();
            Messenger callback = (Messenger) data.getParcelable("extra_client_callback");
            if (callback != null) {
                Message reply = Message.obtain();
                // The reply keeps the request's what, so the client can match it to its request.
                // arg1 is always RESULT_AUTH_ERROR whatever error was passed in.
                reply.what = msg.what;
                reply.arg1 = RShare.RESULT_AUTH_ERROR;
                try {
                    callback.send(reply);
                } catch (RemoteException e) {
                    // A failed send is only printed, so the loop still updates this message's row
                    // and goes on to the rest.
                    e.printStackTrace();
                }
            }
            Uri mediaUri = (Uri) data.getParcelable("extra_media_uri");
            if (mediaUri != null) {
                ContentResolver resolver = CommonApplication.getContext().getContentResolver();
                ContentValues values = new ContentValues();
                values.put("status", Integer.valueOf(401));
                values.put("error", Integer.valueOf(error));
                // The result is the total number of rows updated across all messages that carry a
                // media Uri.
                updated += resolver.update(mediaUri, values, null, null);
            }
        }
        return Integer.valueOf(updated);
    }
}
