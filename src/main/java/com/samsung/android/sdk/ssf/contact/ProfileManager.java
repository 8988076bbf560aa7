/*
 * Static helpers that send profile, privacy, profile-image and number-change requests through the
 * shared request queue from RequestManager, building each URL from the SsfClient's API or file
 * server base. Each call first checks its inputs and then builds a path and query, adds the
 * Access-token, Duid and x-sc-appId headers (or, for file-server calls, credentials in the query),
 * serializes any body with Gson and enqueues the request. Listener overloads return true as soon
 * as the request is queued, and the outcome arrives later through a ContactResponseListener or
 * FileResponseListener wrapping the SsfListener. Blocking overloads refuse to run on the main
 * thread, wait on a Volley RequestFuture and turn the result into a return value or an exception.
 * Every overload that lacks a ConnectTimeout delegates with null, so the request keeps its default
 * timeout.
 */
package com.samsung.android.sdk.ssf.contact;

import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.NetworkOnMainThreadException;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.toolbox.RequestFuture;
import com.google.gson.Gson;
import com.samsung.android.sdk.ssf.SsfClient;
import com.samsung.android.sdk.ssf.SsfListener;
import com.samsung.android.sdk.ssf.SsfResult;
import com.samsung.android.sdk.ssf.common.ConnectTimeout;
import com.samsung.android.sdk.ssf.common.model.FileRequest;
import com.samsung.android.sdk.ssf.common.model.GsonRequest;
import com.samsung.android.sdk.ssf.common.model.RequestManager;
import com.samsung.android.sdk.ssf.common.model.ResponseListener;
import com.samsung.android.sdk.ssf.common.util.CommonUtils;
import com.samsung.android.sdk.ssf.contact.io.ContactResponse;
import com.samsung.android.sdk.ssf.contact.io.ContactSearchResponse;
import com.samsung.android.sdk.ssf.contact.io.ContactsListResponse;
import com.samsung.android.sdk.ssf.contact.io.GetGroupProfileReqInfo;
import com.samsung.android.sdk.ssf.contact.io.GetServiceProfileRequest;
import com.samsung.android.sdk.ssf.contact.io.ImageMetaInfoList;
import com.samsung.android.sdk.ssf.contact.io.PrivacyRequestInfo;
import com.samsung.android.sdk.ssf.contact.io.PrivacyResponse;
import com.samsung.android.sdk.ssf.contact.io.ProfileCallScreen;
import com.samsung.android.sdk.ssf.contact.io.ProfileInfo;
import com.samsung.android.sdk.ssf.contact.io.ProfileNumberRequest;
import com.samsung.android.sdk.ssf.contact.io.SetProfileTypeReqInfo;
import com.samsung.android.sdk.ssf.contact.io.SetProfileTypeResInfo;
import com.samsung.android.sdk.ssf.contact.server.ContactException;
import com.samsung.android.sdk.ssf.contact.server.ContactResponseListener;
import com.samsung.android.sdk.ssf.contact.server.ContactServerResultCode;
import com.samsung.android.sdk.ssf.file.io.DeleteFileResponse;
import com.samsung.android.sdk.ssf.file.io.DownloadFileResponse;
import com.samsung.android.sdk.ssf.file.io.UploadFileResponse;
import com.samsung.android.sdk.ssf.file.server.FileResponseListener;

import java.io.InputStream;
import java.util.concurrent.ExecutionException;

/**
 * The ProfileManger class allows to manage profile information. It can read,
 * update and delete the profile information
 * 
 */

public class ProfileManager {

	/* Error Messages */
	private static final String INPUT_NULL = "Input shouldn't be null.";
	/**
	 * Message for the ContactException that most blocking methods throw when called on the main
	 * looper's thread; the upload and ORS delete methods throw NetworkOnMainThreadException
	 * instead.
	 */
	private static final String MAIN_THREAD_NOT_ALLOWED = "This is a blocking call. Should not be called from MAIN thread.";
	
	/**
	 * These paths go through appendEncodedPath, which does no encoding, so they must stay relative
	 * (no leading slash) and hold only characters that are already URL-safe.
	 */
	private static final String GET_PROFILE_PATH_SERVICE 		= "uc/v1/profile/service";
	private static final String READ_UPDATE_PRIVACY_PATH 		= "uc/v1/profile/privacy";
	private static final String UPDATE_PROFILE_PATH 			= "uc/v1/profile";
	private static final String UPDATE_PROFILE_PATH_GROUP 		= "uc/v1/profile/group";
	private static final String UPDATE_PROFILE_IMAGE_META_PATH  = "uc/v1/profile/img";
	private static final String READ_CALL_PROFILE_PATH 			= "uc/v1/profile/call";
	/**
	 * The two ORS paths are resolved against getFileServerUrl(), not getApiServerUrl(), unlike the
	 * uc/v1 paths.
	 */
	private static final String PATH_ORS_UPLOAD_FILE   			= "ors/v2/upload";
	/**
	 * The delete path is joined to the caller's imagePath by plain string concatenation, with no
	 * separator added: imagePath "/x.jpg" gives "ors/v2/rm/x.jpg", while "x.jpg" gives
	 * "ors/v2/rmx.jpg".
	 */
	private static final String PATH_ORS_DELETE_FILE   			= "ors/v2/rm";
	private static final String SEARCH_PROFILE_PATH 			= "uc/v1/search/profile";
	private static final String PATH_SET_ME_PROFILE_TYPE        = "uc/v1/profile/type";
	/**
	 * Public so callers can see the endpoint used by changeMeProfileNumber; unlike its neighbours
	 * it is not private.
	 */
	public static final  String PATH_SET_ME_PROFILE_NUMBER_V1   = "uc/v1/profile/number";
	/**
	 * Private constructor: the class holds only static methods and is never instantiated.
	 */
	private ProfileManager() {
	}

	// *********** Read User Privacy *****************//
	/**
	 * Request from Application to SsfClient for Privacy Preferences API This API
	 * will send request to SSDK for getting Privacy preferences of the user.
	 * The result is returned in the listener of Type
	 * 'PrivacyResponse'. The result is also passed in onResult(SsfResult) of
	 * the listener. SsfResult should be type casted with PrivacyResponse.
	 * 
	 */
	public static boolean readPrivacy(SsfClient apiMgr, int request_what,
			SsfListener listener) {
		// Passing a null timeout makes the full overload skip setTimeout, so the request keeps the
		// default timeout and retry policy it was built with.
		return readPrivacy(apiMgr, request_what, listener, null);
	}
    
	public static boolean readPrivacy(SsfClient apiMgr, int request_what,
			SsfListener listener, ConnectTimeout timeout) {
		// Throws IllegalArgumentException before any URL is built if the client is rejected or the
		// listener is null, so nothing is queued on bad input.
		checkSsfClientListnerValidity(apiMgr, listener);


		String baseUrl = apiMgr.getApiServerUrl();
		// The result looks like "<apiServerUrl>/uc/v1/profile/privacy"; buildUpon keeps the base's
		// scheme, host and any path it already has.
		Uri.Builder ub = Uri.parse(baseUrl).buildUpon()
				.appendEncodedPath(READ_UPDATE_PRIVACY_PATH);
		// The APIID query value comes from CommonUtils.getTdkApiId with the constant 4 and the
		// client's device id; every uc/v1 call here except search and number change adds it the
		// same way.
		ub.appendQueryParameter("APIID", CommonUtils.getTdkApiId(
				4, apiMgr.getDeviceId()));

		String url = ub.build().toString();

		// The response body is parsed into PrivacyResponse, and request_what is passed along with
		// the listener so the caller can tell this callback apart from others sharing the same
		// SsfListener.
		GsonRequest<PrivacyResponse> request = new GsonRequest<PrivacyResponse>(
				Request.Method.GET, url, PrivacyResponse.class, request_what,
				new ContactResponseListener<PrivacyResponse>(listener));
		// addHeader returns the request, which allows the chained call; the access token and Duid
		// identify the caller to the server.
		request.addHeader("Access-token", apiMgr.getAccessToken())
				.addHeader("Duid", apiMgr.getDuid());
		request.addHeader("x-sc-appId", apiMgr.getAppId());
		// Only an explicit ConnectTimeout overrides the request's timeout, retry count and backoff
		// multiplier.
		if (timeout != null) {
			request.setTimeout(timeout.getTimeout(), timeout.getRetris(),
					timeout.getBackoffMult());
		}
		// The request runs on the queue's worker threads; returning true only means the request
		// was queued, not that it succeeded.
		RequestManager.getRequestQueue().add(request);
		return true;
	}
   
