/*
 * Delivers a DownloadImageResponse on success; failures arrive through the inherited onError with
 * a ProfileErrorResponse.
 */
package com.samsung.android.sdk.enhancedfeatures.contact.apis.listener;

import com.samsung.android.sdk.enhancedfeatures.contact.apis.response.DownloadImageResponse;

public interface DownloadImageListener extends BaseListener
{
	public void onSuccess(DownloadImageResponse obj);

}
