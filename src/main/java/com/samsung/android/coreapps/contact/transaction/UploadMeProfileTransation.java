/*
 * Uploads the user's own profile on a background thread, but only when the stored auth result is
 * true. A static flag lets at most one upload thread be started until setStartedThread(false)
 * clears it, and later calls only log.
 */
package com.samsung.android.coreapps.contact.transaction;

import android.content.Context;
import android.os.Bundle;

import com.samsung.android.coreapps.contact.util.CLog;
import com.samsung.android.coreapps.contact.util.CPref;
import com.samsung.android.coreapps.contact.wrapper.EnhancedProfileWrapper;

/**
 * Upload the me profile on a background thread
 */
public class UploadMeProfileTransation extends Transaction {

    private static final String TAG = UploadMeProfileTransation.class.getSimpleName();
    /**
     * Separate from PushNotiTransaction's flag, so an upload thread and a contact sync thread can
     * run at the same time.
     */
    private static boolean mStartedThread = false;

    public UploadMeProfileTransation(Context context, int serviceId, EventListener e,
            Bundle extras) {
        super(context, serviceId, e);

    }

    @Override
    public void start() {
        CLog.d("UploadMeProfileTransation start", TAG);
        // When not authenticated, nothing is started and the flag is left unchanged.
        if (!CPref.getAuthResult()) {
            CLog.e("UploadMeProfile Not Auth", TAG);
            return;
        } else {
            Thread thread = new Thread() {
                @Override
                public void run() {
                    EnhancedProfileWrapper.uploadMeProfile(mContext);
                }
            };

            // The thread object is created on each call but started only when no upload is marked
            // as running.
            if (!mStartedThread) {
                mStartedThread = true;
                thread.start();
            } else {
                CLog.d("Running UploadMeProfile Thread", TAG);
            }
        }
    }

    @Override
    public void terminate() {
    }

    @Override
    public void cancel() {
    }

    /**
     * The only way to clear the flag again, since start itself never resets it.
     */
    public static void setStartedThread(boolean started) {
        mStartedThread = started;
    }
}
