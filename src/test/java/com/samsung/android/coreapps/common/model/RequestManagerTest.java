/*
 * Checks that a request added to the app-wide request queue is answered through the Handler it
 * carries. A FileRequest is aimed at the stub server's timestamp path with a message code, a data
 * Bundle and a main-looper Handler. The Handler copies the reply into a one-slot array, and the
 * test waits until that slot is filled. It then checks that the code, the Bundle and the raw
 * response bytes all come back on the same Message.
 */
package com.samsung.android.coreapps.common.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.android.volley.Request;
import com.samsung.android.TestSetup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class RequestManagerTest {

    @Test
    public void appQueueDeliversTheReplyThroughTheRequestsHandler() {
        StubServer server = TestSetup.server();
        // A one-element array lets the anonymous Handler store the reply in a local that the test
        // can read afterwards.
        final Message[] reply = new Message[1];
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // The Message is copied because the looper recycles the original once
                // handleMessage returns.
                reply[0] = Message.obtain(msg);
            }
        };
        Bundle data = new Bundle();
        data.putString("k", "v");
        // 42 is the message code the reply must echo in what, and the Bundle must come back as the
        // reply's data.
        RequestManager.getRequestQueue().add(new FileRequest<byte[]>(Request.Method.GET,
                server.url() + "/ors/v2/timestamp", 42, handler, data, null));
        TestSetup.waitFor(() -> reply[0] != null);

        assertEquals(42, reply[0].what);
        assertEquals("v", reply[0].getData().getString("k"));
        // The reply's obj holds the response body as bytes.
        assertTrue(new String((byte[]) reply[0].obj).contains("serverTimestamp"));
    }
}
