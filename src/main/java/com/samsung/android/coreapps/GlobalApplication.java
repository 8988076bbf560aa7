/*
 * Application class whose onCreate first lets the base class finish its own setup and then calls
 * init. init starts each module's static setup in a fixed sequence and passes this application as
 * the context.
 */
package com.samsung.android.coreapps;

import com.samsung.android.coreapps.chat.MessageApplication;
import com.samsung.android.coreapps.common.CommonApplication;
import com.samsung.android.coreapps.common.CommonFeature;
import com.samsung.android.coreapps.common.SDKInterface;
import com.samsung.android.coreapps.contact.ContactApplication;
import com.samsung.android.coreapps.easysignup.EasySignUp;
import com.samsung.android.coreapps.rshare.RShareApplication;

public class GlobalApplication extends CommonApplication
{
    private static final String TAG = "GlobalApplication";

    public GlobalApplication() {
    }

    public void onCreate() {
        super.onCreate();
        init();
    }

    /**
     * Enhanced-feature and common-feature setup run first. The sign-up, remote share, message and
     * contact modules then follow in that order.
     */
    public void init() {
        SDKInterface.initEnhancedFeatures(this);
        CommonFeature.init(this, false);
        EasySignUp.init(this);
        RShareApplication.init(this);
        MessageApplication.init(this);
        ContactApplication.init(this);
    }
}
