package com.samsung.android.sdk.ssf.contact;

import android.net.Uri;
import android.net.Uri.Builder;
import android.os.Looper;

import com.android.volley.Request.Method;
import com.android.volley.toolbox.RequestFuture;
import com.google.gson.Gson;
import com.samsung.android.sdk.ssf.SsfClient;
import com.samsung.android.sdk.ssf.SsfListener;
import com.samsung.android.sdk.ssf.SsfResult;
import com.samsung.android.sdk.ssf.common.ConnectTimeout;
import com.samsung.android.sdk.ssf.common.model.GsonRequest;
import com.samsung.android.sdk.ssf.common.model.RequestManager;
import com.samsung.android.sdk.ssf.common.model.ResponseListener;
import com.samsung.android.sdk.ssf.common.util.CommonUtils;
import com.samsung.android.sdk.ssf.contact.io.GetPresenceRequestInfo;
import com.samsung.android.sdk.ssf.contact.io.GetPresenceResponseInfo;
import com.samsung.android.sdk.ssf.contact.io.PresenceRequestInfo;
import com.samsung.android.sdk.ssf.contact.io.SetPresenceRequestInfo;
import com.samsung.android.sdk.ssf.contact.io.UsePresenceRequestInfo;
import com.samsung.android.sdk.ssf.contact.server.ContactException;
import com.samsung.android.sdk.ssf.contact.server.ContactResponseListener;
import com.samsung.android.sdk.ssf.contact.server.ContactServerResultCode;

import java.util.concurrent.ExecutionException;

/**
 * 
 * This class provides methods which are responsible for setting presence status and state.
 * <br/>
 * <b>NOTE: Ensure SDK is initialized successfully before calling methods in @{link PresenceManager}.</b>
 */

public class PresenceManager {

		/**
		 * Relative path for the presence update. It is appended to the client's API server URL
		 * together with an APIID query parameter.
		 */
		private static final String UPDATE_PRESENCE_PATH = "uc/v1/presence";
		/**
		 * Relative path for switching the presence service on or off. It also carries an APIID
		 * query parameter.
		 */
		private static final String UPDATE_PRESENCE_SERVICE_ON_OFF_PATH = "uc/v1/presence/onoff";
		/**
		 * Shared by setPresence (PUT) and getPresence (POST); neither adds an APIID parameter.
		 */
		private static final String PRESENCE_PATH_URI = "prsc/v1/presence";
		/**
		 * Prefix for argument errors. The detail text is appended directly after it, so any
		 * separator must be part of the detail string.
		 */
		private static final String INPUT_NULL = "Input shouldn't be null.";
		/**
		 * Message of the ContactException 30001 thrown when a blocking call runs on the main
		 * thread.
		 */
		private static final String MAIN_THREAD_NOT_ALLOWED = "This is a blocking call. Should not be called from MAIN thread.";

	   /**
	   * private constructor
	   */
	private PresenceManager() {

	}


	/**
	 * To update presence for user. This is Async call.
	 * 
	 * @param apiMgr
	 *            SsfClient to be used for accessing presence APIs.
	 *             After SDK is initialized successfully, getSsfClient method from Ssf can be called to get SsfClient instance.
	 *            <br/><b>
	 *            This value is required and should NOT be null.</b>
	 * @param presenceInfo
	 * 			  Presence Information related to the user
	 *            <br/><b>
	 *            This value is required and should NOT be null.</b>
	 * @param reqWhat
	 *            A user-defined integer that is returned to the SsfListener in the event of the operation's success or failure.
	 * @param listener
	 *            SsfListener for event callback.<br/><b>
     *            This value is required and should NOT be null.</b>
	 * @return true. Also returns the result on @{SsfListener.OnFinished}.
	 */
	public static boolean updatePresence(SsfClient apiMgr, PresenceRequestInfo presenceInfo, int reqWhat, SsfListener listener) {
		// Delegates with a null timeout, so the request keeps its default timeout and retry
		// policy.
		return updatePresence(apiMgr, presenceInfo, reqWhat, listener, null);
	}

