/*
 * Sets up the contact module when the application starts. init prepares preferences, picks the
 * enhanced profile API version, and then registers push listening and broadcasting.
 */
package com.samsung.android.coreapps.contact;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.samsung.android.coreapps.common.CommonApplication;
import com.samsung.android.coreapps.common.SDKInterface;
import com.samsung.android.coreapps.contact.util.CPref;
import com.samsung.android.coreapps.contact.wrapper.Broadcaster;
import com.samsung.android.coreapps.contact.wrapper.EnhancedProfileWrapper;

public class ContactApplication {

    public static Context getContext() {
        return CommonApplication.getContext();
    }

    public static void init(Application app) {
        // CPref is initialized first because the API version read on the next line comes from it.
        CPref.init(app);

        // Only the exact string "v2" selects version 2; any other value, null included, gives 1.
        int networkVersion = TextUtils.equals(CPref.getAPIVersion(), "v2") ? 2 : 1;
        SDKInterface.setEnhancedProfileApiVersion(networkVersion);

        // These calls use the context from CommonApplication rather than the passed Application.
        EnhancedProfileWrapper.addProfilePushListener(ContactApplication.getContext());
        Broadcaster.init(ContactApplication.getContext());
    }
}
