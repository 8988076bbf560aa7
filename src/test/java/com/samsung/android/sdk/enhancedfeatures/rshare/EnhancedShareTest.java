package com.samsung.android.sdk.enhancedfeatures.rshare;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.PowerManager;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.samsung.android.TestSetup;
import com.samsung.android.coreapps.common.SDKInterface;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.EnhancedShare;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.EnhancedShareErrorCodes;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.listener.CloudListener;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.listener.ContentsInfoListener;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.listener.GetSharePolicyListener;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.listener.ShareListener;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.request.ContentChangeInfoRequest;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.request.ContentInfoRequest;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.request.ContentListRequest;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.request.CreatePublicFolderTokenRequest;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.request.DownloadContentsSyncRequest;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.request.FolderInfoRequest;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.request.MessageShareRecipientData;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.request.MessageShareRequest;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.response.CloudResponse;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.response.ContentsInfoResponse;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.response.SharePolicyResponse;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.response.data.QuotaInfo;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.response.data.ReceivedContentTokenMeta;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.listener.UploadContentsListener;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.listener.UploadShareContentsListener;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.request.UploadContentsPrivateRequest;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.request.UploadShareContentsRequest;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.response.EnhancedShareErrorResponse;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.response.ProgressResponse;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.response.ShareResponse;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.response.UploadCompletedResponse;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.response.UploadContentsResponse;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.response.UploadShareContentsResponse;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPowerManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import server.StubServer;

/**
 * The share SDK's EnhancedShare API as other apps call it, against the stand-in servers: a second
 * registered user (on another phone) sees through the share server what the first one shares.
 */
@RunWith(RobolectricTestRunner.class)
public class EnhancedShareTest {

    private StubServer.User mOther;
    private StubServer.User mMe;
    private EnhancedShare mShare;

    @Before
    public void setUp() {
        // mMe is signed up last; the tests treat it as this phone's account and act as mOther only
        // through direct HTTP calls.
        mOther = TestSetup.signUp(TestSetup.IMSI_2, TestSetup.MSISDN_2);
        mMe = TestSetup.signUp(TestSetup.IMSI, TestSetup.MSISDN);
        // Taken only after both sign-ups.
        mShare = SDKInterface.getEnhancedShare();
    }

    /** Records the callbacks of one upload and share, or of one upload only. */
    static class UploadRecorder implements UploadShareContentsListener, UploadContentsListener {
        /**
         * Names of the non-terminal callbacks in arrival order; the tests check only whether a
         * name is present, not the order.
         */
        final List<String> events = new ArrayList<>();
        /**
         * Set when the share flow succeeds; the upload-only flow sets uploaded instead.
         */
        UploadShareContentsResponse success;
        UploadCompletedResponse uploaded;
        EnhancedShareErrorResponse error;
        /**
         * One entry per uploaded file.
         */
        final List<UploadContentsResponse> files = new ArrayList<>();

        public void onUploadCompleted(ShareResponse r) { events.add("uploadCompleted"); }
        public void onSuccess(UploadShareContentsResponse r) { success = r; }
        public void onSuccess(UploadCompletedResponse r) { uploaded = r; }
        public void onError(EnhancedShareErrorResponse r) { error = r; }
        public void onPreparingShare(ShareResponse r) { events.add("preparing"); }
        public void onShareStarted(ShareResponse r) { events.add("started"); }
        public void onFileUploaded(UploadContentsResponse r) { files.add(r); }
        public void onProgress(ProgressResponse r) { events.add("progress"); }

        /**
         * True once any of the three outcomes is set, so a run that ends in error also stops the
         * wait.
         */
        boolean done() { return success != null || uploaded != null || error != null; }
    }

    private static File file(String name, int size) throws IOException {
        byte[] data = new byte[size];
        // Fixed bytes that depend on the index and the name length: for small.txt (9 characters)
        // they start 9, 40, 71, and the int wraps when cast to byte.
        for (int i = 0; i < size; i++) data[i] = (byte) (i * 31 + name.length());
        // Written into the app's files directory, replacing any file of the same name.
        File f = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        try (OutputStream out = new FileOutputStream(f)) {
            out.write(data);
        }
        return f;
    }

    private static byte[] read(File f) throws IOException {
        return java.nio.file.Files.readAllBytes(f.toPath());
    }