	/**
	 * To update presence for user. This is Async call.
	 * 
	 * @param apiMgr
	 *            SsfClient to be used for accessing presence APIs.
	 *             After SDK is initialized successfully, getSsfClient method from Ssf can be called to get SsfClient instance.
	 *            <br/><b>
	 *            This value is required and should NOT be null.</b>
	 * @param presenceInfo
	 * 			  Presence Information related to the user
	 *            <br/><b>
	 *            This value is required and should NOT be null.</b>
	 * @param reqWhat
	 *            A user-defined integer that is returned to the SsfListener in the event of the operation's success or failure.
	 * @param listener
	 *            SsfListener for event callback.<br/><b>
     *            This value is required and should NOT be null.</b>
     * @param timeout
     *            An instance of {@link ConnectTimeout} for connection timeout and socket timeout
     * 			  <br/><b>This value is optional and can be null.</b>
	 * @return true. Also returns the result on @{SsfListener.OnFinished}.
	 */
	public static boolean updatePresence(SsfClient apiMgr, PresenceRequestInfo presenceInfo,
			int reqWhat, SsfListener listener, ConnectTimeout timeout ) {
		boolean result = false;
		// Client and listener are validated before presenceInfo, so a null listener is reported
		// even if presenceInfo is also null.
		checkSsfClientListnerValidity(apiMgr, listener);

		if (presenceInfo == null ) {
			throw new IllegalArgumentException(INPUT_NULL + "PresenceRequestInfo has null value: presenceInfo =" + presenceInfo);
		}

		String baseUri = apiMgr.getApiServerUrl();
		// appendEncodedPath adds the relative path without re-encoding it and keeps any path
		// already in the base URL. For example, a base path of /api gives
		// /api/uc/v1/presence?APIID=... . The path constants therefore have no leading slash.
		Builder uriBuilder = Uri.parse(baseUri).buildUpon().appendEncodedPath(UPDATE_PRESENCE_PATH)
				.appendQueryParameter("APIID", CommonUtils.getTdkApiId(4, apiMgr.getDeviceId()));

		String url = uriBuilder.build().toString();
		// reqWhat is passed to the request so the wrapped SsfListener can tell which call a
		// callback belongs to.
		ResponseListener<SsfResult> responseListener = new ContactResponseListener<SsfResult>(listener);
		GsonRequest<SsfResult> req = new GsonRequest<SsfResult>(Method.POST, url, SsfResult.class, reqWhat, responseListener);

		// Every presence request carries the access token, Duid and app id headers taken from the
		// client at call time. A token refreshed later does not affect a request that is already
		// queued.
		req.addHeader("Access-token", apiMgr.getAccessToken())
		   .addHeader("Duid", apiMgr.getDuid())
		   .setUseGZip(true);
		req.addHeader("x-sc-appId", apiMgr.getAppId());

		// A null timeout leaves the request's default timeout and retry policy in place. Otherwise
		// timeout, retry count and backoff multiplier are taken from the ConnectTimeout together.
		if (timeout != null) {
			req.setTimeout(timeout.getTimeout(), timeout.getRetris(), timeout.getBackoffMult());
		}

		// A new Gson instance is created per call, so no serializer state is shared between
		// requests.
		Gson gson = new Gson();
		// Gson serializes using the declared PresenceRequestInfo type. Fields that exist only on a
		// subclass of the passed object are therefore left out of the body.
		req.setBody(gson.toJson(presenceInfo, PresenceRequestInfo.class));
		// The request is only queued here. The true returned below means "enqueued", not
		// "succeeded"; the outcome reaches the listener through OnFinished.
		RequestManager.getRequestQueue().add(req);
		result = true;
		return result;
	}

