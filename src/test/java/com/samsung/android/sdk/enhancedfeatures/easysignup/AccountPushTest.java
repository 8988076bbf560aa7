/*
 * Feeds JSON account pushes through TestSetup.accountPush to a signed-up SDK and checks the
 * listener and the stored account after each push. The listener appends each callback's argument,
 * or a short string for cancel and delete, to one list, so every assertion indexes that list by
 * push order. noti and popup become messages, reqAuth becomes a request, and cancel and Auth
 * follow it, while a push of an unknown type or of no type adds nothing. The last two pushes act
 * on the account itself, so they come after the listener checks.
 */
package com.samsung.android.sdk.enhancedfeatures.easysignup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.samsung.android.TestSetup;
import com.samsung.android.coreapps.common.SDKInterface;
import com.samsung.android.sdk.enhancedfeatures.easysignup.apis.EnhancedAccount;
import com.samsung.android.sdk.enhancedfeatures.easysignup.apis.listener.EnhancedAccountPushListener;
import com.samsung.android.sdk.enhancedfeatures.easysignup.apis.request.EnhancedAccount2FAConfirmInfo;
import com.samsung.android.sdk.enhancedfeatures.easysignup.apis.request.EnhancedAccount2FARequestInfo;
import com.samsung.android.sdk.enhancedfeatures.easysignup.apis.response.EnhancedAccountNewMessage;
import com.samsung.android.sdk.enhancedfeatures.easysignup.internal.db.AccountDBMgr;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** Account pushes reach the SDK's listener and do what their type says. */
@RunWith(RobolectricTestRunner.class)
public class AccountPushTest {

    @Test
    public void pushesReachListenerAndAccount() {
        TestSetup.signUp();
        EnhancedAccount account = SDKInterface.getEnhancedAccount();
        final List<Object> got = new ArrayList<>();
        account.addAccountPushListener(new EnhancedAccountPushListener() {
            public void onMessageReceived(EnhancedAccountNewMessage msg) { got.add(msg); }
            public void onAuthRequest(EnhancedAccount2FARequestInfo info) { got.add(info); }
            public void onAuthConfirm(EnhancedAccount2FAConfirmInfo info) { got.add(info); }
            // Cancel and delete record strings, cancel with its auth code, so those entries are
            // compared by equality.
            public void onCancelAuthRequest(EnhancedAccount2FARequestInfo info) { got.add("cancel " + info.getAuthCode()); }
            public void onDeleteAuth(EnhancedAccount2FARequestInfo info) { got.add("delete"); }
        });

        TestSetup.accountPush("{\"push_type\":\"noti\",\"ti\":\"News\",\"desc\":\"Body\",\"ope\":1}");
        assertEquals("News", ((EnhancedAccountNewMessage) got.get(0)).getTitle());
        TestSetup.accountPush("{\"push_type\":\"popup\",\"ti\":\"Popup\"}");
        assertEquals("Popup", ((EnhancedAccountNewMessage) got.get(1)).getTitle());

        // Only the auth code and model number are read back; the other fields are sent but not
        // checked.
        TestSetup.accountPush("{\"push_type\":\"reqAuth\",\"mn\":\"SM-T800\",\"auth_type\":\"2FA\",\"auth_code\":\"123456\",\"device_type\":\"02\"}");
        EnhancedAccount2FARequestInfo request = (EnhancedAccount2FARequestInfo) got.get(2);
        assertEquals("123456", request.getAuthCode());
        assertEquals("SM-T800", request.getModelNumber());
        TestSetup.accountPush("{\"push_type\":\"cancel\",\"auth_code\":\"123456\"}");
        assertEquals("cancel 123456", got.get(3));
        TestSetup.accountPush("{\"push_type\":\"Auth\",\"auth_result\":0,\"auth_type\":\"2FA\"}");
        assertTrue(got.get(4) instanceof EnhancedAccount2FAConfirmInfo);

        // a push of no known type, or with none, changes nothing
        TestSetup.accountPush("{\"push_type\":\"other\"}");
        TestSetup.accountPush("{\"ti\":\"no type\"}");
        assertEquals(5, got.size());

        // succession: the number is read again from the server
        AccountDBMgr.setMsisdn(TestSetup.IMSI, "820000000000");
        TestSetup.accountPush("{\"push_type\":\"succession\"}");
        // The number is waited on rather than read at once, since it is read again after
        // accountPush returns.
        TestSetup.waitFor(() -> TestSetup.MSISDN.equals(AccountDBMgr.getMsisdn(TestSetup.IMSI)));

        // delete: the registration is gone
        TestSetup.accountPush("{\"push_type\":\"delete\"}");
        assertEquals("delete", got.get(5));
        assertFalse(account.isRegistered());
        assertNull(AccountDBMgr.getDuid(TestSetup.IMSI));
    }
}
