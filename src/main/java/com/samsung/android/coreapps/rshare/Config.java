package com.samsung.android.coreapps.rshare;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.samsung.android.coreapps.rshare.util.RLog;

/**
 * Share module configuration.
 */
public class Config {

	private static final String TAG = Config.class.getSimpleName();

	/**
	 * First SimpleSharing version that uploads and shares in one request (token 2000 through
	 * uploadShareContents). Older versions, and the messaging app's send (2008 then 2009), upload
	 * first and share the uploaded items in a second request.
	 */
	public static final int SIMPLE_SHARING_SHARE_UPLOAD_VERSION_CODE = 1600000000;

	/**
	 * True unless a SimpleSharing app that uploads and shares in one request is installed.
	 */
	public static boolean isOldSimpleSharing(Context context) {
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(RShare.APP_SIMPLESHARING_PACKAGE_NAME, 0);
			return info.versionCode < SIMPLE_SHARING_SHARE_UPLOAD_VERSION_CODE;
		} catch (PackageManager.NameNotFoundException e) {
			RLog.i("SimpleSharing is not installed", TAG);
			return true;
		}
	}
}
