/*
 * Sets up the library's preference store and logger from the application context; EasySignUp.init
 * calls it before any other setup step.
 */
package com.samsung.android.coreapps.easysignup;

import android.content.Context;

import com.samsung.android.coreapps.easysignup.util.EPref;
import com.samsung.android.coreapps.easysignup.util.SLog;

public class EasySignUpLib {

    /**
     * Initializes EasySignUpLib with applicationContext
     *
     * @param applicationContext
     */
    public static void init(Context applicationContext) {
        EPref.init(applicationContext);
        SLog.init(applicationContext);
    }
}
