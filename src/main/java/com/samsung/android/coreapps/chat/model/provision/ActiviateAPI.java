/*
 * Registers the device with Google Cloud Messaging on a background thread. A non-empty
 * registration id is saved through Pref, and the outcome is then reported to the caller's Handler
 * from the AsyncTask completion callback.
 */
package com.samsung.android.coreapps.chat.model.provision;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.samsung.android.coreapps.chat.util.Pref;
import com.samsung.android.coreapps.common.CommonFeature;
import com.samsung.android.coreapps.common.util.FLog;

import java.io.IOException;

public class ActiviateAPI {

    private static final String TAG = ActiviateAPI.class.getSimpleName();

    /**
     * The handler must be non-null, and it gets exactly one message per call, whether registration
     * succeeded, was skipped or threw.
     */
    public static void registerGcm(final Context context, final Handler handler) {
        AsyncTask<Void, Void, Boolean> regTask = new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                boolean success = false;
                String tempGcmId = null;
                try {
                    // With the feature flag off, no registration happens and the result stays
                    // false.
                    if (CommonFeature.SUPPORT_GCM) {
                        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(context);
                        tempGcmId = gcm.register("YOUR_GCM_SENDER_ID");
                        FLog.i("registerGcm. gcmRegId: " + tempGcmId, TAG);
                        // An empty or null id counts as failure and is not persisted.
                        if (!TextUtils.isEmpty(tempGcmId)) {
                            Pref.setGcmRegId(tempGcmId);
                            success = true;
                        }
                    }
                } catch (IOException e) {
                    // Only IOException is caught here, and it leaves the result false.
                    FLog.i("registerGcm. error: " + e, TAG);
                }
                return success;
            }

            @Override
            protected void onPostExecute(Boolean success) {
                super.onPostExecute(success);
                // The message is sent even when success is false, so the receiver must check the
                // boolean extra rather than treat the message's arrival as success.
                Message msg = handler.obtainMessage(1101);
                Bundle data = new Bundle();
                data.putBoolean("extra_gcm_register_result", success);
                msg.setData(data);
                handler.sendMessage(msg);
            }
        };
        regTask.execute(null, null, null);

    }

}
