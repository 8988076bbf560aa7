/*
 * Implements nine SDK listener interfaces so a single object can be handed to any call in these
 * tests, whatever callback that call fires. Each onSuccess overload stores its argument through
 * set, and onError stores the error. Both then raise the volatile done flag, which get and
 * errorCode poll through TestSetup.waitFor on the test thread. An instance is meant for one
 * answer: a later callback overwrites value or error.
 */
package com.samsung.android.sdk.enhancedfeatures.easysignup;

import com.samsung.android.TestSetup;
import com.samsung.android.sdk.enhancedfeatures.easysignup.apis.listener.EnhancedAccount2FAAuthConfirmListener;
import com.samsung.android.sdk.enhancedfeatures.easysignup.apis.listener.EnhancedAccount2FARequestListener;
import com.samsung.android.sdk.enhancedfeatures.easysignup.apis.listener.EnhancedAccountAuthInfoListener;
import com.samsung.android.sdk.enhancedfeatures.easysignup.apis.listener.EnhancedAccountListener;
import com.samsung.android.sdk.enhancedfeatures.easysignup.apis.listener.EnhancedAccountMessageListener;
import com.samsung.android.sdk.enhancedfeatures.easysignup.apis.listener.EnhancedAccountPreviousDeviceListener;
import com.samsung.android.sdk.enhancedfeatures.easysignup.apis.listener.EnhancedAccountStubCheckListener;
import com.samsung.android.sdk.enhancedfeatures.easysignup.apis.listener.EnhancedAccountTNCCheckListener;
import com.samsung.android.sdk.enhancedfeatures.easysignup.apis.listener.EnhancedAccountUserListener;
import com.samsung.android.sdk.enhancedfeatures.easysignup.apis.request.EnhancedAccount2FARequestInfo;
import com.samsung.android.sdk.enhancedfeatures.easysignup.apis.response.EnhanceAccountVerifyTNCResponse;
import com.samsung.android.sdk.enhancedfeatures.easysignup.apis.response.EnhancedAccount2FAConfirmInfo;
import com.samsung.android.sdk.enhancedfeatures.easysignup.apis.response.EnhancedAccountErrorResponse;
import com.samsung.android.sdk.enhancedfeatures.easysignup.apis.response.EnhancedAccountMessageResponse;
import com.samsung.android.sdk.enhancedfeatures.easysignup.apis.response.EnhancedAccountRegisteredServiceInfo;
import com.samsung.android.sdk.enhancedfeatures.easysignup.apis.response.EnhancedAccountResponseInfo;
import com.samsung.android.sdk.enhancedfeatures.easysignup.apis.response.EnhancedAccountUserResponse;

import java.util.ArrayList;

/** Takes the one answer of an SDK call, whichever listener the call wants. */
public class Result implements EnhancedAccountListener, EnhancedAccountAuthInfoListener,
        EnhancedAccountUserListener, EnhancedAccountPreviousDeviceListener, EnhancedAccountMessageListener,
        EnhancedAccount2FARequestListener, EnhancedAccount2FAAuthConfirmListener,
        EnhancedAccountTNCCheckListener, EnhancedAccountStubCheckListener {

    /**
     * Volatile so the callback thread's write is seen by the poll; because value and error are
     * written before done, seeing done true also makes them visible to the test thread.
     */
    public volatile boolean done;
    public Object value;
    public EnhancedAccountErrorResponse error;

    private void set(Object v) {
        // The value must be stored before done is raised, or a poller could see done with a stale
        // value.
        value = v;
        done = true;
    }

    /** Waits for the answer and returns it; fails on an error answer. */
    @SuppressWarnings("unchecked")
    public <T> T get() {
        TestSetup.waitFor(() -> done);
        if (error != null) throw new AssertionError("error " + error.getErrorCode());
        // The cast is unchecked: T is whatever the caller assigns to, so a wrong type fails with
        // ClassCastException at the caller, not here.
        return (T) value;
    }

    /** Waits for the answer and returns the error code of an error answer. */
    public int errorCode() {
        TestSetup.waitFor(() -> done);
        // The message includes the value, so a call that succeeded when it should have failed
        // shows what it returned.
        if (error == null) throw new AssertionError("no error: " + value);
        return error.getErrorCode();
    }

    public void onError(EnhancedAccountErrorResponse e) {
        // Written before done for the same visibility reason; value keeps whatever an earlier
        // success stored.
        error = e;
        done = true;
    }

    public void onSuccess(EnhancedAccountResponseInfo r) { set(r); }
    public void onSuccess(EnhancedAccountRegisteredServiceInfo r) { set(r); }
    public void onSuccess(EnhancedAccountUserResponse r) { set(r); }
    public void onSuccess(String r) { set(r); }
    public void onSuccess(EnhancedAccountMessageResponse r) { set(r); }
    public void onSuccess(ArrayList<EnhancedAccount2FARequestInfo> r) { set(r); }
    public void onSuccess(EnhancedAccount2FAConfirmInfo r) { set(r); }
    public void onSuccess(EnhanceAccountVerifyTNCResponse r) { set(r); }
    /**
     * The boolean is boxed, so get yields a Boolean, which callers compare with
     * assertEquals(false, ...) or assertEquals(true, ...).
     */
    public void onSuccess(boolean r) { set(r); }
}