    /** A call to the stand-in server as the given user (share server headers), off the main thread. */
    static byte[] http(String method, String url, StubServer.User as, String json) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setRequestMethod(method);
        // The user is identified only by its access token; passing null sends no header, as for
        // the plain file urls fetched below.
        if (as != null) c.setRequestProperty("Access-token", as.accessToken);
        if (json != null) {
            // setDoOutput makes the request carry a body, which is sent as UTF-8 JSON.
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json");
            c.getOutputStream().write(json.getBytes(StandardCharsets.UTF_8));
        }
        // For 4xx and 5xx answers the body is read from the error stream, so callers get the
        // server's error body instead of an IOException.
        try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return out.toByteArray();
        }
    }

    static JsonObject json(byte[] body) {
        // Throws if the body is not a JSON object.
        return JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
    }

    /**
     * The SDK path: one small file and one that goes up in chunks are uploaded and shared with
     * a registered user and a number that is not; the registered one lists the share and downloads
     * both files, the other is left for the SMS link.
     */
    @Test
    public void uploadShareContentsUploadsBothWaysAndShares() throws Exception {
        // The settings go in before the upload starts: the 5000-byte file is above the 4096
        // threshold and the 300-byte file below it, so one goes up in pieces of at most 1500 bytes
        // and the other goes up whole.
        mShare.putGlobalSetting("multi_upload_size", "4096");
        mShare.putGlobalSetting("chunk_size", "1500");
        File small = file("small.txt", 300);
        File large = file("large.bin", 5000);
        // One recipient is a signed-up user; the other is a number that no one registered.
        ArrayList<String> to = new ArrayList<>(Arrays.asList(mOther.msisdn, "01099998888"));
        UploadShareContentsRequest request = (UploadShareContentsRequest) new UploadShareContentsRequest.Builder()
                .addContent(Uri.fromFile(small))
                .addContent(Uri.fromFile(large))
                .addRecipients(to)
                .setUploadDirectory("share-test")
                .build();
        UploadRecorder recorder = new UploadRecorder();

        mShare.uploadShareContents(request, recorder);
        // Polls until success, upload-only success or error.
        TestSetup.waitFor(recorder::done);

        // The message is built only when there is an error, so the failure names its error code.
        assertNull(recorder.error == null ? null : "error " + recorder.error.getErrorCode(), recorder.error);
        UploadShareContentsResponse response = recorder.success;
        // Each file produces one onFileUploaded call, whether it was chunked or not.
        assertEquals(2, recorder.files.size());
        assertTrue(recorder.events.contains("started"));
        assertTrue(recorder.events.contains("uploadCompleted"));
        assertEquals(1, response.getNonPushableList().length);
        // Only the tail of the number is checked, so it passes whether or not the leading 0 was
        // replaced with a country code.
        assertTrue(response.getNonPushableList()[0].endsWith("1099998888"));
        String token = response.getShareToken();
        assertNotNull(token);

        // Read back as the other user, straight from the server; the new share must appear in that
        // user's list.
        JsonObject list = json(http("GET", TestSetup.server().url() + "/share/v1/contents?cid=x", mOther, null));
        boolean listed = false;
        for (JsonElement e : list.getAsJsonArray("list")) {
            // The |= keeps the flag true once any entry matches the token.
            listed |= token.equals(e.getAsJsonObject().get("contents_token").getAsString());
        }
        assertTrue(listed);
        // request_type=app asks for the content details behind this token.
        JsonObject info = json(http("GET", TestSetup.server().url() + "/share/v1/contents/" + token + "?request_type=app",
                mOther, null));
        JsonArray contents = info.getAsJsonArray("contents");
        assertEquals(2, contents.size());
        for (JsonElement e : contents) {
            JsonObject c = e.getAsJsonObject();
            // Each item from the server is matched to its local file by name.
            File local = "small.txt".equals(c.get("name").getAsString()) ? small : large;
            // The original url is fetched without a token and must match the local bytes exactly,
            // including for the chunked file.
            assertArrayEquals(read(local), http("GET", c.get("original").getAsString(), null, null));
        }
    }

    /** An upload only (private mode) lets go of its wake lock once it has finished. */
    @Test
    public void uploadContentsPrivateModeReleasesItsWakeLock() throws Exception {
        UploadContentsPrivateRequest request = (UploadContentsPrivateRequest) new UploadContentsPrivateRequest.Builder()
                .addContent(Uri.fromFile(file("alone.txt", 400)))
                .build();
        UploadRecorder recorder = new UploadRecorder();

        // Upload only, with no recipients; the recorder's uploaded field marks the end.
        mShare.uploadContentsPrivateMode(request, recorder);
        TestSetup.waitFor(recorder::done);

        assertNull(recorder.error == null ? null : "error " + recorder.error.getErrorCode(), recorder.error);
        // The latest wake lock created during the run must carry this tag.
        PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
        assertEquals("rshare_upload", shadowOf(lock).getTag());
        // The lock can be released after the callback, so the test waits for the release rather
        // than asserting it at once.
        TestSetup.waitFor(() -> !lock.isHeld());
    }

    /** Collects the one answer of a share, contents info, share policy or cloud listener. */
    static class Answer<T> implements ShareListener, ContentsInfoListener, GetSharePolicyListener, CloudListener {
        /**
         * null until a callback fires; the caller chooses T for each call.
         */
        Object value;

        public void onSuccess(ShareResponse r) { value = r; }
        public void onSuccess(ContentsInfoResponse r) { value = r; }
        public void onSuccess(SharePolicyResponse r) { value = r; }
        public void onSuccess(CloudResponse r) { value = r; }
        public void onError(EnhancedShareErrorResponse r) { value = r; }

        @SuppressWarnings("unchecked")
        T get() {
            TestSetup.waitFor(() -> value != null);
            if (value instanceof EnhancedShareErrorResponse) {
                // Any error response fails the test and reports its code.
                throw new AssertionError("error " + ((EnhancedShareErrorResponse) value).getErrorCode());
            }
            return (T) value;
        }

        int error() {
            TestSetup.waitFor(() -> value != null);
            // Expects an error; on a success the cast throws ClassCastException.
            return ((EnhancedShareErrorResponse) value).getErrorCode();
        }
    }

    /** The other user uploads a file and shares it with me, as its own phone would; returns the token. */
    private String otherSharesWithMe(byte[] data) throws IOException {
        String base = TestSetup.server().url();
        // The upload goes straight to the file server, with the other user's token in the query
        // and publish=true.
        HttpURLConnection c = (HttpURLConnection) new URL(base + "/ors/v2/upload/theirs/1/photo.jpg?publish=true&access_token="
                + mOther.accessToken).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "image/jpeg");
        c.getOutputStream().write(data);
        // The answer's public_url arrives URL-encoded and is decoded before it goes into the share
        // body.
        String publicUrl = java.net.URLDecoder.decode(json(c.getInputStream().readAllBytes()).get("public_url").getAsString(),
                StandardCharsets.UTF_8);
        // Shares that url with me: my MSISDN without its first two characters goes in to_number,
        // and 82 goes separately in to_ccc.
        JsonObject share = json(http("POST", base + "/share/v1/contents", mOther,
                "{\"type\":\"remoteshare\",\"to_list\":[{\"to_ccc\":\"82\",\"to_number\":\"" + mMe.msisdn.substring(2)
                        + "\"}],\"contents\":[{\"original\":\"" + publicUrl + "\",\"content_type\":\"image/jpeg\"}],\"share_type\":0}"));
        // The share server's contents_token is the handle that every later call uses.
        return share.get("contents_token").getAsString();
    }

    /**
     * Info calls and sync download: what another user shared with me is listed, read (also
     * as changes) and downloaded; once the sender deletes it, reading it fails with -41.
     */
    @Test
    public void infoCallsReadWhatAnotherUserShared() throws Exception {
        byte[] data = new byte[777];
        Arrays.fill(data, (byte) 7);
        String token = otherSharesWithMe(data);

        Answer<ContentsInfoResponse> list = new Answer<>();
        // Timestamp 0 lists everything received, and the new share is expected to come last.
        mShare.getSharedContentsList(new ContentListRequest.Builder().setTimestamp(0).build(), list);
        ArrayList<ReceivedContentTokenMeta> received = list.get().getReceivedContents();
        assertEquals(token, received.get(received.size() - 1).contents_token);
        // The first 13 characters of the token, read as a number, must equal the list's last time
        // stamp.
        assertEquals(Long.valueOf(token.substring(0, 13)), list.get().getLastTimeStamp());

        Answer<ContentsInfoResponse> info = new Answer<>();
        mShare.getSharedContentsInfo(new ContentInfoRequest.Builder().setContentToken(token)
                .setRequestType(ContentInfoRequest.REQUEST_TYPE_APP).build(), info);
        assertEquals(mOther.msisdn, info.get().getFromMsisdn());
        assertEquals("photo.jpg", info.get().getContentItems().get(0).getName());
        // The size is the 777 bytes posted in otherSharesWithMe.
        assertEquals(777L, info.get().getContentItems().get(0).getSize());
        String original = info.get().getContentItems().get(0).getOriginal();

        Answer<ContentsInfoResponse> change = new Answer<>();
        // Changes since time stamp 1 still return the same item with the same original url.
        mShare.getSharedContentsChangeInfo(new ContentChangeInfoRequest.Builder().setContentToken(token)
                .setTimestamp(1).build(), change);
        assertEquals(original, change.get().getContentItems().get(0).getOriginal());

        File dir = RuntimeEnvironment.getApplication().getFilesDir();
        AtomicReference<String> path = new AtomicReference<>();
        // The download runs off the test thread, which polls path in the meantime; if it throws,
        // the exception's text is stored in place of a path so the assert below shows it.
        Thread download = new Thread(() -> {
            try {
                path.set(mShare.downloadContentsPrivateModeSync(new DownloadContentsSyncRequest.Builder()
                        .setServerPath(original).setDownloadPath(dir.getPath()).setFileName("got.jpg").build()));
            } catch (Exception e) {
                path.set(e.toString());
            }
        });
        download.start();
        TestSetup.waitFor(() -> path.get() != null);
        // The returned path is the download folder joined with the chosen file name.
        assertEquals(new File(dir, "got.jpg").getPath(), path.get());
        assertArrayEquals(data, read(new File(path.get())));

        // The sender deletes the share directly on the server.
        http("DELETE", TestSetup.server().url() + "/share/v1/contents/" + token, mOther, null);
        Answer<ContentsInfoResponse> gone = new Answer<>();
        // The same request as before; only the deletion has changed since.
        mShare.getSharedContentsInfo(new ContentInfoRequest.Builder().setContentToken(token)
                .setRequestType(ContentInfoRequest.REQUEST_TYPE_APP).build(), gone);
        assertEquals(-41, gone.error());
    }

    /**
     * Message share and policies: the message reaches the registered recipient, the other
     * number is marked for SMS; the share server's policy arrives as a bundle, the file server's
     * as its file extensions.
     */
    @Test
    public void shareMessageAndPolicies() {
        MessageShareRequest request = new MessageShareRequest();
        request.setMessage("see you at 6");
        // The first recipient is the other user's number without its first two characters, after
        // 82; the second is a number no one registered, sent with 1 instead of 0.
        request.setRecipientList(new ArrayList<>(Arrays.asList(
                new MessageShareRecipientData("82", mOther.msisdn.substring(2), "0"),
                new MessageShareRecipientData("82", "1055554444", "1"))));
        Answer<ShareResponse> sent = new Answer<>();
        mShare.shareMessage(request, sent);
        // Push statuses follow recipient order.
        assertTrue(sent.get().getPushStatusList().get(0).isPushable());
        assertTrue(sent.get().getPushStatusList().get(1).isNeedToSms());
        // Read from the share service's record for the other user, so delivery is checked on the
        // server side.
        assertEquals("see you at 6", server.ShareService.messagesOf(mOther.duid).get(0).get("message").getAsString());

        Answer<SharePolicyResponse> policy = new Answer<>();
        mShare.getSharePolicy(policy);
        // Policy values arrive as strings in a Bundle.
        assertEquals("100", policy.get().getSharePolicyBundle().getString("max_recipients"));

        Answer<CloudResponse> orsPolicy = new Answer<>();
        mShare.getOrsPolicy(orsPolicy);
        // The file server's policy lists its allowed extensions as an array.
        assertTrue(Arrays.asList(orsPolicy.get().getAllowedExtensions()).contains("jpg"));
    }

    /**
     * Folder sharing: a group folder is shared, its token kept for the group, and the
     * group's file server answers for it (server time, what the folder holds, web urls of its
     * items).
     */
    @Test
    public void folderSharingCalls() throws Exception {
        Answer<ShareResponse> folder = new Answer<>();
        // Group 4711 appears only in this test; the public download test uses 4712, so the two
        // tests' folders stay apart.
        mShare.createPublicFolderToken(new CreatePublicFolderTokenRequest.Builder().addGroupId("4711").build(), folder);
        String contentToken = folder.get().getContentToken();
        assertNotNull(folder.get().getFolderToken());
        // The content token is kept by group id and can be read back from the share object.
        assertEquals(contentToken, mShare.getContentsTokenByGroupID("4711"));

        long before = System.currentTimeMillis();
        Answer<ShareResponse> time = new Answer<>();
        mShare.getServerTimeStamp("4711", time);
        // The server time must be no earlier than the local time read before the call.
        assertTrue(time.get().getTimeStamp() >= before);

        HttpURLConnection put = (HttpURLConnection) new URL(TestSetup.server().url()
                + "/ors/v2/upload/docs/plan.txt?uid=4711&access_token=" + folder.get().getFolderToken()).openConnection();
        put.setRequestMethod("POST");
        put.setDoOutput(true);
        put.getOutputStream().write("agenda".getBytes(StandardCharsets.UTF_8));
        assertEquals(200, put.getResponseCode());
        Answer<CloudResponse> listing = new Answer<>();
        mShare.getFolderInfo(new FolderInfoRequest.Builder().setGroupId("4711").build(), listing);
        // getFolderInfo lists what the group folder holds, and the file put above is its first
        // child.
        assertEquals("/docs/plan.txt", listing.get().getChildren()[0].getPath());

        Answer<ShareResponse> urls = new Answer<>();
        // Asks for the web url of item id 0, and the answer carries the same id back.
        mShare.getWebURLs(contentToken, new String[]{"0"}, urls);
        assertEquals("0", urls.get().getUrls()[0].getId());
    }

    /** File information by a public token that the file server does not know fails as an invalid token. */
    @Test
    public void fileInformationOfAnUnknownPublicTokenFailsAsInvalidToken() {
        Answer<CloudResponse> info = new Answer<>();
        mShare.getFileInformationUsingPublicToken("nosuchtoken", "code", info);
        assertEquals(EnhancedShareErrorCodes.RESULT_PUBLIC_TOKEN_INVALID, info.error());
    }

    /** Local quota and settings. */
    @Test
    public void localQuotaAndSettings() {
        mShare.setQuota(5000L);
        // The quota is set first and then reset: the total stays 5000 and the usage goes back to
        // 0.
        mShare.resetCapacityQuota(RuntimeEnvironment.getApplication());
        QuotaInfo quota = mShare.getUploadedCapacityQuota();
        assertEquals(5000L, quota.getTotalQuota());
        assertEquals(0L, quota.getByteUsage());

        // putGlobalSetting reports true on success, and the same key then reads the value back.
        assertTrue(mShare.putGlobalSetting("setting_send_via_mms", "1"));
        assertEquals("1", mShare.getGlobalSetting("setting_send_via_mms"));
    }

    /**
     * Public sync download: a group file asked into a folder that is not there gives no
     * path, as no file was written.
     */
    @Test
    public void publicSyncDownloadIntoAMissingFolderGivesNoPath() throws Exception {
        Answer<ShareResponse> folder = new Answer<>();
        mShare.createPublicFolderToken(new CreatePublicFolderTokenRequest.Builder().addGroupId("4712").build(), folder);
        // The same folder setup as in folderSharingCalls, but for group 4712.
        HttpURLConnection put = (HttpURLConnection) new URL(TestSetup.server().url()
                + "/ors/v2/upload/docs/plan.txt?uid=4712&access_token=" + folder.get().getFolderToken()).openConnection();
        put.setRequestMethod("POST");
        put.setDoOutput(true);
        put.getOutputStream().write("agenda".getBytes(StandardCharsets.UTF_8));
        assertEquals(200, put.getResponseCode());

        // This folder is never created.
        File missing = new File(RuntimeEnvironment.getApplication().getFilesDir(), "not-made");
        AtomicReference<String> path = new AtomicReference<>();
        Thread download = new Thread(() -> {
            try {
                // String.valueOf turns a null result into the text null, so the wait can tell a
                // finished call from one still running, for which path stays null.
                path.set(String.valueOf(mShare.downloadContentsPublicModeSync(new DownloadContentsSyncRequest.Builder()
                        .setGroupId("4712").setServerPath("/docs/plan.txt").setDownloadPath(missing.getPath())
                        .setFileName("plan.txt").build())));
            } catch (Exception e) {
                path.set(e.toString());
            }
        });
        download.start();
        TestSetup.waitFor(() -> path.get() != null);
        // No file was written, so the call returned null.
        assertEquals("null", path.get());
    }
}
