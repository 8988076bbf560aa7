/*
 * Plays both sides of two-factor sign-in: the SDK under test through
 * SDKInterface.getEnhancedAccount, and another device through raw HTTP POSTs that call sends to
 * StubServer. TestSetup.deliverAccountPushes hands the pushes queued for the SDK's device to the
 * SDK, and Pushes records what the SDK's listener receives. Pushes for the other device are read
 * with AccountService.takePushes. The tests cover an owner listing, refusing, confirming and
 * hearing of a cancel, and a tablet requesting by v3, cancelling, then requesting by v2 through a
 * broadcast and registering. They also cover a tablet joining with an SMS code and an owner
 * confirming without a DUID.
 */
package com.samsung.android.sdk.enhancedfeatures.easysignup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.samsung.android.TestSetup;
import com.samsung.android.coreapps.common.SDKInterface;
import com.samsung.android.sdk.enhancedfeatures.easysignup.apis.EnhancedAccount;
import com.samsung.android.sdk.enhancedfeatures.easysignup.apis.listener.EnhancedAccountPushListener;
import com.samsung.android.sdk.enhancedfeatures.easysignup.apis.request.EnhancedAccount2FARequestInfo;
import com.samsung.android.sdk.enhancedfeatures.easysignup.apis.response.EnhancedAccountNewMessage;
import com.samsung.android.sdk.enhancedfeatures.easysignup.internal.db.AccountDBMgr;
import com.samsung.android.sdk.enhancedfeatures.internal.common.util.CommonPref;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import server.AccountService;
import server.StubServer;

/** Two-factor requests, from the number's owner and from the device asking to join. */
@RunWith(RobolectricTestRunner.class)
public class TwoFactorTest {

    /**
     * Device id of the other device, used both in request bodies and to look up its queued pushes.
     */
    private static final String TABLET = "tablet-device-1";

    private EnhancedAccount account() {
        return SDKInterface.getEnhancedAccount();
    }

    /** What the account pushes handed to the SDK told its listener. */
    private static class Pushes implements EnhancedAccountPushListener {
        /**
         * Entries are kept in arrival order; the tests read request codes by index, so the order
         * of deliveries matters.
         */
        final List<Object> got = new ArrayList<>();
        public void onMessageReceived(EnhancedAccountNewMessage msg) { got.add(msg); }
        /**
         * Records "request " plus the code, so tests recover the code by stripping that prefix.
         */
        public void onAuthRequest(EnhancedAccount2FARequestInfo info) { got.add("request " + info.getAuthCode()); }
        public void onAuthConfirm(com.samsung.android.sdk.enhancedfeatures.easysignup.apis.request.EnhancedAccount2FAConfirmInfo info) { got.add("confirm"); }
        public void onCancelAuthRequest(EnhancedAccount2FARequestInfo info) { got.add("cancel " + info.getAuthCode()); }
        public void onDeleteAuth(EnhancedAccount2FARequestInfo info) { got.add("delete"); }
    }

    /** A call to the sign-in server as another device would make it; returns the JSON answer. */
    private static JsonObject call(String path, String body, String accessToken) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(StubServer.get().url() + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        // The header is sent only when a token is given; the tablet's own requests pass null.
        if (accessToken != null) c.setRequestProperty("Access-token", accessToken);
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        // getResponseCode sends the request and reads the status. For a status of 400 and above
        // HttpURLConnection's getInputStream throws, so the body is read from getErrorStream.
        int status = c.getResponseCode();
        byte[] answer = StubServer.readAll(status < 400 ? c.getInputStream() : c.getErrorStream());
        // The answer must be a JSON object, or getAsJsonObject throws IllegalStateException.
        JsonObject o = JsonParser.parseString(new String(answer, StandardCharsets.UTF_8)).getAsJsonObject();
        // Adds the status into the answer so callers can assert on it; a field of that name in the
        // answer would be replaced.
        o.addProperty("http_status", status);
        return o;
    }

    private static void requestFromTablet(String national) throws Exception {
        // Asks for approval of the number under country code 82 as TABLET, with no access token.
        call("/dp/v2/reqauth?auth_type=2FA", "{\"device_id\":\"" + TABLET + "\",\"imsi\":\"0000000000000000\","
                + "\"receiver_info\":[{\"ccc\":\"82\",\"phone_number\":\"" + national + "\"}]}", null);
    }