	/**
	 * To update presence for user. This is Sync call and hence need to call from non-UI thread.
	 * 
	 * @param apiMgr
	 *            SsfClient to be used for accessing presence APIs.
	 *             After SDK is initialized successfully, getSsfClient method from Ssf can be called to get SsfClient instance.
	 *            <br/><b>
	 *            This value is required and should NOT be null.</b>
	 * @param presenceInfo
	 * 			  Presence Information related to the user
	 *            <br/><b>
	 *            This value is required and should NOT be null.</b>
	 * @return true if the update succeeded, false if no API server URL is available.
     * @throws ContactException if called from the main thread or the server reports an error
	 * @throws ExecutionException if the request failed
	 * @throws InterruptedException if interrupted while waiting for the response
	 */

	public static boolean updatePresence(SsfClient apiMgr, PresenceRequestInfo presenceInfo ) throws ContactException, InterruptedException, ExecutionException {
		// Delegates with a null timeout. This overload inherits the blocking and main-thread rules
		// of the three-argument version.
		return updatePresence(apiMgr, presenceInfo, null);
	}

	/**
	 * To update presence for user. This is Sync call and hence need to call from non-UI thread.
	 * 
	 * @param apiMgr
	 *            SsfClient to be used for accessing presence APIs.
	 *             After SDK is initialized successfully, getSsfClient method from Ssf can be called to get SsfClient instance.
	 *            <br/><b>
	 *            This value is required and should NOT be null.</b>
	 * @param presenceInfo
	 * 			  Presence Information related to the user
	 *            <br/><b>
	 *            This value is required and should NOT be null.</b>
     * @param timeout
     *            An instance of {@link ConnectTimeout} for connection timeout and socket timeout
     * 			  <br/><b>This value is optional and can be null.</b>
	 * @return true if the update succeeded, false if no API server URL is available.
     * @throws ContactException if called from the main thread or the server reports an error
	 * @throws ExecutionException if the request failed
	 * @throws InterruptedException if interrupted while waiting for the response
	 */

	public static boolean updatePresence(SsfClient apiMgr, PresenceRequestInfo presenceInfo,ConnectTimeout timeout ) throws ContactException, InterruptedException, ExecutionException {

		boolean result = false;
		// The main-thread check runs before any argument check, so a UI-thread caller always gets
		// ContactException 30001, even with bad input. This method blocks in futureListener.get()
		// until the response arrives, so running it on the UI thread would stall it.
		if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
			throw new ContactException(ContactServerResultCode.MAIN_THREAD_NOT_ALLOWED,MAIN_THREAD_NOT_ALLOWED);
		}

		checkSsfClientValidity(apiMgr);

