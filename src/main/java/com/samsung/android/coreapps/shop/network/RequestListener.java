/*
 * Callback interfaces for the network layer; each reports an HTTP status code with either a parsed
 * entry or an ErrorEntry.
 */
package com.samsung.android.coreapps.shop.network;

import com.samsung.android.coreapps.shop.network.entries.AuthEntry;
import com.samsung.android.coreapps.shop.network.entries.AuthLoginEntry;
import com.samsung.android.coreapps.shop.network.entries.ErrorEntry;

public class RequestListener
{

	public interface OnAfterRequestListener<T>
	{

		/**
		 * AbstractJsonRequest calls this on Volley's parsing thread, with error null on success
		 * and entry null on a network error.
		 */
		public void onAfterRequest(int statusCode, T entry, ErrorEntry error);
	}

	public interface OnProcessResponseListener<T>
	{
		public void onProcessResponse(int statusCode, T entry,
				ErrorEntry error);
	}

	public interface OnProcessAuthResultListener
	{

		public void onUpdateRefreshToken(int statusCode, AuthEntry entry,
				ErrorEntry error);

		public void onUpdateAccessToken(int statusCode, AuthLoginEntry entry,
				ErrorEntry error);

		public void onTokenError(ErrorEntry errorEntry);
	}
}
