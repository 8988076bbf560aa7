/*
 * Static pass-throughs to EnhancedShareWrapper that read the quota, set its total and reset it. No
 * state is held here, so each call reflects whatever the wrapper keeps.
 */
package com.samsung.android.coreapps.rshare;

import android.content.Context;

import com.samsung.android.coreapps.rshare.wrapper.EnhancedShareWrapper;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.response.data.QuotaInfo;

/**
 * Upload quota, kept by the enhanced share SDK.
 */
public class RQuota {

	public static QuotaInfo get() {
		return EnhancedShareWrapper.getQuota();
	}

	public static void putQuota(long totalQuota) {
		EnhancedShareWrapper.setQuota(totalQuota);
	}

	public static void resetQuota(Context context) {
		EnhancedShareWrapper.resetQuota(context);
	}
}
