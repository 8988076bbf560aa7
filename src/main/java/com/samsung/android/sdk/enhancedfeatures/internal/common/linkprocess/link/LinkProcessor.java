/*
 * Handles easysignup deep links: an intent whose data URI has host "easysignup" and path
 * "/launch_setting" starts the activity for ACTION_LAUNCH_EASY_SIGNUP_BY_SETTING in a new task. It
 * returns true only when that activity actually started, so any other URI, or a failed start, lets
 * the manager try its next processor.
 */
package com.samsung.android.sdk.enhancedfeatures.internal.common.linkprocess.link;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.samsung.android.sdk.enhancedfeatures.internal.common.util.SDKLog;

public class LinkProcessor extends AbstractLinkProcess {

    private static final String TAG = LinkProcessor.class.getSimpleName();

    public static final String ACTION_LAUNCH_EASY_SIGNUP_BY_SETTING =
            "com.samsung.android.coreapps.easysignup.ACTION_LAUNCH_EASY_SIGNUP_BY_SETTING";

    private final String ESU_HOST = "easysignup";
    private final String LAUNCH_SETTING = "/launch_setting";

    @Override
    public boolean process(Context context, Intent intent) throws LinkProcessException {
        boolean returnValue = false;

        // An intent without data is declined with false rather than treated as an error.
        if (intent == null || intent.getData() == null) {
            return returnValue;
        }

        Uri esuUri = intent.getData();
        String host = esuUri.getHost();
        String path = esuUri.getPath();

        SDKLog.i("ESU URI : " + host + " / " + path, TAG);

        if (ESU_HOST.equals(host)) {
            // The path is mapped to a case number; only "/launch_setting" gives 1, and every other
            // path falls to the default branch and returns false.
            int processNumber = 0;
            if (LAUNCH_SETTING.equals(path)) {
                processNumber = 1;
            }

            Intent RegistrationIntent;
            switch (processNumber) {
                case 1:
                    RegistrationIntent = new Intent(ACTION_LAUNCH_EASY_SIGNUP_BY_SETTING);

                    // The flag lets startActivity work from a context that is not an activity,
                    // such as a service or the application.
                    RegistrationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    try {
                        context.startActivity(RegistrationIntent);

                        returnValue = true;
                    } catch (ActivityNotFoundException ane) {
                        // With no activity answering the action, the error is only printed and
                        // false is returned.
                        ane.printStackTrace();
                    }
                    break;
                default:
                    break;
            }
        }
        return returnValue;
    }

}