	/**
	 * Method for getting user privacy
	 * 
	 * @return On success it is PrivacyResponse object otherwise exception
	 * @throws ContactException
	 * @throws InterruptedException
	 * @throws ExecutionException
	 */
    
	public static PrivacyResponse readPrivacy(SsfClient apiMgr)
			throws ContactException, InterruptedException, ExecutionException {
		// Blocking form with no timeout override; the same thread and argument checks apply in the
		// overload it calls.
		return readPrivacy(apiMgr,null);
	}
    
	/**
	 * @return On success it is PrivacyResponse object otherwise exception
	 * @throws ContactException
	 * @throws InterruptedException
	 * @throws ExecutionException
	 */
	public static PrivacyResponse readPrivacy(SsfClient apiMgr, ConnectTimeout timeout)
			throws ContactException, InterruptedException, ExecutionException {
		PrivacyResponse response = null;
		// future.get() below waits until the response is delivered, so calling this on the UI
		// thread would freeze it; the check rejects that before any work is done.
		if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
			throw new ContactException(ContactServerResultCode.MAIN_THREAD_NOT_ALLOWED,
					MAIN_THREAD_NOT_ALLOWED);
		}
		// Checked after the thread test, so a null client on the main thread reports
		// MAIN_THREAD_NOT_ALLOWED rather than IllegalArgumentException.
		checkSsfClientValidity(apiMgr);
		String baseUrl = apiMgr.getApiServerUrl();
		Uri.Builder ub = Uri.parse(baseUrl).buildUpon()
				.appendEncodedPath(READ_UPDATE_PRIVACY_PATH);

		ub.appendQueryParameter("APIID", CommonUtils.getTdkApiId(
				4, apiMgr.getDeviceId()));

		String url = ub.build().toString();
		
