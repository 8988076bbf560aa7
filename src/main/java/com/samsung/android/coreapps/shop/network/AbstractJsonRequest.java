/*
 * Base for Volley JSON requests whose response body Gson parses into the entry class given by the
 * caller, delivering the result through a RequestFuture so the caller can block on it. Subclasses
 * supply the request body, item type and item id. Both the success and the error path store the
 * HTTP status in mStatusCode, fill either mResponseEntry or mErrorEntry and then call the optional
 * after-request listener before Volley delivers to the future. Headers start with a JSON content
 * type, and addHeader adds more.
 */
package com.samsung.android.coreapps.shop.network;

import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;
import com.android.volley.toolbox.RequestFuture;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.samsung.android.coreapps.shop.constant.ShopConstants;
import com.samsung.android.coreapps.shop.network.entries.ErrorEntry;
import com.samsung.android.coreapps.shop.utils.ShopLog;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

public abstract class AbstractJsonRequest<T> extends JsonRequest<T>
{

	/**
	 * Replaced by the concrete subclass's simple name in initialize.
	 */
	protected String							TAG = "AbstractJsonRequest";

	protected int								mStatusCode;
	protected ErrorEntry						mErrorEntry;
	protected String							mBodyMessage;

	private Map<String, String>					mHeaderMap;
	private String								mDeviceId;
	private Class<T>							mEntryClass;
	private T									mResponseEntry;
	private RequestListener.OnAfterRequestListener<T>	mAfterRequestListener;

	public AbstractJsonRequest(int method, String url,
			RequestFuture<T> future, Class<T> entryClass, String deviceId)
	{
		// The request body passed here is null; getBody produces it later from getBodyMessage. The
		// future serves as both the success and the error listener.
		super(method, url, null, future, future);

		mEntryClass = entryClass;

		initialize();

		this.mDeviceId = deviceId;
	}

	public void setListener(
			RequestListener.OnAfterRequestListener<T> afterRequestListener)
	{
		mAfterRequestListener = afterRequestListener;
	}

	private void initialize()
	{
		TAG = getClass().getSimpleName();
		mHeaderMap = new HashMap<String, String>();
		mErrorEntry = new ErrorEntry();
		// 30 s timeout with one retry; Volley's DefaultRetryPolicy adds timeout × multiplier per
		// retry, so the retry waits 60 s.
		setRetryPolicy(new DefaultRetryPolicy(RequestConstants.INITIAL_TIMEOUT,
				RequestConstants.MAX_RETRY, RequestConstants.BACKOFF_MUTIPLIER));

		addHeader("content-type", "application/json");
	}

	/**
	 * A key that is already present is replaced, so a caller can override content-type; returns
	 * this for chaining.
	 */
	public AbstractJsonRequest<T> addHeader(String key, String value)
	{
		mHeaderMap.put(key, value);
		return this;
	}

	@Override
	public Map<String, String> getHeaders() throws AuthFailureError
	{
		return mHeaderMap;
	}

	@Override
	protected void deliverResponse(T response)
	{
		super.deliverResponse(response);
	}

	@Override
	protected Response<T> parseNetworkResponse(NetworkResponse res)
	{
		ShopLog.d("AbstractJsonRequest", "parseNetworkResponse - background thread", TAG);

		String response = null;
		try
		{
			// The charset comes from the Content-Type header, and Volley falls back to ISO-8859-1
			// when none is given; if decoding fails, response stays null.
			response = new String(res.data, HttpHeaderParser
					.parseCharset(res.headers));
		}
		catch (UnsupportedEncodingException e)
		{
			ShopLog.e("AbstractJsonRequest", e.toString(), TAG);
		}

		// A null or empty body leaves mResponseEntry unchanged, null unless set before.
		if (TextUtils.isEmpty(response) == false)
			mResponseEntry = new Gson().fromJson(response, mEntryClass);

		// A canceled request reports status 0, so the listener can tell it apart from a real HTTP
		// status.
		if (isCanceled() == true)
		{
			mStatusCode = 0;
		}
		else
		{
			mStatusCode = res.statusCode;
		}

		if (response != null)
		{
			ShopLog.d("AbstractJsonRequest", "Response : " + response, TAG);
		}

		ShopLog.d("AbstractJsonRequest", "parseNetworkResponse mStatusCode : " + mStatusCode, TAG);
		ShopLog.d("AbstractJsonRequest", "parseNetworkResponse entry : " + mResponseEntry, TAG);
		ShopLog.d("AbstractJsonRequest", "parseNetworkResponse - isCanceled : " + isCanceled(),
				TAG);

		if (mAfterRequestListener != null)
		{
			mAfterRequestListener.onAfterRequest(mStatusCode,
					mResponseEntry, null);
		}

		// Reported as a success even when no entry was parsed, so the future can yield null.
		return Response.success(mResponseEntry, HttpHeaderParser
				.parseCacheHeaders(res));
	}

	@Override
	protected VolleyError parseNetworkError(VolleyError error)
	{
		NetworkResponse response = error.networkResponse;

		if (response != null)
		{
			// With no response, for example on a timeout, mStatusCode keeps its previous value, 0
			// unless set earlier.
			mStatusCode = response.statusCode;
			// only a bad request carries an error body
			if (response.statusCode == 400)
			{
				try
				{
					// Decoded with the platform default charset, unlike the success path, which
					// uses the header charset.
					String error_resp = new String(response.data);
					if (TextUtils.isEmpty(error_resp) == false)
					{
						mErrorEntry = new Gson().fromJson(error_resp,
								ErrorEntry.class);
					}
				}
				catch (IllegalStateException ise)
				{
					ShopLog.e("AbstractJsonRequest", "IllegalStateException : ", TAG);
				}
				catch (JsonParseException jpe)
				{
					ShopLog.e("AbstractJsonRequest", "JsonParseException : " + jpe, TAG);
				}
			}
		}

		// Tags the error with the subclass's item type and id so the listener knows which item
		// failed.
		mErrorEntry.itemType = getItemType();
		mErrorEntry.itemId = getItemId();

		ShopLog.d("AbstractJsonRequest", "parseNetworkError - res.statusCode : " + mStatusCode,
				TAG);
		ShopLog.d("AbstractJsonRequest", "parseNetworkError - entry : " + mErrorEntry, TAG);
		ShopLog.d("AbstractJsonRequest", "parseNetworkError - isCanceled : " + isCanceled(), TAG);

		if (mAfterRequestListener != null)
		{
			mAfterRequestListener.onAfterRequest(mStatusCode, null,
					mErrorEntry);
		}

		// The error is passed on unchanged, and Volley delivers it to the future's error side.
		return super.parseNetworkError(error);
	}

	@Override
	public byte[] getBody()
	{
		mBodyMessage = getBodyMessage();
		// Encoded with the platform default charset; with no message, JsonRequest returns null
		// because the constructor passed a null body.
		return mBodyMessage != null ? mBodyMessage.getBytes() : super.getBody();
	}

	@Override
	public String getUrl()
	{
		String url = super.getUrl();
		ShopLog.d("AbstractJsonRequest", url, TAG);
		return url;
	}

	protected abstract ShopConstants.ItemType getItemType();

	protected abstract String getBodyMessage();

	protected abstract long getItemId();
}