		if ( presenceInfo == null ) {
			throw new IllegalArgumentException(INPUT_NULL + "PresenceRequestInfo has null value: presenceInfo =" + presenceInfo);
		}
		String baseUri = apiMgr.getApiServerUrl();
		// A null API server URL makes this method return false without sending anything. Every
		// other failure here is thrown instead.
		result = (baseUri == null) ? false : true;
		if (result) {
			Builder uriBuilder = Uri.parse(baseUri).buildUpon().appendEncodedPath(UPDATE_PRESENCE_PATH)
					.appendQueryParameter("APIID", CommonUtils.getTdkApiId(4, apiMgr.getDeviceId()));

			String url = uriBuilder.build().toString();
			RequestFuture<SsfResult> futureListener = RequestFuture.newFuture();
			ResponseListener<SsfResult> responseListener = new ContactResponseListener<SsfResult>(futureListener, SsfResult.class);
			// reqWhat is -1 because the result is read back through the future, not delivered to
			// an SsfListener that would need a caller tag.
			GsonRequest<SsfResult> req = new GsonRequest<SsfResult>(Method.POST, url, SsfResult.class, -1, responseListener);

			req.addHeader("Access-token", apiMgr.getAccessToken())
			   .addHeader("Duid", apiMgr.getDuid())
			   .setUseGZip(true);
			req.addHeader("x-sc-appId", apiMgr.getAppId());

			if (timeout != null) {
				req.setTimeout(timeout.getTimeout(), timeout.getRetris(), timeout.getBackoffMult());
			}

			Gson gson = new Gson();
			// The body is built from the declared PresenceRequestInfo type, the same as in the
			// async update.
			req.setBody(gson.toJson(presenceInfo, PresenceRequestInfo.class));
			RequestManager.getRequestQueue().add(req);
			// get() with no arguments has no time limit of its own. How long it waits depends only
			// on the request's timeout and retry policy. A transport or parse failure surfaces
			// here as ExecutionException, and an interrupt as InterruptedException.
			SsfResult response = futureListener.get();
			// A null SsfResult from the future is reported as ContactException 11000 rather than
			// being treated as success or failure.
			if (response == null) {
				throw new ContactException(ContactServerResultCode.NETWORK_ERROR,"Internal Sdk Error");
			}

			// Only result code 10000 counts as success. Any other code becomes a ContactException
			// built from the server's SsfResult, so callers never see false for a server-side
			// rejection.
			if (response.resultCode == ContactServerResultCode.SUCCEEDED) {
				result = true;
			} else {
				throw new ContactException(response);
			}
		}
		return result;
	}

	/**
	 * To update service on or off for user. This is Async call.
	 * 
	 * @param apiMgr
	 *            SsfClient to be used for accessing presence APIs.
	 *             After SDK is initialized successfully, getSsfClient method from Ssf can be called to get SsfClient instance.
	 *            <br/><b>
	 *            This value is required and should NOT be null.</b>
	 * @param usePresenceInfo
	 * 			  Presence Information regarding availability of the services
	 *            <br/><b>
	 *            This value is required and should NOT be null.</b>
	 * @param reqWhat
	 *            A user-defined integer that is returned to the SsfListener in the event of the operation's success or failure.
	 * @param listener
	 *            SsfListener for event callback.<br/><b>
     *            This value is required and should NOT be null.</b>
	 * @return true. Also returns the result on @{SsfListener.OnFinished}.
	 */
	public static boolean updateService(SsfClient apiMgr, UsePresenceRequestInfo usePresenceInfo, int reqWhat, SsfListener listener) {
		// Delegates with a null timeout, so the default request policy applies.
		return updateService(apiMgr, usePresenceInfo, reqWhat, listener, null);
	}

	/**
	 * To update service on or off for user. This is Async call.
	 * 
	 * @param apiMgr
	 *            SsfClient to be used for accessing presence APIs.
	 *             After SDK is initialized successfully, getSsfClient method from Ssf can be called to get SsfClient instance.
	 *            <br/><b>
	 *            This value is required and should NOT be null.</b>
	 * @param usePresenceInfo
	 * 			  Presence Information regarding availability of the services
	 *            <br/><b>
	 *            This value is required and should NOT be null.</b>
	 * @param reqWhat
	 *            A user-defined integer that is returned to the SsfListener in the event of the operation's success or failure.
	 * @param listener
	 *            SsfListener for event callback.<br/><b>
     *            This value is required and should NOT be null.</b>
     * @param timeout
     *            An instance of {@link ConnectTimeout} for connection timeout and socket timeout
     * 			  <br/><b>This value is optional and can be null.</b>
	 * @return true. Also returns the result on @{SsfListener.OnFinished}.
	 */
	public static boolean updateService(SsfClient apiMgr, UsePresenceRequestInfo usePresenceInfo, int reqWhat, SsfListener listener, ConnectTimeout timeout) {
		checkSsfClientListnerValidity(apiMgr, listener);

		if (usePresenceInfo == null ) {
			throw new IllegalArgumentException(INPUT_NULL + "UsePresenceRequestInfo has null value: usePresenceInfo =" + usePresenceInfo);
		}

		boolean result = false;
		String baseUri = apiMgr.getApiServerUrl();
		// The on/off call targets its own path but builds the same APIID query parameter as the
		// presence update.
		Builder uriBuilder = Uri.parse(baseUri).buildUpon().appendEncodedPath(UPDATE_PRESENCE_SERVICE_ON_OFF_PATH)
				.appendQueryParameter("APIID", CommonUtils.getTdkApiId(4, apiMgr.getDeviceId()));
		String url = uriBuilder.build().toString();

		ResponseListener<SsfResult>responseListener = new ContactResponseListener<SsfResult>(listener);
		GsonRequest<SsfResult> req = new GsonRequest<SsfResult>(Method.POST, url, SsfResult.class, reqWhat, responseListener);

		req.addHeader("Access-token", apiMgr.getAccessToken())
		   .addHeader("Duid", apiMgr.getDuid())
		   .setUseGZip(true);
		req.addHeader("x-sc-appId", apiMgr.getAppId());

		if (timeout != null) {
			req.setTimeout(timeout.getTimeout(), timeout.getRetris(), timeout.getBackoffMult());
		}
		Gson gson = new Gson();
		// Serialized as UsePresenceRequestInfo, so only fields of that declared type are sent.
		req.setBody(gson.toJson(usePresenceInfo, UsePresenceRequestInfo.class));
		RequestManager.getRequestQueue().add(req);
		result = true;
		return result;
	}

	/**
	 * To update service on or off for user. This is Sync call and hence need to call from non-UI thread.
	 * 
	 * @param apiMgr
	 *            SsfClient to be used for accessing presence APIs.
	 *             After SDK is initialized successfully, getSsfClient method from Ssf can be called to get SsfClient instance.
	 *            <br/><b>
	 *            This value is required and should NOT be null.</b>
	 * @param usePresenceInfo
	 * 			  Presence Information regarding availability of the services
	 *            <br/><b>
	 *            This value is required and should NOT be null.</b>
	 * @return true if the update succeeded.
     * @throws ContactException if called from the main thread or the server reports an error
	 * @throws ExecutionException if the request failed
	 * @throws InterruptedException if interrupted while waiting for the response
	 */

	public static boolean updateService(SsfClient apiMgr, UsePresenceRequestInfo usePresenceInfo ) throws ContactException, InterruptedException, ExecutionException {
		// Delegates with a null timeout; it blocks like the three-argument version.
		return updateService(apiMgr, usePresenceInfo, null);
	}

	/**
	 * To update service on or off for user. This is Sync call and hence need to call from non-UI thread.
	 * 
	 * @param apiMgr
	 *            SsfClient to be used for accessing presence APIs.
	 *             After SDK is initialized successfully, getSsfClient method from Ssf can be called to get SsfClient instance.
	 *            <br/><b>
	 *            This value is required and should NOT be null.</b>
	 * @param usePresenceInfo
	 * 			  Presence Information regarding availability of the services
	 *            <br/><b>
	 *            This value is required and should NOT be null.</b>
     * @param timeout
     *            An instance of {@link ConnectTimeout} for connection timeout and socket timeout
     * 			  <br/><b>This value is optional and can be null.</b>
	 * @return true if the update succeeded.
     * @throws ContactException if called from the main thread or the server reports an error
	 * @throws ExecutionException if the request failed
	 * @throws InterruptedException if interrupted while waiting for the response
	 */

	public static boolean updateService(SsfClient apiMgr, UsePresenceRequestInfo usePresenceInfo,ConnectTimeout timeout) throws ContactException, InterruptedException, ExecutionException {
		boolean result = true;
		if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
			throw new ContactException(ContactServerResultCode.MAIN_THREAD_NOT_ALLOWED,MAIN_THREAD_NOT_ALLOWED);
		}

		checkSsfClientValidity(apiMgr);

		if ( usePresenceInfo == null ) {
			throw new IllegalArgumentException(INPUT_NULL + "UsePresenceRequestInfo has null value: usePresenceInfo =" + usePresenceInfo);
		}
		String baseUri = apiMgr.getApiServerUrl();
		// A null API server URL is not checked here before parsing, unlike the synchronous
		// updatePresence.
		Builder uriBuilder = Uri.parse(baseUri).buildUpon().appendEncodedPath(UPDATE_PRESENCE_SERVICE_ON_OFF_PATH)
				.appendQueryParameter("APIID", CommonUtils.getTdkApiId(4, apiMgr.getDeviceId()));

		String url = uriBuilder.build().toString();

		RequestFuture<SsfResult> futureListener = RequestFuture.newFuture();
		ResponseListener<SsfResult> responseListener = new ContactResponseListener<SsfResult>(futureListener, SsfResult.class);
		// -1 is used as the request tag because the outcome is read from the future.
		GsonRequest<SsfResult> req = new GsonRequest<SsfResult>(Method.POST, url, SsfResult.class, -1, responseListener);

		req.addHeader("Access-token", apiMgr.getAccessToken()).addHeader("Duid", apiMgr.getDuid())
		   .setUseGZip(true);
		req.addHeader("x-sc-appId", apiMgr.getAppId());
		if (timeout != null) {
			req.setTimeout(timeout.getTimeout(), timeout.getRetris(), timeout.getBackoffMult());
		}

		Gson gson = new Gson();
		req.setBody(gson.toJson(usePresenceInfo, UsePresenceRequestInfo.class));
		RequestManager.getRequestQueue().add(req);
		// Blocks the calling thread until the queued request completes; the main-thread check
		// above keeps this off the UI thread.
		SsfResult response = futureListener.get();
		if (response == null) {
			throw new ContactException(ContactServerResultCode.NETWORK_ERROR,"Internal Sdk Error");
		}

		// Only 10000 is success, matching the synchronous updatePresence. Other codes are thrown
		// with the server's result attached.
		if (response.resultCode == ContactServerResultCode.SUCCEEDED) {
			result = true;
		} else {
			throw new ContactException(response);
		}
		return result;
	}

	/**
	 * Set the current state about presence functions of a service or the current state about activation of content sync. This is Async call.
	 * 
	 * @param apiMgr
	 *            SsfClient to be used for accessing presence APIs.
	 *             After SDK is initialized successfully, getSsfClient method from Ssf can be called to get SsfClient instance.
	 *            <br/><b>
	 *            This value is required and should NOT be null.</b>
	 * @param setPresenceRequestInfo
	 * 			  Set Presence Information to the user
	 *            <br/><b>
	 *            This value is required and should NOT be null.</b>
	 * @param sid
	 *            Service Id for application
     *            <br/>Must not be negative.
	 * @param reqWhat
	 *            A user-defined integer that is returned to the SsfListener in the event of the operation's success or failure.
	 * @param listener
	 *            SsfListener for event callback.<br/><b>
     *            This value is required and should NOT be null.</b>
	 * @return true. Also returns the result on @{SsfListener.OnFinished}.
	 */

	public static boolean setPresence(SsfClient apiMgr, SetPresenceRequestInfo setPresenceRequestInfo, int sid, int reqWhat, SsfListener listener) {
		// Delegates with a null timeout; the sid rule is enforced in the full overload.
		return setPresence(apiMgr, setPresenceRequestInfo, sid, reqWhat, listener, null);
	}

	/**
	 * Set the current state about presence functions of a service or the current state about activation of content sync. This is Async call.
	 * 
	 * @param apiMgr
	 *            SsfClient to be used for accessing presence APIs.
	 *             After SDK is initialized successfully, getSsfClient method from Ssf can be called to get SsfClient instance.
	 *            <br/><b>
	 *            This value is required and should NOT be null.</b>
	 * @param setPresenceRequestInfo
	 * 			  Set Presence Information to the user
	 *            <br/><b>
	 *            This value is required and should NOT be null.</b>
	 * @param sid
	 *            Service Id for application
     *            <br/>Must not be negative.
	 * @param reqWhat
	 *            A user-defined integer that is returned to the SsfListener in the event of the operation's success or failure.
	 * @param listener
	 *            SsfListener for event callback.<br/><b>
     *            This value is required and should NOT be null.</b>
     * @param timeout
     *            An instance of {@link ConnectTimeout} for connection timeout and socket timeout
     * 			  <br/><b>This value is optional and can be null.</b>
	 * @return true. Also returns the result on @{SsfListener.OnFinished}.
	 */

	public static boolean setPresence(SsfClient apiMgr, SetPresenceRequestInfo setPresenceRequestInfo, int sid, int reqWhat, SsfListener listener, ConnectTimeout timeout) {
		checkSsfClientListnerValidity(apiMgr, listener);

		// sid is checked before the request info, so a negative sid is reported even when the info
		// is also null. Zero is accepted.
		if (sid < 0 ) {
			throw new IllegalArgumentException(INPUT_NULL + "Sid has negative value sid =" + sid);
		}
		if (setPresenceRequestInfo == null ) {
			throw new IllegalArgumentException(INPUT_NULL + "SetPresenceRequestInfo has null value: setPresenceRequestInfo =" + setPresenceRequestInfo);
		}

		boolean result = false;

		String baseUri = apiMgr.getApiServerUrl();

		// Set and get presence share this path and, unlike the update calls, send no APIID query
		// parameter. The service id travels in the "sid" header instead.
		Builder uriBuilder = Uri.parse(baseUri).buildUpon().appendEncodedPath(PRESENCE_PATH_URI);

		String url = uriBuilder.build().toString();

		ResponseListener<SsfResult> responseListener = new ContactResponseListener<SsfResult>(listener);
		// Setting presence uses PUT, while reading it (getPresence) uses POST with a JSON body on
		// the same path.
		GsonRequest<SsfResult> req = new GsonRequest<SsfResult>(Method.PUT, url, SsfResult.class, reqWhat, responseListener);

		req.addHeader("Access-token", apiMgr.getAccessToken())
           .addHeader("Duid", apiMgr.getDuid())
           .addHeader("sid", Integer.toString(sid))
           .setUseGZip(true);
		req.addHeader("x-sc-appId", apiMgr.getAppId());

		if (timeout != null) {
			req.setTimeout(timeout.getTimeout(), timeout.getRetris(), timeout.getBackoffMult());
		}
		Gson gson = new Gson();
		// Serialized as SetPresenceRequestInfo, so only fields of that declared type are sent.
		req.setBody(gson.toJson(setPresenceRequestInfo, SetPresenceRequestInfo.class));
		RequestManager.getRequestQueue().add(req);
		result = true;
		return result;
	}

	/**
	 * Get the current state about presence functions of a service or the current state about activation of content sync. This is Async call.
	 * 
	 * @param apiMgr
	 *            SsfClient to be used for accessing presence APIs.
	 *             After SDK is initialized successfully, getSsfClient method from Ssf can be called to get SsfClient instance.
	 *            <br/><b>
	 *            This value is required and should NOT be null.</b>
	 * @param getPresenceRequestInfo
     *            Request Body for Get Presence API.
	 *            <br/><b>
	 *            This value is required and should NOT be null.</b>
	 * @param reqWhat
	 *            A user-defined integer that is returned to the SsfListener in the event of the operation's success or failure.
	 * @param listener
	 *            SsfListener for event callback.<br/><b>
     *            This value is required and should NOT be null.</b>
	 * @return true. Also returns the result on @{SsfListener.OnFinished}.
	 */
	public static boolean getPresence(SsfClient apiMgr, GetPresenceRequestInfo getPresenceRequestInfo, int reqWhat, SsfListener listener) {

		// Delegates with a null timeout; the response arrives on the listener as
		// GetPresenceResponseInfo.
		return getPresence(apiMgr, getPresenceRequestInfo, reqWhat, listener, null);
	}

	/**
	 * Get the current state about presence functions of a service or the current state about activation of content sync. This is Async call.
	 * 
	 * @param apiMgr
	 *            SsfClient to be used for accessing presence APIs.
	 *             After SDK is initialized successfully, getSsfClient method from Ssf can be called to get SsfClient instance.
	 *            <br/><b>
	 *            This value is required and should NOT be null.</b>
	 * @param getPresenceRequestInfo
     *            Request Body for Get Presence API.
	 *            <br/><b>
	 *            This value is required and should NOT be null.</b>
	 * @param reqWhat
	 *            A user-defined integer that is returned to the SsfListener in the event of the operation's success or failure.
	 * @param listener
	 *            SsfListener for event callback.<br/><b>
     *            This value is required and should NOT be null.</b>
     * @param timeout
     *            An instance of {@link ConnectTimeout} for connection timeout and socket timeout
     * 			  <br/><b>This value is optional and can be null.</b>
	 * @return true. Also returns the result on @{SsfListener.OnFinished}.
	 */
	public static boolean getPresence(SsfClient apiMgr, GetPresenceRequestInfo getPresenceRequestInfo, int reqWhat, SsfListener listener, ConnectTimeout timeout) {

		checkSsfClientListnerValidity(apiMgr, listener);
		if ( getPresenceRequestInfo == null ) {
			throw new IllegalArgumentException(INPUT_NULL + "GetPresenceRequestInfo has null value: getPresenceRequestInfo =" + getPresenceRequestInfo);
		}

		boolean result = false;

		String baseUri = apiMgr.getApiServerUrl();
		Builder uriBuilder = Uri.parse(baseUri).buildUpon().appendEncodedPath(PRESENCE_PATH_URI);
		String url = uriBuilder.build().toString();

		ResponseListener<GetPresenceResponseInfo> responseListener = new ContactResponseListener<GetPresenceResponseInfo>(listener);
		// The response type here is GetPresenceResponseInfo, so the listener receives presence
		// data rather than a bare SsfResult.
		GsonRequest<GetPresenceResponseInfo> req = new GsonRequest<GetPresenceResponseInfo>(Method.POST, url, GetPresenceResponseInfo.class, reqWhat, responseListener);

		// This request, unlike the update and set calls, does not enable gzip.
		req.addHeader("Access-token", apiMgr.getAccessToken())
		   .addHeader("Duid", apiMgr.getDuid());
		req.addHeader("x-sc-appId", apiMgr.getAppId());

		if (timeout != null) {
			req.setTimeout(timeout.getTimeout(), timeout.getRetris(), timeout.getBackoffMult());
		}
		Gson gson = new Gson();

		// Serialized as GetPresenceRequestInfo. The request parameters go in the POST body, not
		// the URL.
		req.setBody(gson.toJson(getPresenceRequestInfo, GetPresenceRequestInfo.class));
		RequestManager.getRequestQueue().add(req);
		result = true;
		return result;
	}


	/**
	 * Rejects a null client and also any client whose validateInstance() returns true. Both cases
	 * throw the same IllegalArgumentException message.
	 */
	private static void checkSsfClientValidity(SsfClient ssfClient) {
		if (ssfClient == null || ssfClient.validateInstance()) {
			throw new IllegalArgumentException(
						"SsfClient instance cannot be null");
		}
	}

	/**
	 * Same client rule as checkSsfClientValidity, plus a null listener check. The async methods
	 * call this first, so invalid input throws synchronously and is never reported through the
	 * listener.
	 */
	private static void checkSsfClientListnerValidity(SsfClient ssfClient,
			SsfListener listener) {
		if (ssfClient == null || ssfClient.validateInstance()) {
			throw new IllegalArgumentException(
						"SsfClient instance cannot be null");
		}
		if(listener == null){
			throw new IllegalArgumentException(
						INPUT_NULL + " SsfListner has null value");
		}
	}

}