		// The future is handed to the listener and is completed when the response or an error
		// arrives.
		RequestFuture<PrivacyResponse> future = RequestFuture.newFuture();
		// Blocking calls pass -1 as the what value because the result goes back through the
		// future, not through a caller's listener.
		GsonRequest<PrivacyResponse> readPrivacy = new GsonRequest<PrivacyResponse>(
				Request.Method.GET, url, PrivacyResponse.class, -1,
				new ContactResponseListener<PrivacyResponse>(future,
						PrivacyResponse.class));
		readPrivacy.addHeader("Access-token", apiMgr.getAccessToken()).addHeader(
				"Duid", apiMgr.getDuid());
		readPrivacy.addHeader("x-sc-appId", apiMgr.getAppId());
		if (timeout != null) {
			readPrivacy.setTimeout(timeout.getTimeout(), timeout.getRetris(),
					timeout.getBackoffMult());
		}
		RequestManager.getRequestQueue().add(readPrivacy);
		// Blocks the calling thread until the future is completed; a Volley error comes out of
		// get() as an ExecutionException, and an interrupt while waiting as an
		// InterruptedException.
		SsfResult result = future.get();
		// Unlike the other blocking methods, any non-success result, including a well-formed
		// server reply with a failure code, is reported as NETWORK_ERROR with "Internal Sdk
		// Error", so the server's own code does not reach the caller.
		if (result != null && result.resultCode == ContactServerResultCode.SUCCEEDED) {
			// The cast matches the PrivacyResponse class given to the listener when the request
			// was built.
			response = (PrivacyResponse) result;
		} else {
			throw new ContactException(ContactServerResultCode.NETWORK_ERROR,
					"Internal Sdk Error");
		}
		return response;

	}

	// *********** Update User Privacy *****************//
	/**
	 * Request from Application to SsfClient for Update Privacy Preferences API.
	 * This API will send request to the SSDK to update the user's privacy
	 * settings.
	 * 
	 */
	public static boolean updatePrivacy(SsfClient apiMgr,
			PrivacyRequestInfo privacyInfo, int request_what,
			SsfListener listener) {
		// Listener form with the default timeout; privacyInfo is still required to be non-null.
		return updatePrivacy(apiMgr, privacyInfo, request_what, listener, null);
	}

	public static boolean updatePrivacy(SsfClient apiMgr,
			PrivacyRequestInfo privacyInfo, int request_what,
			SsfListener listener, ConnectTimeout timeout) {

		checkSsfClientListnerValidity(apiMgr, listener);

		// The null check comes after the client and listener checks, so those failures are
		// reported first.
		if (privacyInfo == null) {
			throw new IllegalArgumentException(INPUT_NULL
					+ " PrivacyRequestInfo has null value : privacyInfo="
					+ privacyInfo);
		}


		String baseUrl = apiMgr.getApiServerUrl();
		Uri.Builder ub = Uri.parse(baseUrl).buildUpon()
				.appendEncodedPath(READ_UPDATE_PRIVACY_PATH);

		ub.appendQueryParameter("APIID", CommonUtils.getTdkApiId(
				4, apiMgr.getDeviceId()));

		String url = ub.build().toString();
		// The server's answer is parsed only as a plain SsfResult, so the listener receives a
		// result code but no privacy payload.
		GsonRequest<SsfResult> request = new GsonRequest<SsfResult>(
				Request.Method.POST,
				url,
				SsfResult.class,
				request_what,
				new ContactResponseListener<SsfResult>(listener));
		// setUseGZip(true) is applied to the privacy update and profile info uploads only.
		request.addHeader("Access-token", apiMgr.getAccessToken())
				.addHeader("Duid", apiMgr.getDuid()).setUseGZip(true);
		request.addHeader("x-sc-appId", apiMgr.getAppId());
		if (timeout != null) {
			request.setTimeout(timeout.getTimeout(), timeout.getRetris(),
					timeout.getBackoffMult());
		}

		Gson gson = new Gson();
		// The body is the JSON form of privacyInfo, serialized against its declared class so Gson
		// uses PrivacyRequestInfo's fields.
		request.setBody(gson.toJson(privacyInfo, PrivacyRequestInfo.class));
		RequestManager.getRequestQueue().add(request);
		return true;
	}

	/**
	 * @throws ContactException
	 * @throws InterruptedException
	 * @throws ExecutionException
	 */
	public static boolean updatePrivacy(SsfClient apiMgr,
			PrivacyRequestInfo privacyInfo) throws ContactException,
			InterruptedException, ExecutionException {
		// Blocking form without a timeout; it returns true or throws and never returns false.
		return updatePrivacy(apiMgr, privacyInfo,null);
	}
	public static boolean updatePrivacy(SsfClient apiMgr,
			PrivacyRequestInfo privacyInfo, ConnectTimeout timeout) throws ContactException,
			InterruptedException, ExecutionException {

		// Rejects the UI thread before the blocking wait below.
		if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
			throw new ContactException(ContactServerResultCode.MAIN_THREAD_NOT_ALLOWED,
					MAIN_THREAD_NOT_ALLOWED);
		}
		checkSsfClientValidity(apiMgr);
		if (privacyInfo == null) {
			throw new IllegalArgumentException(INPUT_NULL
					+ " PrivacyRequestInfo has null value : privacyInfo="
					+ privacyInfo);
		}
		String baseUrl = apiMgr.getApiServerUrl();
		Uri.Builder ub = Uri.parse(baseUrl).buildUpon()
				.appendEncodedPath(READ_UPDATE_PRIVACY_PATH);

		ub.appendQueryParameter("APIID", CommonUtils.getTdkApiId(
				4, apiMgr.getDeviceId()));
		String url = ub.build().toString();
		// The future's type is SsfResult because the update reply carries only a result code.
		RequestFuture<SsfResult> future = RequestFuture.newFuture();
		GsonRequest<SsfResult> logsRequest = new GsonRequest<SsfResult>(
				Request.Method.POST, url, SsfResult.class, -1,
				new ContactResponseListener<SsfResult>(future,
						SsfResult.class));
		logsRequest.addHeader("Access-token", apiMgr.getAccessToken())
				.addHeader("Duid", apiMgr.getDuid()).setUseGZip(true);
		logsRequest.addHeader("x-sc-appId", apiMgr.getAppId());
		if (timeout != null) {
			logsRequest.setTimeout(timeout.getTimeout(), timeout.getRetris(),
					timeout.getBackoffMult());
		}
		Gson gson = new Gson();

		logsRequest.setBody(gson.toJson(privacyInfo, PrivacyRequestInfo.class));
		RequestManager.getRequestQueue().add(logsRequest);
		// Waits for the POST to finish; the two checks below separate "no result at all" from
		// "server said no".
		SsfResult response = future.get();
		// A null result means nothing usable came back, so a generic NETWORK_ERROR is raised.
		if (response == null) {
			throw new ContactException(ContactServerResultCode.NETWORK_ERROR,
					"Internal Sdk Error");
		} else if (response.resultCode != ContactServerResultCode.SUCCEEDED) {
			// A non-success code is wrapped as it is, so the caller's ContactException carries the
			// server's result.
			throw new ContactException(response);
		}
		return true;
	}

	// *********** Update Profile Image *****************//
	/**
	 * Sends the profile image meta information of the user to the server.
	 * Listen for the result code in OnResult(SsfResult) of the listener, to
	 * check whether this API was successful.
	 * 
	 */
	public static boolean updateProfileImageMeta(SsfClient apiMgr,
			ImageMetaInfoList imageMetaList, int request_what,
			SsfListener listener) {

		// Listener form with the default timeout; the request body is the JSON of imageMetaList.
		return updateProfileImageMeta(apiMgr, imageMetaList, request_what,
				listener, null);

	}

	public static boolean updateProfileImageMeta(SsfClient apiMgr,
			ImageMetaInfoList imageMetaList, int request_what,
			SsfListener listener, ConnectTimeout timeout) {
		checkSsfClientListnerValidity(apiMgr, listener);

		// Only null is rejected; an ImageMetaInfoList with no entries is still sent.
		if (imageMetaList == null) {
			throw new IllegalArgumentException(
					INPUT_NULL
							+ "ImageMetaInfoList has null value: imageMeta="
							+ imageMetaList);
		}

		String baseUrl = apiMgr.getApiServerUrl();
		Uri.Builder ub = Uri.parse(baseUrl).buildUpon()
				.appendEncodedPath(UPDATE_PROFILE_IMAGE_META_PATH);

		ub.appendQueryParameter("APIID", CommonUtils.getTdkApiId(
				4, apiMgr.getDeviceId()));

		String url = ub.build().toString();
		// POST to uc/v1/profile/img; the reply is read as a plain SsfResult carrying only the
		// result code.
		GsonRequest<SsfResult> request = new GsonRequest<SsfResult>(
				Request.Method.POST,
				url,
				SsfResult.class,
				request_what,
				new ContactResponseListener<SsfResult>(listener));
		request.addHeader("Access-token", apiMgr.getAccessToken())
				.addHeader("Duid", apiMgr.getDuid());
		request.addHeader("x-sc-appId", apiMgr.getAppId());
		if (timeout != null) {
			request.setTimeout(timeout.getTimeout(), timeout.getRetris(),
					timeout.getBackoffMult());
		}
		Gson gson = new Gson();
		// The whole meta list is serialized into one JSON body, so a single call updates every
		// entry it contains.
		request.setBody(gson.toJson(imageMetaList, ImageMetaInfoList.class));
		RequestManager.getRequestQueue().add(request);
		return true;
	}

	/**
	 * Sets the profile image meta information
	 * 
	 * @return On success it is true otherwise ContactException
	 * @throws ContactException
	 * @throws InterruptedException
	 * @throws ExecutionException
	 */

	public static boolean updateProfileImageMeta(SsfClient apiMgr,
			ImageMetaInfoList imageMetaList) throws ContactException,
			InterruptedException, ExecutionException {
		// Blocking form without a timeout; it returns true or throws ContactException,
		// IllegalArgumentException, InterruptedException or ExecutionException.
		return updateProfileImageMeta(apiMgr, imageMetaList,null);
	}
    
	public static boolean updateProfileImageMeta(SsfClient apiMgr,
			ImageMetaInfoList imageMetaList, ConnectTimeout timeout) throws ContactException,
			InterruptedException, ExecutionException {
		// Blocking wait below, so the main thread is refused up front.
		if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
			throw new ContactException(ContactServerResultCode.MAIN_THREAD_NOT_ALLOWED,
					MAIN_THREAD_NOT_ALLOWED);
		}
		checkSsfClientValidity(apiMgr);
		if (imageMetaList == null) {
			throw new IllegalArgumentException(INPUT_NULL
					+ "ImageMetaInfoList has null value: imageMeta="
					+ imageMetaList);
		}

		String baseUrl = apiMgr.getApiServerUrl();
		Uri.Builder ub = Uri.parse(baseUrl).buildUpon()
				.appendEncodedPath(UPDATE_PROFILE_IMAGE_META_PATH);
		ub.appendQueryParameter("APIID", CommonUtils.getTdkApiId(
				4, apiMgr.getDeviceId()));
		String url = ub.build().toString();
		
		RequestFuture<SsfResult> future = RequestFuture.newFuture();
		// Same endpoint and body as the listener form, but the result is routed into the future
		// instead of a listener.
		GsonRequest<SsfResult> request = new GsonRequest<SsfResult>(
				Request.Method.POST, url, SsfResult.class, -1,
				new ContactResponseListener<SsfResult>(future,
						SsfResult.class));
		request.addHeader("Access-token", apiMgr.getAccessToken()).addHeader(
				"Duid", apiMgr.getDuid());
		request.addHeader("x-sc-appId", apiMgr.getAppId());
		if (timeout != null) {
			request.setTimeout(timeout.getTimeout(), timeout.getRetris(),
					timeout.getBackoffMult());
		}
		Gson gson = new Gson();
		request.setBody(gson.toJson(imageMetaList, ImageMetaInfoList.class));
		RequestManager.getRequestQueue().add(request);
		// Blocks until the POST completes; a transport error surfaces as ExecutionException from
		// get().
		SsfResult response = future.get();
		if (response == null) {
			throw new ContactException(ContactServerResultCode.NETWORK_ERROR,
					"Internal Sdk Error");
		} else if (response.resultCode != ContactServerResultCode.SUCCEEDED) {
			throw new ContactException(response);
		}
		return true;
	}

	public static boolean deleteProfileImageMeta(SsfClient apiMgr,
			String imgId, int request_what, SsfListener listener) {

		// Listener form with the default timeout.
		return deleteProfileImageMeta(apiMgr, imgId, request_what, listener, null);

	}

	public static boolean deleteProfileImageMeta(SsfClient apiMgr,
			String imgId, int request_what, SsfListener listener, ConnectTimeout timeout) {
		checkSsfClientListnerValidity(apiMgr, listener);

		// TextUtils.isEmpty rejects both null and "", so an empty image id never reaches the
		// server.
		if (TextUtils.isEmpty(imgId)) {
			throw new IllegalArgumentException(INPUT_NULL
					+ " ImageId has null value: imgId = " + imgId);
		}

		String baseUrl = apiMgr.getApiServerUrl();
		// DELETE shares the uc/v1/profile/img path with the meta update; the HTTP method tells the
		// two apart.
		Uri.Builder ub = Uri.parse(baseUrl).buildUpon()
				.appendEncodedPath(UPDATE_PROFILE_IMAGE_META_PATH);
		ub.appendQueryParameter("APIID", CommonUtils.getTdkApiId(
				4, apiMgr.getDeviceId()));

		String url = ub.build().toString();
		// A DELETE carries no body here, which is why the image id is passed as a header.
		GsonRequest<SsfResult> request = new GsonRequest<SsfResult>(
				Request.Method.DELETE,
				url,
				SsfResult.class,
				request_what,
				new ContactResponseListener<SsfResult>(listener));
		// The image id goes in the "imgs" header, not in the URL path.
		request.addHeader("imgs", imgId);
		request.addHeader("Access-token", apiMgr.getAccessToken()).addHeader(
				"Duid", apiMgr.getDuid());
		request.addHeader("x-sc-appId", apiMgr.getAppId());
		if (timeout != null) {
			request.setTimeout(timeout.getTimeout(), timeout.getRetris(),
					timeout.getBackoffMult());
		}
		RequestManager.getRequestQueue().add(request);

		return true;
	}

	/**
	 * Method to remove profile image meta information
	 * 
	 * @return On success it is true otherwise ContactException
	 * @throws ContactException
	 * @throws InterruptedException
	 * @throws ExecutionException
	 */

	public static boolean deleteProfileImageMeta(SsfClient apiMgr, String imgId)
			throws ContactException, InterruptedException, ExecutionException {
		// Blocking form without a timeout; it returns true only on SUCCEEDED.
		return deleteProfileImageMeta(apiMgr, imgId,null);
	}

	public static boolean deleteProfileImageMeta(SsfClient apiMgr, String imgId, ConnectTimeout timeout)
			throws ContactException, InterruptedException, ExecutionException {
		// Main-thread guard for the blocking wait below.
		if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
			throw new ContactException(ContactServerResultCode.MAIN_THREAD_NOT_ALLOWED,
					MAIN_THREAD_NOT_ALLOWED);
		}
		checkSsfClientValidity(apiMgr);
		if (TextUtils.isEmpty(imgId)) {
			throw new IllegalArgumentException(INPUT_NULL
					+ " ImageId has null value: imgId = " + imgId);
		}
		String baseUrl = apiMgr.getApiServerUrl();
		Uri.Builder ub = Uri.parse(baseUrl).buildUpon()
				.appendEncodedPath(UPDATE_PROFILE_IMAGE_META_PATH);
		ub.appendQueryParameter("APIID", CommonUtils.getTdkApiId(
				4, apiMgr.getDeviceId()));
		String url = ub.build().toString();
		
		RequestFuture<SsfResult> future = RequestFuture.newFuture();
		// Same DELETE as the listener form, with the outcome sent into the future.
		GsonRequest<SsfResult> request = new GsonRequest<SsfResult>(
				Request.Method.DELETE, url, SsfResult.class, -1,
				new ContactResponseListener<SsfResult>(future,
						SsfResult.class));
		request.addHeader("imgs", imgId);
		request.addHeader("Access-token", apiMgr.getAccessToken()).addHeader(
				"Duid", apiMgr.getDuid());
		request.addHeader("x-sc-appId", apiMgr.getAppId());
		if (timeout != null) {
			request.setTimeout(timeout.getTimeout(), timeout.getRetris(),
					timeout.getBackoffMult());
		}
		RequestManager.getRequestQueue().add(request);
		// Blocks for the DELETE outcome; null and non-success results are turned into
		// ContactException below.
		SsfResult response = future.get();
		if (response == null) {
			throw new ContactException(ContactServerResultCode.NETWORK_ERROR,
					"Internal Sdk Error");
		} else if (response.resultCode != ContactServerResultCode.SUCCEEDED) {
			throw new ContactException(response);
		}
		return true;
	}

	// ***********get Profile for call *****************//
	/**
	 * This API will send request to SSDK for getting profile details
	 * to display in call screen. The phone no to get the profile
	 * details is expected as an input. The result to this operation
	 * is returned through the listener type ProfileCallScreen in
	 * callback onComplete. The result is also passed as SsfResult
	 */
	public static boolean getProfileForCall(SsfClient apiMgr, String countryCode,
			String phoneNo, int request_what, SsfListener listener) {
		// Listener form with the default timeout.
		return getProfileForCall(apiMgr, countryCode, phoneNo, request_what, listener, null);
	}

	public static boolean getProfileForCall(SsfClient apiMgr, String countryCode,
			String phoneNo, int request_what, SsfListener listener, ConnectTimeout timeout) {

		checkSsfClientListnerValidity(apiMgr, listener);
		// Only phoneNo is checked; countryCode is passed to the "cc" header without any check.
		if (TextUtils.isEmpty(phoneNo)) {
			throw new IllegalArgumentException(INPUT_NULL
					+ "PhoneNo has null value: phone=" + phoneNo);
		}

		String baseUrl = apiMgr.getApiServerUrl();
		Uri.Builder ub = Uri.parse(baseUrl).buildUpon()
				.appendEncodedPath(READ_CALL_PROFILE_PATH);
		ub.appendQueryParameter("APIID", CommonUtils.getTdkApiId(
				4, apiMgr.getDeviceId()));

		String url = ub.build().toString();

		// The reply is parsed into ProfileCallScreen, the type the listener receives on success.
		GsonRequest<ProfileCallScreen> request = new GsonRequest<ProfileCallScreen>(
				Request.Method.GET,
				url,
				ProfileCallScreen.class,
				request_what,
				new ContactResponseListener<ProfileCallScreen>(listener));

		request.addHeader("Access-token", apiMgr.getAccessToken());
		request.addHeader("Duid", apiMgr.getDuid());

		// The country code and phone number go out as the "cc" and "pn" headers.
		request.addHeader("cc", countryCode);

		request.addHeader("pn", phoneNo);

		request.addHeader("x-sc-appId", apiMgr.getAppId());
		if (timeout != null) {
			request.setTimeout(timeout.getTimeout(), timeout.getRetris(),
					timeout.getBackoffMult());
		}
		RequestManager.getRequestQueue().add(request);
		return true;
	}

	public static ProfileCallScreen getProfileForCall(SsfClient apiMgr, String countryCode,
			String phoneNo) throws ContactException, InterruptedException, ExecutionException {
		// Blocking form without a timeout.
		return getProfileForCall(apiMgr, countryCode, phoneNo, null);
	}

	public static ProfileCallScreen getProfileForCall(SsfClient apiMgr, String countryCode,
			String phoneNo, ConnectTimeout timeout) throws ContactException, InterruptedException, ExecutionException {
		ProfileCallScreen response;
		// Main-thread guard; the lookup blocks in future.get() below.
		if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
			throw new ContactException(ContactServerResultCode.MAIN_THREAD_NOT_ALLOWED,
					MAIN_THREAD_NOT_ALLOWED);
		}
		checkSsfClientValidity(apiMgr);

		if (TextUtils.isEmpty(phoneNo)) {
			throw new IllegalArgumentException(INPUT_NULL
					+ "PhoneNo has null value: phone=" + phoneNo);
		}

		String baseUrl = apiMgr.getApiServerUrl();
		Uri.Builder ub = Uri.parse(baseUrl).buildUpon()
				.appendEncodedPath(READ_CALL_PROFILE_PATH);
		ub.appendQueryParameter("APIID", CommonUtils.getTdkApiId(
				4, apiMgr.getDeviceId()));
		String url = ub.build().toString();
		
		// Future typed for ProfileCallScreen so the cast after the checks matches what the
		// listener produced.
		RequestFuture<ProfileCallScreen> future = RequestFuture.newFuture();
		GsonRequest<ProfileCallScreen> request = new GsonRequest<ProfileCallScreen>(
				Request.Method.GET,
				url,
				ProfileCallScreen.class,
				-1,
				new ContactResponseListener<ProfileCallScreen>(future,
						ProfileCallScreen.class));
		request.addHeader("Access-token", apiMgr.getAccessToken());
		request.addHeader("Duid", apiMgr.getDuid());

		request.addHeader("cc", countryCode);

		request.addHeader("pn", phoneNo);
		request.addHeader("x-sc-appId", apiMgr.getAppId());
		if (timeout != null) {
			request.setTimeout(timeout.getTimeout(), timeout.getRetris(),
					timeout.getBackoffMult());
		}
		RequestManager.getRequestQueue().add(request);
		// Waits for the lookup; a null result and a non-success code are reported differently
		// below.
		SsfResult result = future.get();
		if (result == null) {
			throw new ContactException(ContactServerResultCode.NETWORK_ERROR,
					"Internal Sdk Error");
		} else if (result.resultCode != ContactServerResultCode.SUCCEEDED) {
			throw new ContactException(result);
		}
		// Reached only when the result is non-null and SUCCEEDED, so the cast applies to a parsed
		// profile.
		response = (ProfileCallScreen) result;
		return response;

	}

	// *********** Update Profile *****************//
	/**
	 * Request from Application to SsfClient for Update Profile API. This API
	 * will send request to SSDK for Updating Profile of the user.
	 * The result is returned in the listener
	 * of Type 'SsfResult'. The result is also passed in onComplete(SsfResult)
	 * of the listener.
	 * 
	 */
	public static boolean updateProfileInfo(SsfClient apiMgr, ProfileInfo profile,
			int request_what, SsfListener listener) {
		// Listener form with the default timeout.
		return updateProfileInfo(apiMgr, profile, request_what, listener, null);
	}

	public static boolean updateProfileInfo(SsfClient apiMgr, ProfileInfo profile,
			int request_what, SsfListener listener, ConnectTimeout timeout) {
		checkSsfClientListnerValidity(apiMgr, listener);

		// A null profile is rejected before any request is built; its fields are not checked.
		if (profile == null) {
			throw new IllegalArgumentException(INPUT_NULL
					+ "ProfileInfo has null value: profile=" + profile);
		}

		String baseUrl = apiMgr.getApiServerUrl();
		// POST on uc/v1/profile updates the profile; getProfile uses the same path with GET.
		Uri.Builder ub = Uri.parse(baseUrl).buildUpon()
				.appendEncodedPath(UPDATE_PROFILE_PATH);
		ub.appendQueryParameter("APIID", CommonUtils.getTdkApiId(
				4, apiMgr.getDeviceId()));
		String url = ub.build().toString();
		GsonRequest<SsfResult> request = new GsonRequest<SsfResult>(
				Request.Method.POST,
				url,
				SsfResult.class,
				request_what,
				new ContactResponseListener<SsfResult>(listener));
		// All three identity headers are chained and gzip is turned on for the JSON body.
		request.addHeader("Access-token", apiMgr.getAccessToken())
				.addHeader("Duid", apiMgr.getDuid())
				.addHeader("x-sc-appId", apiMgr.getAppId()).setUseGZip(true);
		if (timeout != null) {
			request.setTimeout(timeout.getTimeout(), timeout.getRetris(),
					timeout.getBackoffMult());
		}

		Gson gson = new Gson();
		// Serialized against ProfileInfo.class so Gson uses the declared type's fields.
		request.setBody(gson.toJson(profile, ProfileInfo.class));

		RequestManager.getRequestQueue().add(request);
		return true;
	}

	/**
	 * Method to update profile info
	 * 
	 * @return On successful it is true or otherwise ContactException
	 * @throws ContactException
	 * @throws InterruptedException
	 * @throws ExecutionException
	 */

	public static boolean updateProfileInfo(SsfClient apiMgr, ProfileInfo profile)
			throws ContactException, InterruptedException, ExecutionException {
		// Blocking form without a timeout.
		return updateProfileInfo(apiMgr, profile,null);
	}

	public static boolean updateProfileInfo(SsfClient apiMgr, ProfileInfo profile, ConnectTimeout timeout)
			throws ContactException, InterruptedException, ExecutionException {
		// Main-thread guard before the blocking call.
		if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
			throw new ContactException(ContactServerResultCode.MAIN_THREAD_NOT_ALLOWED,
					MAIN_THREAD_NOT_ALLOWED);
		}
		checkSsfClientValidity(apiMgr);
		if (profile == null) {
			throw new IllegalArgumentException(INPUT_NULL
					+ "ProfileInfo has null value: profile=" + profile);
		}

		String baseUrl = apiMgr.getApiServerUrl();
		Uri.Builder ub = Uri.parse(baseUrl).buildUpon()
				.appendEncodedPath(UPDATE_PROFILE_PATH);

		ub.appendQueryParameter("APIID", CommonUtils.getTdkApiId(
				4, apiMgr.getDeviceId()));
		String url = ub.build().toString();
		RequestFuture<SsfResult> future = RequestFuture.newFuture();
		// Same POST as the listener form, with the reply parsed as a plain SsfResult into the
		// future.
		GsonRequest<SsfResult> request = new GsonRequest<SsfResult>(
				Request.Method.POST, url, SsfResult.class, -1,
				new ContactResponseListener<SsfResult>(future,
						SsfResult.class));
		request.addHeader("Access-token", apiMgr.getAccessToken()).addHeader(
				"Duid", apiMgr.getDuid()).addHeader("x-sc-appId", apiMgr.getAppId())
				.setUseGZip(true);
		if (timeout != null) {
			request.setTimeout(timeout.getTimeout(), timeout.getRetris(),
					timeout.getBackoffMult());
		}
		Gson gson = new Gson();
		request.setBody(gson.toJson(profile, ProfileInfo.class));

		RequestManager.getRequestQueue().add(request);
		// Blocks until the update finishes; only SUCCEEDED leads to the true return.
		SsfResult response = future.get();
		if (response == null) {
			throw new ContactException(ContactServerResultCode.NETWORK_ERROR,
					"Internal Sdk Error");
		} else if (response.resultCode != ContactServerResultCode.SUCCEEDED) {
			throw new ContactException(response);
		}
		return true;
	}

	// ********** Upload Profile Image **********//
	/**
	 * @throws InterruptedException
	 * @throws ExecutionException
	 * @throws IllegalArgumentException
	 * @throws NetworkOnMainThreadException
	 *             if executed from main thread.
	 */
	public static UploadFileResponse uploadProfileImage(SsfClient ssfClient,
			Object requestTag, String orsCID, InputStream inStream,
			int fileLength, boolean publish, ConnectTimeout timeout) throws IllegalArgumentException, InterruptedException,
			ExecutionException, NetworkOnMainThreadException {

		// Throws the platform's NetworkOnMainThreadException rather than a ContactException, so
		// callers of this method catch a different type for the same condition.
		if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
			throw new NetworkOnMainThreadException();
		}

		checkSsfClientValidity(ssfClient);

		// Rejects a null or empty CID before any URL is built.
		if (TextUtils.isEmpty(orsCID)) {
			throw new IllegalArgumentException("CID cannot be null or empty");
		}

		if (inStream == null) {
			throw new IllegalArgumentException("Input stream cannot be null");
		}

		// A length of zero or less is rejected; the value is handed to setLength with the stream
		// and is not compared with the stream's real size.
		if (fileLength <= 0) {
			throw new IllegalArgumentException("fileLength cannot be <= 0");
		}

		RequestFuture<UploadFileResponse> future = RequestFuture.newFuture();
		// Uploads go to the file server, not the API server.
		Uri.Builder ub = Uri.parse(ssfClient.getFileServerUrl()).buildUpon();
		// The path segment after ors/v2/upload is System.nanoTime() in decimal, e.g. 987654321
		// gives ".../ors/v2/upload/987654321", which gives each call its own path; the access
		// token, CID, Duid, device id and publish flag ("true" or "false") travel as query
		// parameters.
		ub.appendEncodedPath(PATH_ORS_UPLOAD_FILE)
				.appendEncodedPath(Long.toString(System.nanoTime()))
				.appendQueryParameter("access_token",
						ssfClient.getAccessToken())
				.appendQueryParameter("cid",
						orsCID)
				.appendQueryParameter("uid",
						ssfClient.getDuid())
				.appendQueryParameter("did",
						ssfClient.getDeviceId())
				.appendQueryParameter("publish",
						Boolean.toString(publish));
		String uri = ub.build().toString();

		// A FileResponseListener, not a ContactResponseListener, completes this future, and the
		// reply is parsed into UploadFileResponse.
		GsonRequest<UploadFileResponse> uploadRequest = new GsonRequest<UploadFileResponse>(
				Request.Method.POST, uri, UploadFileResponse.class,
				-1, new FileResponseListener<UploadFileResponse>(
						future, UploadFileResponse.class));
		// The User-Agent header is taken from the client.
		uploadRequest.addHeader("User-Agent",
				ssfClient.getUserAgent());
		// The x-sc-appId header gets a fixed literal here instead of ssfClient.getAppId().
		uploadRequest.addHeader("x-sc-appId", "APP_ID_PLACEHOLDER");
		uploadRequest.addHeader("Content-Type", "image/*");
		uploadRequest.setBodyContentType("application/octet-stream");
		// The request reads the image from the caller's stream; setLength tells it how many bytes
		// to send.
		uploadRequest.setInputStream(inStream);
		uploadRequest.setLength(fileLength);
		// The tag lets the caller cancel this request through the queue, for example with
		// RequestQueue.cancelAll(tag).
		uploadRequest.setTag(requestTag);

		// Without a caller timeout, a ConnectTimeout built from 5000, 1, 1 is used, so the upload
		// always gets an explicit retry policy.
		if (timeout == null) {
			timeout = new ConnectTimeout(5000, 1, 1);
		}
		uploadRequest.setTimeout(timeout.getTimeout(), timeout.getRetris(),
				timeout.getBackoffMult());

		RequestManager.getRequestQueue().add(uploadRequest);

		try {
			// Blocks until the upload reply is parsed and returns it as it is; its result code is
			// not checked here.
			return future.get();
		} catch (InterruptedException e) {

			// Both catch blocks only print the stack trace and rethrow the same exception, so
			// callers see the original type.
			e.printStackTrace();
			throw e;
		} catch (ExecutionException e) {

			e.printStackTrace();
			throw e;
		}
	}

	// ********** Download Profile Image **********//

	/**
	 * Queues a low priority download of the profile image; the result is
	 * delivered to the given listener.
	 * 
	 * @throws IllegalArgumentException
	 *             if the client, listener or url is invalid.
	 */
	public static void downloadProfileImage(SsfClient ssfClient, int request_what,
			int progress_what, Object requestTag, SsfListener callback,
			final Bundle userData, String url, ConnectTimeout timeout) throws IllegalArgumentException {

		// Only the client, listener and URL are checked; the URL is used as given, with no base
		// URL or query added.
		checkSsfClientListnerValidity(ssfClient, callback);

		if (TextUtils.isEmpty(url)) {
			throw new IllegalArgumentException("url cannot be null or empty");
		}

		// The caller's SsfListener is wrapped in a FileResponseListener, which receives the
		// downloaded bytes and any progress updates.
		FileResponseListener<?> listener = new FileResponseListener<SsfResult>(callback);
		// The anonymous subclass pins the Volley priority to LOW, so the queue hands out queued
		// requests of higher priority before this download.
		final FileRequest<byte[]> request = new FileRequest<byte[]>(
				Request.Method.GET, url, request_what, listener, userData) {
			@Override
			public Priority getPriority() {
				return Priority.LOW;
			}
		};

		// Only the app id header is sent; no access token or Duid header is added to the download.
		request.addHeader("x-sc-appId", ssfClient.getAppId());
		// nanoTime % 100 lies between -99 and 99, so the int priority is its negation, e.g.
		// nanoTime 1234567 gives 67 and a priority of -67.
		request.setPriorityInt(0 - (int) (System.nanoTime() % 100));
		// Falls back to a ConnectTimeout built from 5000, 1, 1 when none is given.
		if (timeout == null){
			timeout = new ConnectTimeout(5000, 1,
					1);
		}
		request.setTimeout(timeout.getTimeout(), timeout.getRetris(),
				timeout.getBackoffMult());
		// progress_what is stored on the request and sent with its progress callbacks, apart from
		// request_what used for the final result.
		request.setProgressWhat(progress_what);
		request.setTag(requestTag);
		// Returns nothing; the download's outcome reaches only the callback.
		RequestManager.getRequestQueue().add(request);
	}

	public static DownloadFileResponse downloadProfileImageBlocking(SsfClient ssfClient,
			Object requestTag, String url, ConnectTimeout timeout) throws IllegalArgumentException, ContactException,
			InterruptedException, ExecutionException, NetworkOnMainThreadException {

		// Unlike uploadProfileImage, this blocking method reports the main thread as a
		// ContactException.
		if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
			throw new ContactException(ContactServerResultCode.MAIN_THREAD_NOT_ALLOWED,
					MAIN_THREAD_NOT_ALLOWED);
		}
		checkSsfClientValidity(ssfClient);

		if (TextUtils.isEmpty(url)) {
			throw new IllegalArgumentException("url cannot be null or empty");
		}

		RequestFuture<DownloadFileResponse> future = RequestFuture.newFuture();
		// Same LOW-priority GET as downloadProfileImage, but the reply is parsed into
		// DownloadFileResponse and sent into the future.
		final FileRequest<DownloadFileResponse> request = new FileRequest<DownloadFileResponse>(
				Request.Method.GET, url, -1,
				new FileResponseListener<DownloadFileResponse>(future,
						DownloadFileResponse.class)) {
			@Override
			public Priority getPriority() {
				return Priority.LOW;
			}
		};

		request.addHeader("x-sc-appId", "APP_ID_PLACEHOLDER");
		// Same clock-derived int priority as the listener download.
		request.setPriorityInt(0 - (int) (System.nanoTime() % 100));
		if (timeout == null){
			timeout = new ConnectTimeout(5000, 1,
					1);
		}
		request.setTimeout(timeout.getTimeout(), timeout.getRetris(),
				timeout.getBackoffMult());
		request.setTag(requestTag);
		RequestManager.getRequestQueue().add(request);
		try {
			// Returns the parsed response without checking its result code; errors surface only as
			// exceptions from get().
			return future.get();
		} catch (InterruptedException e) {

			// Logged and rethrown without change so the interrupt or execution failure reaches the
			// caller as it is.
			e.printStackTrace();
			throw e;
		} catch (ExecutionException e) {

			e.printStackTrace();
			throw e;
		}
	}
	
	public static boolean setMeProfileType(SsfClient apiMgr,
			SetProfileTypeReqInfo setProfileTypeReqInfo, int request_what,
			SsfListener listener) {
		// Listener form with the default timeout.
		return setMeProfileType(apiMgr, setProfileTypeReqInfo, request_what, listener, null);
	}
	public static boolean setMeProfileType(SsfClient apiMgr,
			SetProfileTypeReqInfo setProfileTypeReqInfo, int request_what,
			SsfListener listener,ConnectTimeout timeout) {
		checkSsfClientListnerValidity(apiMgr, listener);
		// A null request object is rejected; its contents are not checked.
		if (setProfileTypeReqInfo == null){
			throw new IllegalArgumentException(INPUT_NULL + "SetProfileTypeReqInfo has null value: setProfileTypeReqInfo="+ setProfileTypeReqInfo);
		}
		
		String baseUrl = apiMgr.getApiServerUrl();
		Uri.Builder ub = Uri.parse(baseUrl).buildUpon().appendEncodedPath(PATH_SET_ME_PROFILE_TYPE);
		ub.appendQueryParameter("APIID",CommonUtils.getTdkApiId(4, apiMgr.getDeviceId()));
		String url = ub.build().toString();
		// POST to uc/v1/profile/type; unlike the other updates, the reply is parsed into
		// SetProfileTypeResInfo for the listener.
		GsonRequest<SetProfileTypeResInfo> request = new GsonRequest<SetProfileTypeResInfo>(
				Request.Method.POST, url, SetProfileTypeResInfo.class,
				request_what, new ContactResponseListener<SetProfileTypeResInfo>(listener));
		request.addHeader("Access-token", apiMgr.getAccessToken()).addHeader("Duid", apiMgr.getDuid());
		request.addHeader("x-sc-appId", apiMgr.getAppId());
		if (timeout != null) {
			request.setTimeout(timeout.getTimeout(), timeout.getRetris(),
					timeout.getBackoffMult());
		}
		Gson gson = new Gson();
		// The profile type request becomes the JSON body, serialized against its declared class.
		request.setBody(gson.toJson(setProfileTypeReqInfo, SetProfileTypeReqInfo.class));
		RequestManager.getRequestQueue().add(request);
		return true;
	}
	
	// *********** get Profile *****************//
	/**
	 * Request from Application to SsfClient for get Profile API This API will
	 * send request to the SSDK to get the details of the required user.
	 * The result is returned in the listener of Type
	 * 'ContactResponse'. The result is also passed in onComplete(SsfResult) of
	 * the listener. SsfResult get type casted with single respect to this API.
	 */
	public static boolean getProfile(SsfClient apiMgr, String mSisdn,
			int request_what, SsfListener listener) {
		// Listener form with the default timeout.
		return getProfile(apiMgr, mSisdn, request_what, listener, null);
	}
	
	public static boolean getProfile(SsfClient apiMgr, String mSisdn,
			int request_what, SsfListener listener,ConnectTimeout timeout) {
		checkSsfClientListnerValidity(apiMgr, listener);

		// Rejects null or empty numbers before anything is queued.
		if (TextUtils.isEmpty(mSisdn)) {
			throw new IllegalArgumentException(INPUT_NULL
					+ "Msisdn has null value: msisdn=" + mSisdn);
		}

		String baseUrl = apiMgr.getApiServerUrl();
		// GET on the same uc/v1/profile path that updateProfileInfo POSTs to; the HTTP method
		// chooses read or update.
		Uri.Builder ub = Uri.parse(baseUrl).buildUpon()
				.appendEncodedPath(UPDATE_PROFILE_PATH);
		ub.appendQueryParameter("APIID", CommonUtils.getTdkApiId(
				4, apiMgr.getDeviceId()));

		String url = ub.build().toString();
		GsonRequest<ContactResponse> request = new GsonRequest<ContactResponse>(
				Request.Method.GET,
				url,
				ContactResponse.class,
				request_what,
				new ContactResponseListener<ContactResponse>(
						listener));
		// The number to look up goes in the "msisdn" header alongside the identity headers.
		request.addHeader("Access-token", apiMgr.getAccessToken())
				.addHeader("Duid", apiMgr.getDuid()).addHeader("msisdn", mSisdn);
		request.addHeader("x-sc-appId", apiMgr.getAppId());
		if (timeout != null) {
			request.setTimeout(timeout.getTimeout(), timeout.getRetris(),
					timeout.getBackoffMult());
		}
		RequestManager.getRequestQueue().add(request);
		return true;
	}

	// *********** get profile for Group*****************//
	/**
	 * Request from Application to SsfClient for get Profile for group API. This
	 * API will send request to the SSDK for getting the details of all the
	 * users' profile.
	 * The result is returned in the listener of Type 'ContactsListResponse'.
	 * The result is also passed in onComplete(SsfResult) of the listener. Type
	 * cast SsfResult with ContactsListResponse
	 * 
	 */
	public static boolean getProfileForGroup(SsfClient apiMgr,
			GetGroupProfileReqInfo getGroupProfileReqInfo, int request_what,
			SsfListener listener) {
		// Listener form with the default timeout.
		return getProfileForGroup(apiMgr, getGroupProfileReqInfo, request_what, listener, null);
	}
	public static boolean getProfileForGroup(SsfClient apiMgr,
			GetGroupProfileReqInfo getGroupProfileReqInfo, int request_what,
			SsfListener listener,ConnectTimeout timeout) {
		checkSsfClientListnerValidity(apiMgr, listener);

		// Only null is rejected; the request's contents go to the server as they are.
		if (getGroupProfileReqInfo == null) {
			throw new IllegalArgumentException(INPUT_NULL+ "GetGroupProfileReqInfo has null value");
		}

		String baseUrl = apiMgr.getApiServerUrl();
		Uri.Builder ub = Uri.parse(baseUrl).buildUpon()	.appendEncodedPath(UPDATE_PROFILE_PATH_GROUP);
		ub.appendQueryParameter("APIID", CommonUtils.getTdkApiId(4,apiMgr.getDeviceId()));
		String url = ub.build().toString();

		// A POST is used even though this reads profiles, because the group request is sent as a
		// JSON body; the reply is parsed into ContactsListResponse.
		GsonRequest<ContactsListResponse> request = new GsonRequest<ContactsListResponse>(	Request.Method.POST, url, ContactsListResponse.class, request_what,	new ContactResponseListener<ContactsListResponse>(listener));
		request.addHeader("Access-token", apiMgr.getAccessToken()).addHeader("Duid", apiMgr.getDuid());
		request.addHeader("x-sc-appId", apiMgr.getAppId());
		Gson gson = new Gson();
		// The group request object becomes the JSON body.
		request.setBody(gson.toJson(getGroupProfileReqInfo,GetGroupProfileReqInfo.class));
		RequestManager.getRequestQueue().add(request);
		return true;
	}

	public static boolean getProfileForService(SsfClient apiMgr,
			GetServiceProfileRequest getServiceProfileRequest, int request_what,
			SsfListener listener) {
		// Listener form with the default timeout.
		return getProfileForService(apiMgr, getServiceProfileRequest, request_what, listener, null);
	}
	public static boolean getProfileForService(SsfClient apiMgr,
			GetServiceProfileRequest getServiceProfileRequest, int request_what,
			SsfListener listener,ConnectTimeout timeout) {
		checkSsfClientListnerValidity(apiMgr, listener);

		if (getServiceProfileRequest == null) {
			throw new IllegalArgumentException(INPUT_NULL+ "GetServiceProfileRequest has null value");
		}

		String baseUrl = apiMgr.getApiServerUrl();
		// Same flow as the group lookup, but on uc/v1/profile/service with a
		// GetServiceProfileRequest body; the reply is again a ContactsListResponse.
		Uri.Builder ub = Uri.parse(baseUrl).buildUpon()	.appendEncodedPath(GET_PROFILE_PATH_SERVICE);
		ub.appendQueryParameter("APIID", CommonUtils.getTdkApiId(4,apiMgr.getDeviceId()));
		String url = ub.build().toString();

		GsonRequest<ContactsListResponse> request = new GsonRequest<ContactsListResponse>(	Request.Method.POST, url, ContactsListResponse.class, request_what,	new ContactResponseListener<ContactsListResponse>(listener));
		request.addHeader("Access-token", apiMgr.getAccessToken()).addHeader("Duid", apiMgr.getDuid());
		request.addHeader("x-sc-appId", apiMgr.getAppId());
		Gson gson = new Gson();
		request.setBody(gson.toJson(getServiceProfileRequest,GetServiceProfileRequest.class));
		RequestManager.getRequestQueue().add(request);
		return true;
	}

	public static boolean searchProfile(SsfClient apiMgr, String keyword,
			String contactToken, int request_what, SsfListener listener) {
		// Listener form with the default timeout.
		return searchProfile(apiMgr, keyword, contactToken, request_what, listener, null);
	}
	public static boolean searchProfile(SsfClient apiMgr, String keyword,
			String contactToken, int request_what, SsfListener listener, ConnectTimeout timeout) {
		checkSsfClientListnerValidity(apiMgr, listener);

		// Both the keyword and the contact token must be non-empty; TextUtils.isEmpty treats null
		// and "" alike.
		if (TextUtils.isEmpty(keyword)) {
			throw new IllegalArgumentException(
					INPUT_NULL
							+ " keyword parameter should not have null or empty value keyword = "
							+ keyword);
		}

		if (TextUtils.isEmpty(contactToken)) {
			throw new IllegalArgumentException(
					INPUT_NULL
							+ " Contact Token parameter should not have null or empty value contactToken = "
							+ contactToken);
		}

		String baseUrl = apiMgr.getApiServerUrl();
		// appendQueryParameter encodes the keyword, e.g. "a b" becomes "keyword=a%20b"; this URL
		// carries no APIID parameter.
		Uri.Builder ub = Uri.parse(baseUrl).buildUpon()
				.appendEncodedPath(SEARCH_PROFILE_PATH)
				.appendQueryParameter("keyword", keyword);

		String url = ub.build().toString();

		// The reply is parsed into ContactSearchResponse and handed to the listener.
		GsonRequest<ContactSearchResponse> request = new GsonRequest<ContactSearchResponse>(
				Request.Method.GET,
				url,
				ContactSearchResponse.class,
				request_what,
				new ContactResponseListener<ContactSearchResponse>(
						listener));
		request.addHeader("Access-token", apiMgr.getAccessToken());
		request.addHeader("Duid", apiMgr.getDuid());
		request.addHeader("x-sc-appId", apiMgr.getAppId());
		// The contact token goes in its own "contact-token" header next to the usual identity
		// headers.
		request.addHeader("contact-token", contactToken);

        if (timeout != null){
            request.setTimeout(timeout.getTimeout(), timeout.getRetris(), timeout.getBackoffMult());
        }
		RequestManager.getRequestQueue().add(request);
		return true;
	}
	/**
	 * Blocking search of profiles matching the keyword.
	 * 
	 * @return the search result on success
	 * @throws ContactException
	 * @throws InterruptedException
	 * @throws ExecutionException
	 */
	public static ContactSearchResponse searchProfile(SsfClient apiMgr,
			String keyword, String contactToken) throws ContactException,
			InterruptedException, ExecutionException{
        // Blocking form without a timeout.
        return searchProfile(apiMgr,keyword,contactToken,null);
    }
	public static ContactSearchResponse searchProfile(SsfClient apiMgr, String keyword,
						String contactToken,ConnectTimeout timeout) throws ContactException, InterruptedException, ExecutionException {
		 ContactSearchResponse response;
		// Main-thread guard for the blocking search.
		if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
			throw new ContactException(ContactServerResultCode.MAIN_THREAD_NOT_ALLOWED,MAIN_THREAD_NOT_ALLOWED);
		}
		checkSsfClientValidity(apiMgr);

		if (TextUtils.isEmpty(keyword)) {
			throw new IllegalArgumentException(INPUT_NULL+ " keyword parameter should not have null or empty value keyword = "+ keyword);
		}

		if (TextUtils.isEmpty(contactToken)) {
			throw new IllegalArgumentException(INPUT_NULL+ " Contact Token parameter should not have null or empty value contactToken = "+ contactToken);
		}

		String baseUrl = apiMgr.getApiServerUrl();
		Uri.Builder ub = Uri.parse(baseUrl).buildUpon().appendEncodedPath(SEARCH_PROFILE_PATH).appendQueryParameter("keyword", keyword);

		String url = ub.build().toString();

		// The future is typed for ContactSearchResponse so the cast below matches the parsed
		// reply.
		RequestFuture<ContactSearchResponse> future = RequestFuture.newFuture();

		GsonRequest<ContactSearchResponse> request = new GsonRequest<ContactSearchResponse>(Request.Method.GET,
				url,ContactSearchResponse.class, -1,
				new ContactResponseListener<ContactSearchResponse>(future,ContactSearchResponse.class));
		request.addHeader("Access-token", apiMgr.getAccessToken());
		request.addHeader("Duid", apiMgr.getDuid());
		request.addHeader("x-sc-appId", apiMgr.getAppId());
		request.addHeader("contact-token", contactToken);

        if (timeout != null){
            request.setTimeout(timeout.getTimeout(), timeout.getRetris(), timeout.getBackoffMult());
        }
		RequestManager.getRequestQueue().add(request);
		// Blocks until the search answers; null becomes NETWORK_ERROR and a failure code becomes a
		// ContactException carrying that result.
		SsfResult result = future.get();
		if (result == null) {
			throw new ContactException(ContactServerResultCode.NETWORK_ERROR,"Internal Sdk Error");
		} else if (result.resultCode != ContactServerResultCode.SUCCEEDED) {
			throw new ContactException(result);
		}
		// Reached only on SUCCEEDED, so the result is a parsed search response.
		response = (ContactSearchResponse) result;
		return response;
	}
	public static DeleteFileResponse deleteProfileImageToORSBlocking(SsfClient ssfClient,
			Object requestTag, String orsCID, Uri uri, String imagePath, ConnectTimeout timeout)
			throws IllegalArgumentException, InterruptedException, ExecutionException, NetworkOnMainThreadException{
		// Reports the main thread as NetworkOnMainThreadException, like uploadProfileImage.
		if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
			throw new NetworkOnMainThreadException();
		}

		checkSsfClientValidity(ssfClient);

		if (TextUtils.isEmpty(orsCID)) {
			throw new IllegalArgumentException("CID cannot be null or empty");
		}

		// imagePath must be non-empty because it forms the tail of the delete path; it is
		// concatenated as given and not encoded.
		if (TextUtils.isEmpty(imagePath)) {
			throw new IllegalArgumentException("imagePath cannot be null or empty");
		}

		// Like the upload, the file-server delete passes identity and CID as query parameters, not
		// headers.
		Uri.Builder builder = Uri.parse(ssfClient.getFileServerUrl())
				.buildUpon().appendEncodedPath(PATH_ORS_DELETE_FILE + imagePath)
				.appendQueryParameter("uid",ssfClient.getDuid())
				.appendQueryParameter("access_token",ssfClient.getAccessToken())
				.appendQueryParameter("cid", orsCID)
				.appendQueryParameter("did",ssfClient.getDeviceId());
		String deleteUrl = builder.build().toString();
		RequestFuture<DeleteFileResponse> future = RequestFuture.newFuture();

		// A DELETE whose reply is parsed into DeleteFileResponse by a FileResponseListener.
		GsonRequest<DeleteFileResponse> request = new GsonRequest<DeleteFileResponse>(
				 Request.Method.DELETE, deleteUrl,DeleteFileResponse.class, -1,
				 new FileResponseListener<DeleteFileResponse>(future,DeleteFileResponse.class));
		request.addHeader("x-sc-appId", "APP_ID_PLACEHOLDER");
		request.addHeader("User-Agent", ssfClient.getUserAgent());
		request.addHeader("Content-Type", "image/*");
		// The Uri argument is set as the request body; it is not checked for null.
		request.setBody(uri);
		request.setTag(requestTag);

		// Default ConnectTimeout built from 5000, 1, 1 when none is given.
		if (timeout == null) {
			timeout = new ConnectTimeout(5000, 1,1);
		}
		request.setTimeout(timeout.getTimeout(), timeout.getRetris(),timeout.getBackoffMult());
		RequestManager.getRequestQueue().add(request);
		try {
			// Returns the parsed delete response without checking its result code.
			return future.get();
		} catch (InterruptedException e) {

			e.printStackTrace();
			throw e;
		} catch (ExecutionException e) {

			e.printStackTrace();
			throw e;
		}

	}
	
	/**
	 * Same delete as deleteProfileImageToORSBlocking, except the body is the caller's byte array
	 * instead of a Uri.
	 */
	public static DeleteFileResponse deleteProfileImageByByteBlocking(SsfClient ssfClient,
			Object requestTag, String orsCID, byte[] pathBytes, String imagePath,
			ConnectTimeout timeout) throws IllegalArgumentException,
			InterruptedException, ExecutionException,
			NetworkOnMainThreadException {
		// NetworkOnMainThreadException, matching the other file-server blocking calls.
		if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
			throw new NetworkOnMainThreadException();
		}

		checkSsfClientValidity(ssfClient);

		if (TextUtils.isEmpty(orsCID)) {
			throw new IllegalArgumentException("CID cannot be null or empty");
		}

		if (TextUtils.isEmpty(imagePath)) {
			throw new IllegalArgumentException("imagePath cannot be null or empty");
		}

		// The path is again ors/v2/rm joined directly to imagePath, so imagePath should begin with
		// its own separator.
		Uri.Builder builder = Uri.parse(ssfClient.getFileServerUrl())
				.buildUpon()
				.appendEncodedPath(PATH_ORS_DELETE_FILE + imagePath)
				.appendQueryParameter("uid",
						ssfClient.getDuid())
				.appendQueryParameter("access_token",
						ssfClient.getAccessToken())
				.appendQueryParameter("cid", orsCID)
				.appendQueryParameter("did",
						ssfClient.getDeviceId());
		String deleteUrl = builder.build().toString();
		RequestFuture<DeleteFileResponse> future = RequestFuture.newFuture();
		GsonRequest<DeleteFileResponse> request = new GsonRequest<DeleteFileResponse>(
				Request.Method.DELETE, deleteUrl, DeleteFileResponse.class,
				-1,
				new FileResponseListener<DeleteFileResponse>(future,DeleteFileResponse.class));
		request.addHeader("x-sc-appId", "APP_ID_PLACEHOLDER");
		request.addHeader("Content-Type", "image/*");
		request.setTag(requestTag);
		// pathBytes becomes the DELETE body as given; it is not checked for null.
		request.setBody(pathBytes);
		if (timeout == null) {
			timeout = new ConnectTimeout(5000, 1, 1);
		}
		request.setTimeout(timeout.getTimeout(), timeout.getRetris(),
				timeout.getBackoffMult());
		RequestManager.getRequestQueue().add(request);
		try {
			// Blocks for the reply; any exception is logged and rethrown unchanged.
			return future.get();
		} catch (InterruptedException e) {

			e.printStackTrace();
			throw e;
		} catch (ExecutionException e) {

			e.printStackTrace();
			throw e;
		}
	}

	// *********** change number *****************//

	/**
	 * Request from Application to SsfClient for change number API.
	 * This API will send request to SSDK for changing user's phone number  that is associated with SSF.*
	 */

	public static boolean changeMeProfileNumber(SsfClient ssfClient, int requestCode,
			ProfileNumberRequest profileNumberRequest, SsfListener listener, ConnectTimeout timeout) {

		// This method has only the listener form; the client and listener are checked before the
		// request object.
		checkSsfClientListnerValidity(ssfClient, listener);
		if (profileNumberRequest == null) {
			throw new IllegalArgumentException(INPUT_NULL+ "ProfileNumberRequest has null value");
		}
		String baseUrl = ssfClient.getApiServerUrl();
		// The URL is the API base plus uc/v1/profile/number with no APIID query parameter.
		Uri.Builder ub = Uri.parse(baseUrl).buildUpon().appendEncodedPath(PATH_SET_ME_PROFILE_NUMBER_V1);
		String url = ub.build().toString();
		// requestCode plays the role that request_what plays elsewhere and is passed to the
		// listener; the reply is read as a plain SsfResult.
		GsonRequest<SsfResult> request = new GsonRequest<SsfResult>( Request.Method.POST, url, SsfResult.class, requestCode, new ContactResponseListener<SsfResult>(listener));
		request.addHeader("Access-token", ssfClient.getAccessToken());
		request.addHeader("Duid", ssfClient.getDuid());
		request.addHeader("x-sc-appId", ssfClient.getAppId());
		if (timeout != null) {
			request.setTimeout(timeout.getTimeout(), timeout.getRetris(),timeout.getBackoffMult());
		}
		Gson gson = new Gson();
		// The number change request is sent as the JSON body of the POST.
		request.setBody(gson.toJson(profileNumberRequest, ProfileNumberRequest.class));
		RequestManager.getRequestQueue().add(request);
		return true;
	}
	
	// ****************** Sanity Check ********************* //
	private static void checkSsfClientValidity(SsfClient ssfClient) {
		// Throws when the client is null or when validateInstance() returns true; both cases use
		// the same message.
		if (ssfClient == null || ssfClient.validateInstance()) {
			throw new IllegalArgumentException(
					"SsfClient instance cannot be null");
		}
	}

	private static void checkSsfClientListnerValidity(SsfClient ssfClient,
			SsfListener listener) {
		// The client is checked first, so a call with a bad client and a null listener reports the
		// client problem.
		checkSsfClientValidity(ssfClient);
		if (listener == null) {
			throw new IllegalArgumentException(INPUT_NULL
					+ " SsfListner has null value");
		}
	}

}