    private static String codeOf(String push) {
        // Takes the auth_code field from a push body that must be a JSON object.
        return JsonParser.parseString(push).getAsJsonObject().get("auth_code").getAsString();
    }

    /** The owner of the number is asked by push, lists, refuses, confirms and hears of a cancel. */
    @Test
    public void ownerAnswersRequests() throws Exception {
        TestSetup.signUp();
        String owner = CommonPref.getDeviceId();
        Pushes pushes = new Pushes();
        account().addAccountPushListener(pushes);

        requestFromTablet("1012345678");
        // Exactly one push must be waiting for the owner's device, which fills pushes.got at index
        // 0.
        assertEquals(1, TestSetup.deliverAccountPushes(owner));
        String code = ((String) pushes.got.get(0)).substring("request ".length());

        Result list = new Result();
        account().get2FARequests(list);
        ArrayList<EnhancedAccount2FARequestInfo> pending = list.get();
        assertEquals(1, pending.size());
        assertEquals(code, pending.get(0).getAuthCode());

        Result refuse = new Result();
        account().refuse2FA(code, refuse);
        refuse.get();
        // The refusal reaches the tablet as a push with auth_result 0.
        assertTrue(AccountService.takePushes(TABLET).get(0).contains("\"auth_result\":0"));

        requestFromTablet("1012345678");
        TestSetup.deliverAccountPushes(owner);
        String second = ((String) pushes.got.get(1)).substring("request ".length());
        Result wrong = new Result();
        // Picks a code certain to differ from the real one: "111111" when the real code is
        // "000000", otherwise "000000". The confirm must then fail with 20004.
        account().confirm2FA(second.equals("000000") ? "111111" : "000000", wrong);
        assertEquals(20004, wrong.errorCode());
        Result confirm = new Result();
        account().confirm2FA(second, confirm);
        confirm.get();
        assertTrue(AccountService.takePushes(TABLET).get(0).contains("\"auth_result\":1"));
        // After the confirm, the tablet's own status query must return auth_status 1.
        assertEquals(1, call("/dp/v2/isauth", "{\"device_id\":\"" + TABLET + "\",\"imsi\":\"0000000000000000\"}", null)
                .get("auth_status").getAsInt());

        requestFromTablet("1012345678");
        call("/dp/v1/cancel?auth_type=2FA", "{\"device_id\":\"" + TABLET + "\",\"imsi\":\"0000000000000000\","
                + "\"receiver_info\":[{\"ccc\":\"82\",\"phone_number\":\"1012345678\"}]}", null);
        TestSetup.deliverAccountPushes(owner);
        // The cancel is the last push recorded, after the earlier requests.
        assertTrue(pushes.got.get(pushes.got.size() - 1).toString().startsWith("cancel "));
        Result none = new Result();
        account().get2FARequests(none);
        // get is assigned to nothing here, so T is Object and the answer is cast to read it as a
        // list.
        assertTrue(((ArrayList<?>) none.get()).isEmpty());
    }

