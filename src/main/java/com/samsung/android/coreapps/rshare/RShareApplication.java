package com.samsung.android.coreapps.rshare;

import android.app.Application;
import android.content.Context;

import com.samsung.android.coreapps.rshare.util.RShareLogging;
import com.samsung.android.coreapps.rshare.wrapper.EnhancedShareWrapper;

/**
 * Joins the share module to the application: survey logging and the share push listener.
 */
public class RShareApplication {

	public static void init(Application application) {
		Context context = application.getApplicationContext();

		RShareLogging.init(context);

		EnhancedShareWrapper.addSharePushListener(context);
	}
}
