/*
 * Stand-in for Google Play services' com.google.android.gms.gcm.GoogleCloudMessaging (served only
 * as an AAR). Registration is a Play services device service that cannot be had here, so it
 * fails the way GCM does when the service is not reachable.
 */
package com.google.android.gms.gcm;

import android.content.Context;

import java.io.IOException;

public class GoogleCloudMessaging {

    public static final String ERROR_SERVICE_NOT_AVAILABLE = "SERVICE_NOT_AVAILABLE";

    private static GoogleCloudMessaging sInstance;

    public static synchronized GoogleCloudMessaging getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new GoogleCloudMessaging();
        }
        return sInstance;
    }

    public String register(String... senderIds) throws IOException {
        throw new IOException(ERROR_SERVICE_NOT_AVAILABLE);
    }

    public void unregister() throws IOException {
        throw new IOException(ERROR_SERVICE_NOT_AVAILABLE);
    }
}
