/*
 * Runs one permission round trip. onCreate reads the reply Messenger and the permission list from
 * the intent and passes the list to PermissionUtils to check or request. It then either replies at
 * once or waits for onRequestPermissionsResult. Every answer goes through reply(), which sends a
 * Message carrying only a what code and then finishes the activity.
 */
package com.samsung.android.sdk.enhancedfeatures.internal.common.ui;

import android.app.Activity;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.samsung.android.sdk.enhancedfeatures.internal.common.util.PermissionUtils;
import com.samsung.android.sdk.enhancedfeatures.internal.common.util.SDKLog;

/**
 * Asks the user for the permissions in extra "permission_list" and answers through the Messenger
 * in extra "permission_interface": what -1 when all are granted, 10000 when any is denied.
 */
public class PermissionActivity extends Activity {

    private static final String TAG = PermissionActivity.class.getSimpleName();

    private static final int REQUEST_CODE = 1;
    /**
     * Granted is sent with the value of PermissionUtils.CHECK_ERROR_PERMISSION, so changing that
     * constant changes what receivers see.
     */
    private static final int REPLY_GRANTED = PermissionUtils.CHECK_ERROR_PERMISSION;
    private static final int REPLY_DENIED = 10000;

    private Messenger mReplyTo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mReplyTo = getIntent().getParcelableExtra("permission_interface");
        String[] permissions = getIntent().getStringArrayExtra("permission_list");

        int result = PermissionUtils.checkPermissions(this, permissions, REQUEST_CODE);
        // Any result other than these two sends nothing here; the activity stays open until
        // onRequestPermissionsResult replies.
        if (result == PermissionUtils.CHECK_ALREADY_PERMISSION) {
            reply(REPLY_GRANTED);
        } else if (result == PermissionUtils.CHECK_ERROR_PERMISSION) {
            // Nothing to ask, or the user is sent to Settings instead.
            reply(REPLY_DENIED);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Results for other request codes are ignored and leave the activity open.
        if (requestCode == REQUEST_CODE) {
            reply(PermissionUtils.verifyPermissions(grantResults) ? REPLY_GRANTED : REPLY_DENIED);
        }
    }

    private void reply(int what) {
        // Without a Messenger no answer is sent, but the activity still finishes; a
        // RemoteException, such as one from a dead receiver, is only logged.
        if (mReplyTo != null) {
            try {
                mReplyTo.send(Message.obtain(null, what));
            } catch (RemoteException e) {
                SDKLog.e(e, TAG);
            }
        }
        finish();
    }
}