    /** A tablet asks (v3, cancelled; then v2), the owner confirms, and the tablet registers by 2FA. */
    @Test
    public void tabletJoinsNumberBy2FA() throws Exception {
        // The owner signs up under the second IMSI and number; TestSetup.tablet then gives this
        // SDK a different device id, which the assert checks.
        StubServer.User owner = TestSetup.signUp(TestSetup.IMSI_2, TestSetup.MSISDN_2);
        String ownerDevice = CommonPref.getDeviceId();
        TestSetup.tablet();
        String tablet = CommonPref.getDeviceId();
        assertFalse(tablet.equals(ownerDevice));
        Pushes pushes = new Pushes();
        account().addAccountPushListener(pushes);

        Result v3 = new Result();
        account().request2FAVer3("82", "1087654321", v3);
        v3.get();
        Result cancel = new Result();
        account().cancel2FARequest("82", "1087654321", cancel);
        cancel.get();
        List<String> ownerPushes = AccountService.takePushes(ownerDevice);
        // The owner got two pushes, the request and then the cancel.
        assertEquals(2, ownerPushes.size());
        assertTrue(ownerPushes.get(1).contains("\"push_type\":\"cancel\""));

        // the v2 request as another app makes it: one reply, the request's own
        List<Message> replies = new ArrayList<>();
        // Replies arrive on the main looper; Message.obtain(msg) keeps a copy because the looper
        // recycles the original after handleMessage returns.
        Handler caller = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                replies.add(Message.obtain(msg));
            }
        };
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.samsung.android.coreapps.easysignup.ACTION_2FA_AUTH_REQ")
                .putStringArrayListExtra("cc", new ArrayList<>(List.of("82")))
                .putStringArrayListExtra("national_phone_number", new ArrayList<>(List.of("1087654321")))
                .putExtra("extra_cb_handler", new Messenger(caller)));
        TestSetup.waitFor(() -> !replies.isEmpty());
        // Exactly one reply must come back, with what 81 and arg1 0.
        assertEquals(1, replies.size());
        assertEquals(81, replies.get(0).what);
        assertEquals(0, replies.get(0).arg1);
        // The owner confirms over HTTP with its own access token, using the code from the v2
        // request's push.
        String code = codeOf(AccountService.takePushes(ownerDevice).get(0));
        assertEquals(200, call("/dp/v1/auth", "{\"auth_type\":\"2FA\",\"auth_code\":\"" + code + "\"}",
                owner.accessToken).get("http_status").getAsInt());
        TestSetup.deliverAccountPushes(tablet);
        // Pushes was added after the cancel, so the tablet's first recorded push must be this
        // confirm.
        assertEquals("confirm", pushes.got.get(0));
        boolean authResult = false;
        // Scans every broadcast sent so far for the auth result action.
        for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            authResult |= "com.samsung.android.coreapps.easysignup.ACTION_AUTH_RESULT".equals(i.getAction());
        }
        assertTrue(authResult);

        Result join = new Result();
        account().register2FA(0, join);
        join.get();
        // The tablet's stored number is the owner's number, then ":" and a positive integer with
        // no leading zero, under the IMSI the tablet's requests use.
        assertTrue(AccountDBMgr.getMsisdn("0000000000000000").matches(TestSetup.MSISDN_2 + ":[1-9]\\d*"));
        assertNotNull(AccountDBMgr.getAccessToken("0000000000000000"));
    }

    /** A tablet asks for the code by SMS to the number and joins with it. */
    @Test
    public void tabletJoinsWithSmsCode() {
        TestSetup.signUp(TestSetup.IMSI_2, TestSetup.MSISDN_2);
        TestSetup.tablet();

        Result request = new Result();
        account().requestSMSwith2FA("82", "1087654321", request);
        request.get();
        // The SMS text is a fixed prefix followed by the code, so the prefix is stripped.
        String code = AccountService.lastSms(TestSetup.MSISDN_2).substring("ChatON : ".length());

        Result wrong = new Result();
        account().confirm2FAwithSMS(code.equals("000000") ? "111111" : "000000", wrong);
        assertEquals(20004, wrong.errorCode());
        Result join = new Result();
        account().confirm2FAwithSMS(code, join);
        join.get();
        // A correct SMS code must leave the tablet registered and store the owner's number with a
        // suffix.
        assertTrue(account().isRegistered());
        assertTrue(AccountDBMgr.getMsisdn("0000000000000000").matches(TestSetup.MSISDN_2 + ":[1-9]\\d*"));
    }

    /** The owner confirms through a 2FA confirm listener, asking for no DUID, and that listener hears of it. */
    @Test
    public void ownerConfirmsToConfirmListener() throws Exception {
        TestSetup.signUp();
        Pushes pushes = new Pushes();
        account().addAccountPushListener(pushes);
        requestFromTablet("1012345678");
        TestSetup.deliverAccountPushes(CommonPref.getDeviceId());
        String code = ((String) pushes.got.get(0)).substring("request ".length());

        Result confirm = new Result();
        // The false argument asks for no DUID; the tablet must still get a push with auth_result
        // 1.
        account().confirm2FA(code, false, confirm);
        confirm.get();
        assertTrue(AccountService.takePushes(TABLET).get(0).contains("\"auth_result\":1"));
    }
}
