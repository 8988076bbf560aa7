/*
 * Declares a tag and a constructor that ignores its intent; creating one does nothing.
 */
package com.samsung.android.coreapps.easysignup.wrapper.Listener;

import android.content.Intent;

public class StartHeartBeatListener {
    private static final String TAG = "StartHeartBeatListener";

    public StartHeartBeatListener(Intent cmd) {
    }
}
