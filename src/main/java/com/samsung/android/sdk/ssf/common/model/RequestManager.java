/*
 * Holds one process-wide Volley RequestQueue. init builds and starts a new queue, stopping any
 * previous one, and getRequestQueue hands out that queue but throws IllegalStateException until
 * init has run. The newRequestQueue factories return separate started queues that are not stored
 * here. init and getRequestQueue lock on the class, so they do not interleave.
 */
package com.samsung.android.sdk.ssf.common.model;

import com.android.volley.Network;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.DiskBasedCache;
import com.samsung.android.sdk.ssf.common.util.CommonLog;

public class RequestManager {
    private static final String TAG = "SSF " + RequestManager.class.getSimpleName();

    private static RequestQueue mRequestQueue = null;

    private RequestManager() {

    }

    /**
     * Calling init again stops the old queue; requests still waiting on it are not moved to the
     * new one.
     */
    public static synchronized void init(Network network, DiskBasedCache cache) {
        if (mRequestQueue != null) {
            mRequestQueue.stop();
            mRequestQueue = null;
            CommonLog.i("init1 : mRequestQueue is not null. Stop and make newRequestQueue is null",
                    TAG);
        }
        mRequestQueue = newRequestQueue(network, cache);
        CommonLog.i("init1 - Alloc new RequestQueue to mRequestQueue", TAG);
    }

    public static synchronized void init(Network network, DiskBasedCache cache,
            Integer threadPoolSize) {
        if (mRequestQueue != null) {
            mRequestQueue.stop();
            mRequestQueue = null;
            CommonLog.i("init2 : mRequestQueue is not null. Stop and make newRequestQueue is null",
                    TAG);
        }
        mRequestQueue = newRequestQueue(network, cache, threadPoolSize);
        CommonLog.i("init1 - Alloc new RequestQueue to mRequestQueue", TAG);
    }

    public static synchronized RequestQueue getRequestQueue() {
        if (mRequestQueue != null) {
            return mRequestQueue;
        } else {
            CommonLog.e("mRequestQueue is null", TAG);
            throw new IllegalStateException("Not initialized");
        }
    }

    public static RequestQueue newRequestQueue(Network network, DiskBasedCache cache) {
        return newRequestQueue(network, cache, null);
    }

    public static RequestQueue newRequestQueue(Network network, DiskBasedCache cache,
            Integer threadPoolSize) {
        RequestQueue queue;
        // A null or non-positive size leaves the thread count to Volley's default.
        if (threadPoolSize != null && threadPoolSize > 0) {
            queue = new RequestQueue(cache, network, threadPoolSize);
        } else {
            queue = new RequestQueue(cache, network);
        }
        // The queue is started before it is returned, so callers can add requests at once.
        queue.start();
        return queue;
    }

    public static RequestQueue newPriorityRequestQueue(Network network, DiskBasedCache cache) {
        // With a single network thread, requests on this queue are dispatched one at a time.
        return newRequestQueue(network, cache, 1);
    }
}
