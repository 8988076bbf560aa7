package com.samsung.android.coreapps.common.model;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.samsung.android.coreapps.common.CommonApplication;

/**
 * The app's own request queue, made on first use from the application context and kept for the
 * life of the process. The SDK's queue is a different one.
 */
public class RequestManager {

    private static RequestQueue sRequestQueue;

    private RequestManager() {
    }

    public static synchronized RequestQueue getRequestQueue() {
        if (sRequestQueue == null) {
            sRequestQueue = Volley.newRequestQueue(CommonApplication.getContext());
        }
        return sRequestQueue;
    }
}
