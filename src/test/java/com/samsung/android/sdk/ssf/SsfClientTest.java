/*
 * Exercises the SSF client's file uploads against StubServer. It runs a streamed upload with
 * progress reports, then a streamed upload cancelled halfway, then a streamed upload and a
 * multipart chunk, each sent while the server refuses the held token. All requests report to the
 * single mListener, which fills mProgress and puts either the response or the SsfResult error into
 * the one-slot mResult. The test therefore resets mResult to null before each call and polls it.
 * CONTENT is both the body sent and the expected stored bytes, and refuseHeldToken and stored
 * reach into the server directly to swap the user's token and to read back what it kept.
 */
package com.samsung.android.sdk.ssf;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.samsung.android.TestSetup;
import com.samsung.android.sdk.enhancedfeatures.easysignup.internal.util.EPref;
import com.samsung.android.sdk.enhancedfeatures.internal.common.CommonApplication;
import com.samsung.android.sdk.ssf.file.FileManager;
import com.samsung.android.sdk.ssf.file.io.MultiPart;
import com.samsung.android.sdk.ssf.file.io.MultiPartUploadResponse;
import com.samsung.android.sdk.ssf.file.io.UploadFileRequest;
import com.samsung.android.sdk.ssf.file.io.UploadFileResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class SsfClientTest {

    /**
     * 100000 bytes, filled at the start of the test; being static, the same array backs every
     * request and every comparison.
     */
    private static final byte[] CONTENT = new byte[100000];

    private final List<Integer> mProgress = new ArrayList<>();
    /**
     * A single slot written by onResponse; a non-null value is the signal that a request finished,
     * whether it succeeded or failed.
     */
    private final Object[] mResult = new Object[1];
    private final SsfListener mListener = new SsfListener() {
        @Override
        public void onProgress(int what, int progress, Object id) {
            mProgress.add(progress);
        }

        @Override
        public void onResponse(int what, Object result, SsfResult error, Object id) {
            // A null result means failure, so the SsfResult is stored instead and instanceof
            // checks tell the two apart.
            mResult[0] = result != null ? result : error;
        }
    };

    /**
     * Builds a streamed upload of the stream under the given name, with the name also set as the
     * request tag that the test later cancels by; the declared length is always CONTENT.length.
     */
    private UploadFileRequest upload(SsfClient client, String name, InputStream in) {
        UploadFileRequest request = new UploadFileRequest();
        request.setSsfClient(client);
        request.setInputStream(in);
        request.setFileName(name);
        request.setContentType("text/plain");
        request.setFileLength(CONTENT.length);
        request.setProgressWhat(7);
        request.setRequestTag(name);
        request.setListener(mListener);
        return request;
    }

    /**
     * Formats an error result's status, codes and messages for assertion messages; any other
     * value, including null, goes through String.valueOf.
     */
    private static String describe(Object result) {
        if (!(result instanceof SsfResult)) {
            return String.valueOf(result);
        }
        SsfResult r = (SsfResult) result;
        return r.httpStatusCode + " " + r.resultCode + " " + r.serverErrorCode + " " + r.serverErrorMsg + " " + r.httpErrorMsg;
    }

    @Test
    public void uploadsStreamWithProgressCancelStopsThemAndARejectedTokenIsRenewedOnce() throws IOException {
        StubServer.User user = TestSetup.signUp();
        SsfClient client = CommonApplication.getSsfClient(TestSetup.IMSI);
        // Each byte is i mod 256, for example index 300 holds (byte) 300, which is 44.
        for (int i = 0; i < CONTENT.length; i++) {
            CONTENT[i] = (byte) i;
        }

        FileManager.uploadFile(upload(client, "a.txt", new ByteArrayInputStream(CONTENT)));
        TestSetup.waitFor(() -> mResult[0] != null);
        assertTrue(describe(mResult[0]), mResult[0] instanceof UploadFileResponse);
        assertEquals(CONTENT.length, ((UploadFileResponse) mResult[0]).getSize().intValue());
        // bytes sent so far, reported while streaming
        assertTrue(mProgress.size() > 1);
        // The last progress value equals the full 100000 bytes.
        assertEquals(CONTENT.length, (int) mProgress.get(mProgress.size() - 1));

        // Cleared so that the check below can tell whether any answer arrived for the cancelled
        // upload.
        mResult[0] = null;
        final int[] read = new int[1];
        // Counts the bytes handed out and, once half of them (50000) have been read, calls cancel
        // for the request tagged "b.txt" before every further read.
        InputStream cancelling = new ByteArrayInputStream(CONTENT) {
            @Override
            public synchronized int read(byte[] b, int off, int len) {
                if (read[0] >= CONTENT.length / 2) {
                    FileManager.cancelOngoingRequest("b.txt");
                }
                int n = super.read(b, off, len);
                // A read that returns -1 at the end of the stream adds nothing to the count.
                read[0] += Math.max(n, 0);
                return n;
            }
        };
        FileManager.uploadFile(upload(client, "b.txt", cancelling));
        // After the halfway mark is reached, idle lets pending callbacks run before the checks
        // that follow.
        TestSetup.waitFor(() -> read[0] >= CONTENT.length / 2);
        TestSetup.idle();
        // The body was never read to the end, and neither a response nor an error was delivered.
        assertTrue(read[0] < CONTENT.length);
        assertNull(mResult[0]);

        // Ten minutes after sign-up the server stops taking the token the client holds: a streamed
        // upload and a chunk are each refused once, the token renewed through the login call and
        // the body sent again whole, from a fresh stream.
        String held = refuseHeldToken(user);
        mResult[0] = null;
        UploadFileRequest refused = upload(client, "c.txt", new ByteArrayInputStream(CONTENT));
        // The lambda ignores its argument and returns a new ByteArrayInputStream over CONTENT,
        // because the first stream was consumed by the refused attempt.
        refused.setRefreshIsListener(data -> new ByteArrayInputStream(CONTENT));
        FileManager.uploadFile(refused);
        TestSetup.waitFor(() -> mResult[0] != null);
        assertTrue(describe(mResult[0]), mResult[0] instanceof UploadFileResponse);
        // The file at the returned path must equal CONTENT byte for byte, so the resend carried
        // the whole body.
        assertArrayEquals(CONTENT, stored(user, ((UploadFileResponse) mResult[0]).getPath()));
        // The user's token must differ from both the swapped-in value and the one held before, so
        // the client obtained a third token.
        assertNotEquals("renewed-elsewhere", user.accessToken);
        assertNotEquals(held, user.accessToken);

        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "d.txt");
        Files.write(file.toPath(), CONTENT);
        mResult[0] = null;
        // Asks for an upload key for d.txt with a declared size of 90000; the token is refused
        // only afterwards, so only the chunk meets the refusal.
        FileManager.getMultiPartUploadKey(client, 4, "d", mListener, null, "text/plain", null, "d.txt", 90000, 1, null);
        TestSetup.waitFor(() -> mResult[0] != null);
        String key = ((MultiPartUploadResponse) mResult[0]).getMuploadKey();
        refuseHeldToken(user);
        mResult[0] = null;
        // With 10000 and 90000 the chunk covers bytes 10000 through 99999 of the file, as the
        // stored check at the end confirms.
        FileManager.uploadMultiPart(client, 5, 7, "d", mListener, null, file, key, 0, 10000, 90000, null);
        TestSetup.waitFor(() -> mResult[0] != null);
        assertTrue(describe(mResult[0]), mResult[0] instanceof MultiPart);
        assertNotEquals("renewed-elsewhere", user.accessToken);
        mResult[0] = null;
        FileManager.endMultiPartUpload(client, 6, "d", mListener, null, key, false, null);
        TestSetup.waitFor(() -> mResult[0] != null);
        // After the upload is ended, /d.txt must equal CONTENT from index 10000 to the end, which
        // is exactly the 90000 bytes sent.
        assertArrayEquals(Arrays.copyOfRange(CONTENT, 10000, 100000), stored(user, "/d.txt"));
    }

    /** The server takes a token handed out elsewhere for the user, ten minutes after the last renewal; returns the one held. */
    private static String refuseHeldToken(StubServer.User user) {
        // Backdates the last refresh time by 600001 ms, just over ten minutes, so that a renewal
        // is due.
        EPref.putLong("last_access_token_refresh_time", System.currentTimeMillis() - 600001L);
        StubServer server = StubServer.get();
        String held = user.accessToken;
        // Removes the held token from the server's token map so requests carrying it are refused,
        // and makes the user reachable only under "renewed-elsewhere".
        server.usersByToken.remove(held);
        user.accessToken = "renewed-elsewhere";
        server.usersByToken.put(user.accessToken, user);
        return held;
    }

    private static byte[] stored(StubServer.User user, String path) throws IOException {
        // Reads the stored file from the server with the user's current token; path begins with a
        // slash, as in "/d.txt".
        try (InputStream in = new URL(StubServer.get().url() + "/ors/v2/download" + path + "?access_token="
                + user.accessToken).openStream()) {
            return in.readAllBytes();
        }
    }
}
