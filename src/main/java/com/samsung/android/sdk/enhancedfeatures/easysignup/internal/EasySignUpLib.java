/*
 * Initialises the easy sign-up preference helper and then the logger from the given context;
 * EasySignUp.init calls this before anything else.
 */
package com.samsung.android.sdk.enhancedfeatures.easysignup.internal;

import android.content.Context;

import com.samsung.android.sdk.enhancedfeatures.easysignup.internal.util.EPref;
import com.samsung.android.sdk.enhancedfeatures.easysignup.internal.util.SLog;

public class EasySignUpLib {

	public static void init(Context context) {
		EPref.init(context);
		SLog.init(context);
	}
}
