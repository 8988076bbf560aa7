package com.samsung.android.sdk.ssf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.android.volley.Request;
import com.samsung.android.TestSetup;
import com.samsung.android.coreapps.common.model.FileRequest;
import com.samsung.android.coreapps.common.model.RequestManager;
import com.samsung.android.sdk.enhancedfeatures.internal.common.CommonApplication;
import com.samsung.android.sdk.ssf.file.FileManager;
import com.samsung.android.sdk.ssf.file.io.UploadFileRequest;
import com.samsung.android.sdk.ssf.file.io.UploadFileResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class SsfClientTest {

    private static final byte[] CONTENT = new byte[100000];

    private final List<Integer> mProgress = new ArrayList<>();
    private final Object[] mResult = new Object[1];

    private UploadFileRequest upload(SsfClient client, String name, InputStream in) {
        UploadFileRequest request = new UploadFileRequest();
        request.setSsfClient(client);
        request.setInputStream(in);
        request.setFileName(name);
        request.setContentType("text/plain");
        request.setFileLength(CONTENT.length);
        request.setProgressWhat(7);
        request.setRequestTag(name);
        request.setRefreshIsListener(data -> new ByteArrayInputStream(CONTENT));
        request.setListener(new SsfListener() {
            @Override
            public void onProgress(int what, int progress, Object id) {
                mProgress.add(progress);
            }

            @Override
            public void onResponse(int what, Object result, SsfResult error, Object id) {
                mResult[0] = result != null ? result : error;
            }
        });
        return request;
    }

    private static String describe(Object result) {
        if (!(result instanceof SsfResult)) return String.valueOf(result);
        SsfResult r = (SsfResult) result;
        return r.httpStatusCode + " " + r.resultCode + " " + r.serverErrorCode + " " + r.serverErrorMsg + " " + r.httpErrorMsg;
    }

    @org.junit.Before
    public void freshProcess() {
        for (String f : new String[] {"mEnhancedFeatures", "mEnhancedAccount", "mEnhancedAccountEx",
                "mEnhancedAccountManager", "mEnhancedShare", "mEnhancedProfile"}) {
            org.robolectric.util.ReflectionHelpers.setStaticField(com.samsung.android.coreapps.common.SDKInterface.class, f, null);
        }
        ((com.samsung.android.coreapps.GlobalApplication) org.robolectric.RuntimeEnvironment.getApplication()).init();
    }

    @Test
    public void uploadStreamsWithProgressAndRenewsARejectedTokenOnce() {
        StubServer.User user = TestSetup.signUp();
        SsfClient client = CommonApplication.getSsfClient(TestSetup.IMSI);
        for (int i = 0; i < CONTENT.length; i++) {
            CONTENT[i] = (byte) i;
        }
        // The server stops taking the token the client holds: the upload is refused once, the
        // token is renewed through the login call and the upload sent again.
        StubServer server = StubServer.get();
        String held = user.accessToken;
        server.usersByToken.remove(held);
        user.accessToken = "renewed-elsewhere";
        server.usersByToken.put(user.accessToken, user);

        FileManager.uploadFile(upload(client, "a.txt", new ByteArrayInputStream(CONTENT)));
        TestSetup.waitFor(() -> mResult[0] != null);

        assertTrue(describe(mResult[0]), mResult[0] instanceof UploadFileResponse);
        assertEquals(CONTENT.length, ((UploadFileResponse) mResult[0]).getSize().intValue());
        assertNotEquals("renewed-elsewhere", user.accessToken);
        assertNotEquals(held, user.accessToken);
        // bytes sent so far, while streaming
        assertTrue(mProgress.size() > 1);
        assertEquals(CONTENT.length, (int) mProgress.get(mProgress.size() - 1));
    }

    @Test
    public void cancelStopsTheUploadMidStream() throws Exception {
        TestSetup.signUp();
        SsfClient client = CommonApplication.getSsfClient(TestSetup.IMSI);
        final int[] read = new int[1];
        InputStream cancelling = new ByteArrayInputStream(CONTENT) {
            @Override
            public synchronized int read(byte[] b, int off, int len) {
                if (read[0] >= CONTENT.length / 2) {
                    com.samsung.android.sdk.ssf.common.model.RequestManager.getRequestQueue().cancelAll("b.txt");
                }
                int n = super.read(b, off, len);
                read[0] += Math.max(n, 0);
                return n;
            }
        };
        FileManager.uploadFile(upload(client, "b.txt", cancelling));
        Thread.sleep(1000);
        TestSetup.idle();

        assertTrue(read[0] < CONTENT.length);
        assertNull(mResult[0]);
    }

    @Test
    public void appQueueDeliversTheReplyThroughItsHandler() {
        StubServer server = TestSetup.server();
        final Message[] reply = new Message[1];
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                reply[0] = Message.obtain(msg);
            }
        };
        Bundle data = new Bundle();
        data.putString("k", "v");
        RequestManager.getRequestQueue().add(new FileRequest<byte[]>(Request.Method.GET,
                server.url() + "/ors/v2/timestamp", 42, handler, data, null));
        TestSetup.waitFor(() -> reply[0] != null);

        assertEquals(42, reply[0].what);
        assertEquals("v", reply[0].getData().getString("k"));
        assertTrue(new String((byte[]) reply[0].obj).contains("serverTimestamp"));
    }
}
