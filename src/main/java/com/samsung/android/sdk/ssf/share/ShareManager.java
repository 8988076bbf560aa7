package com.samsung.android.sdk.ssf.share;

import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.NetworkOnMainThreadException;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.toolbox.RequestFuture;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.samsung.android.sdk.ssf.SsfClient;
import com.samsung.android.sdk.ssf.SsfListener;
import com.samsung.android.sdk.ssf.common.ConnectTimeout;
import com.samsung.android.sdk.ssf.common.model.GsonRequest;
import com.samsung.android.sdk.ssf.common.model.RequestManager;
import com.samsung.android.sdk.ssf.common.util.CommonLog;
import com.samsung.android.sdk.ssf.share.io.AddRecipientsRequest;
import com.samsung.android.sdk.ssf.share.io.CreateFolderShareItemsRequest;
import com.samsung.android.sdk.ssf.share.io.CreateFolderShareItemsResponse;
import com.samsung.android.sdk.ssf.share.io.DeleteSharedContentsInfoResponse;
import com.samsung.android.sdk.ssf.share.io.GenerateShareContentsRequest;
import com.samsung.android.sdk.ssf.share.io.GetQuotaResponse;
import com.samsung.android.sdk.ssf.share.io.GetSharedContentsChangeResponse;
import com.samsung.android.sdk.ssf.share.io.GetSharedContentsExpiredTimeResponse;
import com.samsung.android.sdk.ssf.share.io.GetSharedContentsInfoResponse;
import com.samsung.android.sdk.ssf.share.io.GetSharedContentsListResponse;
import com.samsung.android.sdk.ssf.share.io.ShareContentsResponse;
import com.samsung.android.sdk.ssf.share.io.ShareMessageRequest;
import com.samsung.android.sdk.ssf.share.io.ShareMessageResponse;
import com.samsung.android.sdk.ssf.share.io.UpdateSharedContentsRequest;
import com.samsung.android.sdk.ssf.share.io.UpdateSharedContentsResponse;
import com.samsung.android.sdk.ssf.share.server.ShareFileResponseListener;

import java.util.concurrent.ExecutionException;

/**
 * Static entry points for the share service. Each asynchronous call validates its input, builds a
 * URL under the client's server, adds the common headers and queues a GsonRequest on the shared
 * RequestManager queue. It then returns at once, and the result reaches the SsfListener through a
 * ShareFileResponseListener. The Sync variants block for the result instead.
 */
public class ShareManager {
    /**
     *This class provides a set of methods for managing shared contents and shared policy information
     */
    private static final String TAG = "SSF " + ShareManager.class.getSimpleName();
    /**
     * Share type values are 0, 2 and 3; no type with value 1 is defined in this class.
     */
    public static final int SHARE_TYPE_ONEWAY = 0;
    public static final int SHARE_TYPE_FOLDER = 2;
    public static final int SHARE_TYPE_CLOUD = 3;
    public final static String PATH_PUSH_MESSAGE = "share/v1/message";
    private final static String PATH_RS_GET_QUOTA = "user/v2/quota";
    private final static String PATH_RS_SHARED_CONTENTS = "share/v1/contents";
    private final static String PATH_RS_SHARED_CONTENTS_EXPIRY_TIME = "share/v1/check/contents";
    private final static String PATH_RS_SHARED_POLICY = "share/v1/policy";
    private final static String PATH_RS_CREATE_FOLDER_SHARE_ITEMS = "share/v1/contents/items";

    /**
     * No instances are created; every member is static.
     */
    private ShareManager() {
    }

    /**
     * validate common parameters passed to share methods
     * @exception IllegalArgumentException will be thrown if the SsfClient or SsfListener
     *            is null
     */
    private static void validateCommonParams(SsfClient client, SsfListener ssfListener) {
        if (client == null || client.validateInstance()) {
            throw new IllegalArgumentException("SsfClient instance cannot be null");
        }

        if (ssfListener == null) {
            throw new IllegalArgumentException("SsfListener instance cannot be null");
        }

        // Every request built after these checks sends the CID as the cid query parameter, so an
        // empty CID is rejected before any URL is built.
        if (TextUtils.isEmpty(client.getCid())) {
            throw new IllegalArgumentException("CID cannot be null or empty");
        }
    }

    /**
     * This method shares contents with other users.
     *
     * @param request GenerateShareContentsRequest object.
     * @throws IllegalArgumentException will be thrown if any of the arguments passed
     *                                  is null.
     */
    public static void shareContents(GenerateShareContentsRequest request) throws IllegalArgumentException {
        CommonLog.i(TAG, "Share 6.1 SHARE CONTENTS");
        SsfClient client = request.getSsfClient();
        SsfListener listener = request.getCallback();
        validateCommonParams(client, listener);
        // The time zone is required because it is sent as the Timezone header below.
        if (TextUtils.isEmpty(request.getTimeZone())) {
            throw new IllegalArgumentException("timeZone cannot be null or empty");
        }
        ShareFileResponseListener<ShareContentsResponse> container = new ShareFileResponseListener<ShareContentsResponse>(listener);
        // Build the URI and parameters
        Uri.Builder uriBuilder = Uri.parse(client.getApiServerUrl()).buildUpon().appendEncodedPath(PATH_RS_SHARED_CONTENTS)
                .appendQueryParameter("cid", client.getCid())
                .appendQueryParameter("send_push", Boolean.toString(request.isSendPush()))
                .appendQueryParameter("gcm_priority", request.getGcmType())
                .appendQueryParameter("silence_push", Boolean.toString(request.isSilencePush()));
        // The URL has the form
        // share/v1/contents?cid=<cid>&send_push=true&gcm_priority=<type>&silence_push=false,
        // appended to the API server URL.
        String url = uriBuilder.build().toString();
        // The request tag is not passed to the constructor here. The caller's tag is attached with
        // setTag below instead.
        GsonRequest<ShareContentsResponse> gsonRequest = new GsonRequest(Request.Method.POST, url, ShareContentsResponse.class,
                request.getReqId(), container, null);
        gsonRequest.addHeader("Appid", client.getAppId());
        gsonRequest.addHeader("Duid", client.getDuid());
        gsonRequest.addHeader("Access-token", client.getAccessToken());
        gsonRequest.addHeader("Content-Type", "application/json");
        gsonRequest.addHeader("Timezone", request.getTimeZone());

        com.samsung.android.sdk.ssf.common.ConnectTimeout timeout = request.getTimeout();
        // Without a ConnectTimeout the request keeps the policy GsonRequest gives it by default.
        // Otherwise the timeout, retry count and backoff multiplier are applied together.
        if (timeout != null) {
            gsonRequest.setTimeout(timeout.getTimeout(),
                    timeout.getRetris(), timeout.getBackoffMult());
        }

        // The body comes from the request object, and its tag is attached so it travels with the
        // queued request.
        gsonRequest.setBody(request.getBody());
        gsonRequest.setTag(request.getTag());
        RequestManager.getRequestQueue().add(gsonRequest);
    }

    /**
     * This method Add Recipients(groups or users) to shared contents.
     *
     * @param ssfClient      SsfClient object.
     * @param ssfListener    SsfListener object.
     * @param reqId      request identifier
     * @param requestTag    user data bundle that can be attached to the request. This object can be handled later
     *                    when the response for request is received.
     * @param shareRequestAddRecipients AddRecipientsRequest object
     * @param contentstoken a data field which is formed as Mediatoken, S/K, S/K2
     *
     * @throws IllegalArgumentException will be thrown if any of the arguments passed
     * is null.
     */
    public static void addRecipients(SsfClient ssfClient, SsfListener ssfListener,
                                     int reqId, Bundle requestTag, AddRecipientsRequest shareRequestAddRecipients, String contentstoken, boolean send_push)
            throws IllegalArgumentException {
        // Delegates with a null timeout, so the request keeps its default retry policy.
        addRecipients(ssfClient, ssfListener,
                reqId, requestTag, shareRequestAddRecipients, contentstoken, send_push, null);
    }

    /**
     * This method Add Recipients(groups or users) to shared contents.
     * @param ssfClient      SsfClient object.
     * @param ssfListener    SsfListener object.
     * @param reqId      request identifier
     * @param requestTag    user data bundle that can be attached to the request. This object can be handled later
     *                    when the response for request is received.
     * @param shareRequestAddRecipients AddRecipientsRequest object
     * @param contentstoken a data field which is formed as Mediatoken, S/K, S/K2
     *
     * @throws IllegalArgumentException will be thrown if any of the arguments passed
     * is null.
     */
    public static void addRecipients(SsfClient ssfClient, SsfListener ssfListener,
                                     int reqId, Bundle requestTag, AddRecipientsRequest shareRequestAddRecipients, String contentstoken, boolean send_push, ConnectTimeout timeout)
            throws IllegalArgumentException {
        CommonLog.i(TAG, "Share 6.6 ADD RECEIVER TO SHARED CONTENTS");

        if (ssfClient == null) {
            throw new IllegalArgumentException("SsfClient instance cannot be null");
        }
        validateCommonParams(ssfClient, ssfListener);
        if (TextUtils.isEmpty(contentstoken)) {
            throw new IllegalArgumentException("contentToken cannot be null or empty");
        }
        // At least one recipient is required. The check runs before any request is built, so bad
        // input queues nothing.
        if (shareRequestAddRecipients == null || shareRequestAddRecipients.to_list == null || shareRequestAddRecipients.to_list.size() == 0) {
            throw new IllegalArgumentException("shareRequestAddRecipients.to_list cannot be null or empty");
        }
        ShareFileResponseListener<ShareContentsResponse> container = new ShareFileResponseListener<ShareContentsResponse>(ssfListener);
        // Build the URI and parameters
        Uri.Builder uriBuilder = Uri.parse(ssfClient.getApiServerUrl()).buildUpon().appendEncodedPath(PATH_RS_SHARED_CONTENTS).appendEncodedPath(contentstoken)
                .appendQueryParameter("cid", ssfClient.getCid())
                .appendQueryParameter("send_push", Boolean.toString(send_push));
        // The contents token is appended without escaping. The result has the form
        // share/v1/contents/<token>?cid=<cid>&send_push=<flag>.
        String url = uriBuilder.build().toString();
        GsonRequest<ShareContentsResponse> gsonRequest = new GsonRequest(Request.Method.POST, url, ShareContentsResponse.class,
                reqId, container, requestTag);
        gsonRequest.addHeader("Appid", ssfClient.getAppId());
        gsonRequest.addHeader("Duid", ssfClient.getDuid());
        gsonRequest.addHeader("Access-token", ssfClient.getAccessToken());
        gsonRequest.addHeader("Content-Type", "application/json");
        if (timeout != null) {
            gsonRequest.setTimeout(timeout.getTimeout(), timeout.getRetris(), timeout.getBackoffMult());
        }

        // The AddRecipientsRequest object itself becomes the request body.
        gsonRequest.setBody(shareRequestAddRecipients);
        RequestManager.getRequestQueue().add(gsonRequest);
    }

    /**
     * This method gets information about upload/shared contents.
     *
     * @param ssfClient      SsfClient object.
     * @param reqId      request identifier
     * @param ssfListener    SsfListener object.
     * @param modifiedAfter   Return only those contents are changed after specific time.
     * @param to_multi       Retrieve share_token which has same KEY to specific share token
     * @throws IllegalArgumentException will be thrown if any of the arguments passed
     * is null.
     */
    public static void getSharedContentsList(SsfClient ssfClient, int reqId,
                                             SsfListener ssfListener, long modifiedAfter, String to_multi)
            throws IllegalArgumentException {
        // Delegates with a null timeout; modifiedAfter and to_multi are passed through unchanged.
        getSharedContentsList(ssfClient, reqId, ssfListener, modifiedAfter, to_multi, null);
    }

    /**
     * This method gets information about upload/shared contents.
     *
     * @param ssfClient      SsfClient object.
     * @param reqId      request identifier
     * @param ssfListener    SsfListener object.
     * @param modifiedAfter   Return only those contents are changed after specific time.
     * @param to_multi       Retrieve share_token which has same KEY to specific share token
     * @throws IllegalArgumentException will be thrown if any of the arguments passed
     * is null.
     */
    public static void getSharedContentsList(SsfClient ssfClient, int reqId,
                                             SsfListener ssfListener, long modifiedAfter, String to_multi,
                                             ConnectTimeout timeout)
            throws IllegalArgumentException {
        CommonLog.i(TAG, "Share 6.2 GET SHARE CONTENTS LIST");
        validateCommonParams(ssfClient, ssfListener);
        ShareFileResponseListener<GetSharedContentsListResponse> container = new ShareFileResponseListener<GetSharedContentsListResponse>(ssfListener);
        // Build the URI and parameters
        Uri.Builder uriBuilder = Uri.parse(ssfClient.getApiServerUrl()).buildUpon().appendEncodedPath(PATH_RS_SHARED_CONTENTS)
                .appendQueryParameter("cid", ssfClient.getCid());
        // Zero leaves modified_after out of the query; any other value is sent as given.
        if (modifiedAfter != 0) {
            uriBuilder.appendQueryParameter("modified_after", Long.toString(modifiedAfter));
        }
        // A null or empty to_multi is left out of the query.
        if (!TextUtils.isEmpty(to_multi)) {
            uriBuilder.appendQueryParameter("to_multi", to_multi);
        }
        String url = uriBuilder.build().toString();
        GsonRequest<GetSharedContentsListResponse> gsonRequest = new GsonRequest(Request.Method.GET, url, GetSharedContentsListResponse.class,
                reqId, container);
        gsonRequest.addHeader("Appid", ssfClient.getAppId());
        gsonRequest.addHeader("Duid", ssfClient.getDuid());
        gsonRequest.addHeader("Access-token", ssfClient.getAccessToken());
        gsonRequest.addHeader("Content-Type", "application/json");
        if (timeout != null) {
            gsonRequest.setTimeout(timeout.getTimeout(), timeout.getRetris(), timeout.getBackoffMult());
        }

        RequestManager.getRequestQueue().add(gsonRequest);
    }

    /**
     * This method gets Shared Contents Information.
     *
     * @param ssfClient      SsfClient object.
     * @param ssfListener    SsfListener object.
     * @param requestTag    object that can be attached to the request. This object can be handled later
     *                    when the response for request is received.
     * @param reqId      request identifier
     * @param mediaToken     a data field which is formed as Mediatoken, S/K, S/K2 etc depends on
     *                  extra data if response.
     * @param tolist        request receiver list.
     * @throws IllegalArgumentException will be thrown if any of the arguments passed
     *                                  is null.
     */
    public static void getSharedContentsInfo(SsfClient ssfClient,
                                             SsfListener ssfListener, Object requestTag, int reqId,
                                             String mediaToken, boolean tolist)
            throws IllegalArgumentException {

        // Delegates with a null timeout, and the overload below fills in the paging and request
        // type defaults.
        getSharedContentsInfo(ssfClient, ssfListener, requestTag, reqId, mediaToken, tolist, null);
    }

    /**
     * This method gets Shared Contents Information.
     *
     * @param ssfClient      SsfClient object.
     * @param ssfListener    SsfListener object.
     * @param requestTag    object that can be attached to the request. This object can be handled later
     *                    when the response for request is received.
     * @param reqId      request identifier
     * @param mediaToken     a data field which is formed as Mediatoken, S/K, S/K2 etc depends on
     *                  extra data if response.
     * @param tolist        request receiver list.
     * @throws IllegalArgumentException will be thrown if any of the arguments passed
     *                                  is null.
     */
    public static void getSharedContentsInfo(SsfClient ssfClient,
                                             SsfListener ssfListener, Object requestTag, int reqId,
                                             String mediaToken, boolean tolist,
                                             ConnectTimeout timeout)
            throws IllegalArgumentException {

        // Defaults used here: start 1, count 0 (so no paging parameters), no sharecode, and
        // request_type "app".
        getSharedContentsInfo(ssfClient, ssfListener, 1, 0, requestTag, reqId, mediaToken, null, tolist, timeout, "app");
    }

    /**This method gets Shared Contents Information.
     *
     * @param ssfClient      SsfClient object.
     * @param ssfListener    SsfListener object.
     * @param contentStart   Start position of contents. It should be equal or greater than 1
     * @param contentCount   Number of contents want to retrieve
     * @param requestTag    object that can be attached to the request. This object can be handled later
     *                    when the response for request is received.
     * @param reqId      request identifier
     * @param mediaToken     a data field which is formed as Mediatoken, S/K, S/K2 etc depends on
     *                  extra data if response.
     * @param sharecode     sharecode get from getsharelist(6.2).
     * @throws IllegalArgumentException will be thrown if any of the arguments passed
     *                                  is null.
     */
    public static void getSharedContentsInfo(SsfClient ssfClient,
                                              SsfListener ssfListener, int contentStart, int contentCount, Object requestTag, int reqId,
                                              String mediaToken, String sharecode, boolean tolist, ConnectTimeout timeout, String requestType)
            throws IllegalArgumentException {
        // Unlike the Sync variant, this path requires a listener and a non-empty CID.
        validateCommonParams(ssfClient, ssfListener);
        //one of (contentstoken and sharecode) must be not null
        if (TextUtils.isEmpty(mediaToken)&&TextUtils.isEmpty(sharecode)) {
            throw new IllegalArgumentException("Media token and sharecode cannot be null or empty both");
        }

        // The start position is 1-based. It is checked even when contentCount is 0 and the start
        // will not be sent.
        if (contentStart < 1) {
            throw new IllegalArgumentException("Content start cannot be < 1");
        }
        ShareFileResponseListener<GetSharedContentsInfoResponse> container = new ShareFileResponseListener<GetSharedContentsInfoResponse>(ssfListener);

        Uri.Builder uriBuilder = Uri.parse(ssfClient.getApiServerUrl()).buildUpon();

        // Uri.Builder keeps the path and the query apart, so adding query parameters before the
        // path segments below still yields path then query. For example:
        // share/v1/contents/<token>?tolist=false&cid=<cid>&request_type=app.
        uriBuilder.appendQueryParameter("tolist", Boolean.toString(tolist))
                .appendQueryParameter("cid", ssfClient.getCid())
                .appendQueryParameter("request_type", requestType);

        // When both values are given, mediaToken is used and sharecode is not sent.
        if (!TextUtils.isEmpty(mediaToken)) {
            uriBuilder.appendEncodedPath(PATH_RS_SHARED_CONTENTS)
                    .appendEncodedPath(mediaToken);
        } else if (sharecode != null) {
            uriBuilder.appendEncodedPath(PATH_RS_SHARED_CONTENTS)
                    .appendEncodedPath(sharecode);
        } else {
            throw new IllegalArgumentException("one of (contentstoken and sharecode)  are not null ");
        }

        // Paging parameters are sent only for a positive count. With count 0, which the shorter
        // overloads pass, both are left out. With start 1 and count 20 the query gains
        // content_start=1&content_count=20.
        if (contentCount > 0) {
            uriBuilder.
                    appendQueryParameter("content_start", Integer.toString(contentStart))
                    .appendQueryParameter("content_count", Integer.toString(contentCount));
        }
        String url = uriBuilder.build().toString();
        GsonRequest<GetSharedContentsInfoResponse> gsonRequest = new GsonRequest(Request.Method.GET, url, GetSharedContentsInfoResponse.class,
                reqId, container, requestTag);
        gsonRequest.addHeader("Appid", ssfClient.getAppId());
        gsonRequest.addHeader("Duid", ssfClient.getDuid());
        gsonRequest.addHeader("Access-token", ssfClient.getAccessToken());
        gsonRequest.addHeader("Content-Type", "application/json");
        if (timeout != null) {
            gsonRequest.setTimeout(timeout.getTimeout(), timeout.getRetris(), timeout.getBackoffMult());
        }
        CommonLog.i(TAG, "Share 6.3 GET SHARE CONTENTS INFORMATION FOR APP");
        RequestManager.getRequestQueue().add(gsonRequest);
    }

    /**This method synchronously gets Shared Contents Information.
     *
     * @param ssfClient      SsfClient object.
     * @param orsCID      cid of user who created shared contents
     * @param appId      application identifier of user who created shared contents
     * @param contentStart   Start position of contents. It should be equal or greater than 1
     * @param contentCount   Number of contents want to retrieve
     * @param mediaToken     a data field which is formed as Mediatoken, S/K, S/K2 etc depends on
     *                  extra data if response.
     * @throws IllegalArgumentException will be thrown if any of the arguments passed
     *                                  is null.
     */
    public static GetSharedContentsInfoResponse getSharedContentsInfoSync(SsfClient ssfClient, String orsCID, String appId, int contentStart, int contentCount,
                                                                          String mediaToken, boolean tolist, ConnectTimeout timeout)
            throws IllegalArgumentException, ExecutionException, InterruptedException {
        // The synchronous variant blocks in responseRequestFuture.get() until the queued request
        // completes. On the main thread that would freeze the UI, so the call is refused there
        // with the platform's NetworkOnMainThreadException.
        if(Looper.getMainLooper().getThread() == Thread.currentThread()) {
            throw new NetworkOnMainThreadException();
        }
        // Only the media token is checked here; this variant has no sharecode alternative.
        if (TextUtils.isEmpty(mediaToken)) {
            throw new IllegalArgumentException("Media token cannot be null or empty");
        }
        Uri.Builder uriBuilder = Uri.parse(ssfClient.getApiServerUrl()).buildUpon()
                .appendEncodedPath(PATH_RS_SHARED_CONTENTS)
                .appendEncodedPath(mediaToken)
                .appendQueryParameter("request_type", "app")
                .appendQueryParameter("tolist", Boolean.toString(tolist))
                .appendQueryParameter("cid", orsCID);
        String url = uriBuilder.build().toString();
        RequestFuture<GetSharedContentsInfoResponse> responseRequestFuture = RequestFuture.<GetSharedContentsInfoResponse>newFuture();
        // The result goes to the future rather than to an SsfListener, so -1 is passed as the
        // request id. The cid query parameter built above carries orsCID, the CID of the creator,
        // not the caller's CID.
        GsonRequest<GetSharedContentsInfoResponse> gsonRequest = new GsonRequest(Request.Method.GET, url, GetSharedContentsInfoResponse.class,
                -1, new ShareFileResponseListener(responseRequestFuture, GetSharedContentsInfoResponse.class));
        gsonRequest.addHeader("Appid", ssfClient.getAppId());
        gsonRequest.addHeader("Duid", ssfClient.getDuid());
        gsonRequest.addHeader("Access-token", ssfClient.getAccessToken());
        gsonRequest.addHeader("Content-Type", "application/json");
        if (timeout != null) {
            gsonRequest.setTimeout(timeout.getTimeout(), timeout.getRetris(), timeout.getBackoffMult());
        }
        CommonLog.i(TAG, "Share 6.3 GET SHARE CONTENTS INFORMATION FOR APP");
        RequestManager.getRequestQueue().add(gsonRequest);
        // get() is called with no time limit, so the wait lasts as long as the request does,
        // including any retries set by timeout. An error delivered to the future is rethrown as
        // ExecutionException, and an interrupt of the waiting thread as InterruptedException.
        return responseRequestFuture.get();
    }

    /**
     * This method gets Plan Policy.
     *
     * @param ssfClient      SsfClient object.
     * @param reqId      request identifier
     * @param ssfListener    SsfListener object.
     * @throws IllegalArgumentException will be thrown if any of the arguments passed
     *                                  is null.
     */
    public static void getPolicy(SsfClient ssfClient, int reqId,
                                 SsfListener ssfListener)
            throws IllegalArgumentException {
        getPolicy(ssfClient, reqId, ssfListener, null);
    }

    /**
     * This method gets Plan Policy.
     *
     * @param ssfClient      SsfClient object.
     * @param reqId      request identifier
     * @param ssfListener    SsfListener object.
     * @throws IllegalArgumentException will be thrown if any of the arguments passed
     *                                  is null.
     */
    public static void getPolicy(SsfClient ssfClient, int reqId,
                                 SsfListener ssfListener, ConnectTimeout timeout)
            throws IllegalArgumentException {

        validateCommonParams(ssfClient, ssfListener);

        ShareFileResponseListener<Bundle> container = new ShareFileResponseListener<Bundle>(ssfListener);

        Uri.Builder uriBuilder = Uri.parse(ssfClient.getApiServerUrl()).buildUpon();
        uriBuilder.appendEncodedPath(PATH_RS_SHARED_POLICY)
                .appendQueryParameter("cid", ssfClient.getCid());
        String url = uriBuilder.build().toString();
        // The policy response is typed as a Bundle rather than a dedicated response class.
        GsonRequest<Bundle> gsonRequest = new GsonRequest(Request.Method.GET, url, Bundle.class,
                reqId, container);
        gsonRequest.addHeader("Appid", ssfClient.getAppId());
        gsonRequest.addHeader("Duid", ssfClient.getDuid());
        gsonRequest.addHeader("Access-token", ssfClient.getAccessToken());
        gsonRequest.addHeader("Content-Type", "application/json");
        if (timeout != null) {
            gsonRequest.setTimeout(timeout.getTimeout(), timeout.getRetris(), timeout.getBackoffMult());
        }
        CommonLog.i(TAG, "Share 6.11 GET POLICY");
        RequestManager.getRequestQueue().add(gsonRequest);

    }

    /**
     * This method deletes shared contents.
     *
     * @param ssfClient          SsfClient object.
     * @param reqId          requestid
     * @param mediaToken         a data which is formed as Mediatoken, S/K, S/K2.
     * @param ssfListener        SsfListener object.
     * @param send_push          for selecting whether sending push or not
     * @param gcmPriorityType    value sent as the gcm_priority parameter
     * @throws IllegalArgumentException will be thrown if any of the arguments passed
     *                                  is null.
     */
    public static void deleteSharedContentsInfo(SsfClient ssfClient, int reqId,
                                                String mediaToken, SsfListener ssfListener, boolean send_push, String gcmPriorityType)
            throws IllegalArgumentException {
        deleteSharedContentsInfo(ssfClient, reqId, mediaToken, ssfListener, send_push, gcmPriorityType, null);
    }

    /**
     * This method deletes shared contents.
     *
     * @param ssfClient          SsfClient object.
     * @param reqId          requestid
     * @param mediaToken         a data which is formed as Mediatoken, S/K, S/K2.
     * @param ssfListener        SsfListener object.
     * @param send_push          for selecting whether sending push or not
     * @param gcmPriorityType    value sent as the gcm_priority parameter
     * @throws IllegalArgumentException will be thrown if any of the arguments passed
     *                                  is null.
     */
    public static void deleteSharedContentsInfo(SsfClient ssfClient, int reqId,
                                                String mediaToken, SsfListener ssfListener, boolean send_push, String gcmPriorityType,
                                                ConnectTimeout timeout)
            throws IllegalArgumentException {
        CommonLog.i(TAG, "Share 6.5 DELETE SHARE CONTENTS INFORMATION");
        validateCommonParams(ssfClient, ssfListener);
        // validate parameters
        if (TextUtils.isEmpty(mediaToken)) {
            throw new IllegalArgumentException("Media token cannot be null or empty");
        }
        ShareFileResponseListener<DeleteSharedContentsInfoResponse> container =
                new ShareFileResponseListener<DeleteSharedContentsInfoResponse>(ssfListener);

        // Build the URI and parameters
        Uri.Builder uriBuilder = Uri.parse(ssfClient.getApiServerUrl()).buildUpon().appendEncodedPath(PATH_RS_SHARED_CONTENTS)
                .appendEncodedPath(mediaToken).appendQueryParameter("send_push", Boolean.toString(send_push))
                .appendQueryParameter("cid", ssfClient.getCid())
                .appendQueryParameter("gcm_priority", gcmPriorityType);
        String url = uriBuilder.build().toString();
        // The DELETE request carries no body. The token is in the path, and push behaviour is
        // chosen by the send_push and gcm_priority parameters.
        GsonRequest<DeleteSharedContentsInfoResponse> gsonRequest = new GsonRequest(Request.Method.DELETE, url, DeleteSharedContentsInfoResponse.class,
                reqId, container);
        gsonRequest.addHeader("Appid", ssfClient.getAppId());
        gsonRequest.addHeader("Duid", ssfClient.getDuid());
        gsonRequest.addHeader("Access-token", ssfClient.getAccessToken());
        gsonRequest.addHeader("Content-Type", "application/json");
        if (timeout != null) {
            gsonRequest.setTimeout(timeout.getTimeout(), timeout.getRetris(), timeout.getBackoffMult());
        }
        RequestManager.getRequestQueue().add(gsonRequest);

    }

    /**
     * This method updates shared contents.
     *
     * @param updateShareContentsRequest object of UpdateShareContentsRequest class
     *
     * @throws IllegalArgumentException will be thrown if any of the arguments passed
     *                                  is null.
     *
     */
    public static void updateSharedContents(UpdateSharedContentsRequest updateShareContentsRequest)
            throws IllegalArgumentException {
        CommonLog.i(TAG, "6.9 UPDATE SHARED CONTENTS FOR UPDATE_SHARE_CODE");
        SsfClient ssfClient = updateShareContentsRequest.getSsfClient();
        SsfListener ssfListener = updateShareContentsRequest.getCallback();
        ConnectTimeout timeout = updateShareContentsRequest.getTimeout();
        validateCommonParams(ssfClient, ssfListener);
        ShareFileResponseListener<UpdateSharedContentsResponse> container = new ShareFileResponseListener<UpdateSharedContentsResponse>(ssfListener);
        Uri.Builder uriBuilder = Uri.parse(ssfClient.getApiServerUrl()).buildUpon();
        uriBuilder.appendEncodedPath(PATH_RS_SHARED_CONTENTS)
                .appendEncodedPath(updateShareContentsRequest.getContentsToken())
                .appendQueryParameter("cid", ssfClient.getCid());
        String url = uriBuilder.build().toString();
        // The PUT targets the contents token taken from the request object, and the request id
        // also comes from that object.
        GsonRequest<UpdateSharedContentsResponse> gsonRequest = new GsonRequest(Request.Method.PUT, url, UpdateSharedContentsResponse.class,
                updateShareContentsRequest.getReqId(), container);
        gsonRequest.addHeader("Appid", ssfClient.getAppId());
        gsonRequest.addHeader("Duid", ssfClient.getDuid());
        gsonRequest.addHeader("Access-token", ssfClient.getAccessToken());
        gsonRequest.addHeader("Content-Type", "application/json");
        // The time zone from the request object is sent as the Timezone header, as in
        // shareContents.
        gsonRequest.addHeader("Timezone", updateShareContentsRequest.getTimeZone());
        gsonRequest.setBody(updateShareContentsRequest.getBody());

        if (timeout != null) {
            gsonRequest.setTimeout(timeout.getTimeout(), timeout.getRetris(), timeout.getBackoffMult());
        }
        RequestManager.getRequestQueue().add(gsonRequest);
    }
    /**
     * This method gets shared contents change information.
     *
     * @param ssfClient      SsfClient object.
     * @param ssfListener    SsfListener object.
     * @param reqId      request identifier
     * @param mediaToken     a data field which is formed as Mediatoken, S/K, S/K2 etc depends on
     *                  type.
     * @throws IllegalArgumentException will be thrown if any of the arguments passed
     *                                  is null.
     */
    public static void getSharedContentsChangeInfo(SsfClient ssfClient,
                                                   int reqId, String mediaToken,
                                                   SsfListener ssfListener)
            throws IllegalArgumentException {
        // Passes updated time 0, so every change is requested, and no timeout.
        getSharedContentsChangeInfo(ssfClient, reqId, mediaToken, ssfListener, 0, null);
    }

    /**
     * This method gets shared contents change information.
     *
     * @param ssfClient      SsfClient object.
     * @param ssfListener    SsfListener object.
     * @param reqId      request identifier
     * @param mediaToken     a data field which is formed as Mediatoken, S/K, S/K2 etc depends on
     *                  type.
     * @param updated_time   return only changes after this time; 0 for all
     * @throws IllegalArgumentException will be thrown if any of the arguments passed
     *                                  is null.
     */
    public static void getSharedContentsChangeInfo(SsfClient ssfClient,
                                                   int reqId, String mediaToken,
                                                   SsfListener ssfListener, long updated_time)
            throws IllegalArgumentException {
        // Passes a null timeout, so the request keeps its default retry policy.
        getSharedContentsChangeInfo(ssfClient, reqId, mediaToken, ssfListener, updated_time, null);

    }

    /**
     * This method gets shared contents change information.
     *
     * @param ssfClient      SsfClient object.
     * @param ssfListener    SsfListener object.
     * @param reqId      request identifier
     * @param mediaToken     a data field which is formed as Mediatoken, S/K, S/K2 etc depends on
     *                  type.
     * @param updated_time   updated time gets from getsharelist(6.2); 0 for all
     * @throws IllegalArgumentException will be thrown if any of the arguments passed
     *                                  is null.
     */
    public static void getSharedContentsChangeInfo(SsfClient ssfClient,
                                                   int reqId, String mediaToken,
                                                   SsfListener ssfListener, long updated_time, ConnectTimeout timeout)
            throws IllegalArgumentException {
        CommonLog.i(TAG, "Share 6.10 GET SHARE CONTENTS CHANGE INFORMATION");
        validateCommonParams(ssfClient, ssfListener);
        if (TextUtils.isEmpty(mediaToken)) {
            throw new IllegalArgumentException("Media token cannot be null or empty");
        }
        // Negative times are rejected. Zero is allowed and means no time filter.
        if (updated_time < 0) {
            throw new IllegalArgumentException("updated time cannot be < 0");
        }

        ShareFileResponseListener<GetSharedContentsChangeResponse> container = new
                ShareFileResponseListener<GetSharedContentsChangeResponse>(ssfListener);
        // Build the URI and parameters
        Uri.Builder uriBuilder = Uri.parse(ssfClient.getApiServerUrl()).buildUpon();
        // appendEncodedPath adds the token as given, without escaping, so it must already be
        // URL-encoded. A '/' inside it would become an extra path segment.
        uriBuilder.appendEncodedPath(PATH_RS_SHARED_CONTENTS)
                .appendEncodedPath(mediaToken)
                .appendQueryParameter("request_type", "change")
                .appendQueryParameter("cid", ssfClient.getCid());

        // The updated time is sent under the name modified_after. Zero leaves it out, so every
        // change is requested.
        if (updated_time > 0) {
            uriBuilder.appendQueryParameter("modified_after", Long.toString(updated_time));
        }

        String url = uriBuilder.build().toString();
        GsonRequest<GetSharedContentsChangeResponse> gsonRequest = new GsonRequest(Request.Method.GET, url, GetSharedContentsChangeResponse.class,
                reqId, container);
        gsonRequest.addHeader("Appid", ssfClient.getAppId());
        gsonRequest.addHeader("Duid", ssfClient.getDuid());
        gsonRequest.addHeader("Access-token", ssfClient.getAccessToken());
        gsonRequest.addHeader("Content-Type", "application/json");
        if (timeout != null) {
            gsonRequest.setTimeout(timeout.getTimeout(), timeout.getRetris(), timeout.getBackoffMult());
        }
        RequestManager.getRequestQueue().add(gsonRequest);

    }

    /**
     * This method is for request url like /share/v1/message
     *
     * @param ssfClient            SsfClient object.
     * @param reqId            request identifier
     * @param requestTag          object that can be attached to the request. This object can be handled later
     *                          when the response for request is received.
     * @param shareMessageRequestData         ShareMessageRequestData
     * @param callback          SsfListener object
     * @param gcmPriorityType   value sent as the gcm_priority parameter
     * @return true                   success
     * @throws IllegalArgumentException will be thrown if any of the arguments passed
     *                                  is null.
     */
    public static boolean shareMessage(SsfClient ssfClient,
                                       int reqId, Object requestTag,
                                       ShareMessageRequest shareMessageRequestData, SsfListener callback, String gcmPriorityType,
                                       ConnectTimeout timeout) throws IllegalArgumentException {
        CommonLog.i(TAG, "Share 6.8 SHARE MESSAGE");
        validateCommonParams(ssfClient, callback);
        // A null request, a null or empty recipient list, and a null or empty message all fail
        // this one check.
        if (shareMessageRequestData == null || shareMessageRequestData.to_list == null || shareMessageRequestData.to_list.size() == 0
                || TextUtils.isEmpty(shareMessageRequestData.message)) {
            throw new IllegalArgumentException("ShareMessageRequestInfo cannot be null or empty.");
        }
        ShareFileResponseListener<ShareMessageResponse> container = new ShareFileResponseListener<ShareMessageResponse>(callback);
        // Build the URI and parameters
        Uri.Builder ub = Uri.parse(ssfClient.getApiServerUrl()).buildUpon();
        ub.appendEncodedPath(PATH_PUSH_MESSAGE)
                .appendQueryParameter("cid", ssfClient.getCid())
                .appendQueryParameter("gcm_priority", gcmPriorityType);
        String url = ub.build().toString();
        GsonRequest<ShareMessageResponse> gsonRequest = new GsonRequest(Request.Method.POST, url, ShareMessageResponse.class, reqId,
                container);
        gsonRequest.addHeader("Appid", ssfClient.getAppId());
        gsonRequest.addHeader("Duid", ssfClient.getDuid());
        gsonRequest.addHeader("Access-token", ssfClient.getAccessToken());
        gsonRequest.addHeader("Content-Type", "application/json");
        // The body is a ready JSON string, so its content type is set explicitly in addition to
        // the header.
        gsonRequest.setBodyContentType("application/json");
        gsonRequest.setTag(requestTag);
        if (timeout != null) {
            gsonRequest.setTimeout(timeout.getTimeout(), timeout.getRetris(), timeout.getBackoffMult());
        }
        //Keep HTML characters unescaped in the message body.
        Gson gson = new GsonBuilder()
                .disableHtmlEscaping()
                .create();
        String body = gson.toJson(shareMessageRequestData, ShareMessageRequest.class);
        gsonRequest.setBody(body);
        RequestManager.getRequestQueue().add(gsonRequest);
        // Only ever returns true. Invalid input throws before anything is queued, and the outcome
        // of the request reaches the callback.
        return true;
    }


    /**
     * This method gets quota information.
     *
     * @param ssfClient      SsfClient object.
     * @param reqId      request identifier
     * @param ssfListener    SsfListener object.
     * @throws IllegalArgumentException will be thrown if any of the arguments passed
     *                                  is null.
     */
    public static void getQuota(SsfClient ssfClient, int reqId,
                                SsfListener ssfListener)
            throws IllegalArgumentException {
        getQuota(ssfClient, reqId, ssfListener, null);

    }

    /**
     * This method gets quota information.
     *
     * @param ssfClient      SsfClient object.
     * @param reqId      request identifier
     * @param ssfListener    SsfListener object.
     * @throws IllegalArgumentException will be thrown if any of the arguments passed
     *                                  is null.
     */
    public static void getQuota(SsfClient ssfClient, int reqId,
                                SsfListener ssfListener, ConnectTimeout timeout)
            throws IllegalArgumentException {
        // Quota uses its own check instead of validateCommonParams. The CID is never sent here, so
        // only the client, the listener and the app id must be present.
        if (ssfClient == null || ssfListener == null|| ssfClient.getAppId()==null) {
            throw new IllegalArgumentException("Invalid Parameters.");
        }

        ShareFileResponseListener<GetQuotaResponse> container = new ShareFileResponseListener<GetQuotaResponse>(ssfListener);
        // This request goes to the quota server, not the API server. The user is identified by
        // query parameters: uid takes the DUID value and access_token takes the access token.
        Uri.Builder uriBuilder = Uri.parse(ssfClient.getQuotaServerUrl()).buildUpon();
        uriBuilder.appendEncodedPath(PATH_RS_GET_QUOTA)
                .appendQueryParameter("uid", ssfClient.getDuid())
                .appendQueryParameter("access_token", ssfClient.getAccessToken());
        String url = uriBuilder.build().toString();
        GsonRequest<GetQuotaResponse> gsonRequest = new GsonRequest(Request.Method.GET, url, GetQuotaResponse.class,
                reqId, container);
        // The app id travels as x-sc-appId here. The Appid, Duid and Access-token headers used by
        // the other calls are not sent.
        gsonRequest.addHeader("x-sc-appId", ssfClient.getAppId());
        gsonRequest.addHeader("Content-Type", "application/json");
        if (timeout != null) {
            gsonRequest.setTimeout(timeout.getTimeout(), timeout.getRetris(), timeout.getBackoffMult());
        }
        CommonLog.i(TAG, "Share 5.1 GET QUOTA");
        RequestManager.getRequestQueue().add(gsonRequest);

    }

    public static void getSharedContentsExpiryTime(SsfClient ssfClient, int reqId,
                                                   SsfListener ssfListener, String contentToken)
            throws IllegalArgumentException {
        // Delegates with a null timeout, so the request keeps its default retry policy.
        getSharedContentsExpiryTime(ssfClient, reqId, ssfListener, contentToken, null);
    }

    public static void getSharedContentsExpiryTime(SsfClient ssfClient, int reqId,
                                                   SsfListener ssfListener, String contentToken, ConnectTimeout timeout)
            throws IllegalArgumentException {
        CommonLog.i(TAG, "Share 6.12 CHECK EXPIRED TIME OF CONTENTS ");
        validateCommonParams(ssfClient, ssfListener);
        ShareFileResponseListener<GetSharedContentsExpiredTimeResponse> container =
                new ShareFileResponseListener<GetSharedContentsExpiredTimeResponse>(ssfListener);

        // Build the URI and parameters
        Uri.Builder uriBuilder = Uri.parse(ssfClient.getApiServerUrl()).buildUpon();
        // Expiry checks use their own path, share/v1/check/contents/<token>, with
        // request_type=app.
        uriBuilder.appendEncodedPath(PATH_RS_SHARED_CONTENTS_EXPIRY_TIME)
                .appendEncodedPath(contentToken)
                .appendQueryParameter("cid", ssfClient.getCid())
                .appendQueryParameter("request_type", "app");
        String url = uriBuilder.build().toString();
        GsonRequest<GetSharedContentsExpiredTimeResponse> gsonRequest = new GsonRequest(Request.Method.GET, url, GetSharedContentsExpiredTimeResponse.class,
                reqId, container);
        gsonRequest.addHeader("Appid", ssfClient.getAppId());
        gsonRequest.addHeader("Duid", ssfClient.getDuid());
        gsonRequest.addHeader("Access-token", ssfClient.getAccessToken());
        gsonRequest.addHeader("Content-Type", "application/json");
        if (timeout != null) {
            gsonRequest.setTimeout(timeout.getTimeout(), timeout.getRetris(), timeout.getBackoffMult());
        }
        RequestManager.getRequestQueue().add(gsonRequest);
    }

    /**
     * This method create folder share items.
     * @param ssfClient                 SsfClient object.
     * @param reqId                     request identifier
     * @param ssfListener               SsfListener object.
     * @param contentToken              folder token sent back from server in createFolder API
     * @param needFolderToken           true if folder token which exists on  folder share items list
     *                                  will be replaced to vpn token
     * @param cfsirequest               cfsirequest paramter
     * @throws IllegalArgumentException will be thrown if any of the arguments passed
     *                                  is null.
     */
    public static void createFolderShareItem(SsfClient ssfClient, int reqId,
                                             SsfListener ssfListener, String contentToken, boolean needFolderToken, CreateFolderShareItemsRequest cfsirequest)
            throws IllegalArgumentException {
        // Delegates with a null timeout, so the request keeps its default retry policy.
        createFolderShareItem(ssfClient, reqId, ssfListener, contentToken, needFolderToken, cfsirequest, null);
    }

    /**
     * This method create folder share items.
     * @param ssfClient                 SsfClient object.
     * @param reqId                     request identifier
     * @param ssfListener               SsfListener object.
     * @param contentToken              folder token sent back from server in createFolder API
     * @param needFolderToken           true if folder token which exists on  folder share items list
     *                                  will be replaced to vpn token
     * @param cfsirequest               cfsirequest paramter
     * @throws IllegalArgumentException will be thrown if any of the arguments passed
     *                                  is null.
     */
    public static void createFolderShareItem(SsfClient ssfClient, int reqId,
                                             SsfListener ssfListener, String contentToken, boolean needFolderToken, CreateFolderShareItemsRequest cfsirequest,
                                             ConnectTimeout timeout)
            throws IllegalArgumentException {
        CommonLog.i(TAG, "6.13 CREATE FOLDER SHARE ITEMS");
        validateCommonParams(ssfClient, ssfListener);
        ShareFileResponseListener<CreateFolderShareItemsResponse> container =
                new ShareFileResponseListener<CreateFolderShareItemsResponse>(ssfListener);

        // Build the URI and parameters
        Uri.Builder uriBuilder = Uri.parse(ssfClient.getApiServerUrl()).buildUpon();
        uriBuilder.appendEncodedPath(PATH_RS_CREATE_FOLDER_SHARE_ITEMS)
                .appendEncodedPath(contentToken)
                .appendQueryParameter("cid", ssfClient.getCid())
                .appendQueryParameter("need_folder_token", String.valueOf(needFolderToken));
        String url = uriBuilder.build().toString();
        GsonRequest<CreateFolderShareItemsResponse> gsonRequest = new GsonRequest(Request.Method.POST, url, CreateFolderShareItemsResponse.class,
                reqId, container);
        gsonRequest.addHeader("Appid", ssfClient.getAppId());
        gsonRequest.addHeader("Duid", ssfClient.getDuid());
        gsonRequest.addHeader("Access-token", ssfClient.getAccessToken());
        gsonRequest.addHeader("Content-Type", "application/json");
        // The CreateFolderShareItemsRequest object itself becomes the POST body.
        gsonRequest.setBody(cfsirequest);

        if (timeout != null) {
            gsonRequest.setTimeout(timeout.getTimeout(), timeout.getRetris(), timeout.getBackoffMult());
        }

        RequestManager.getRequestQueue().add(gsonRequest);
    }

    /**
     * This method create folder share items synchronized.
     * @param ssfClient                 SsfClient object.
     * @param reqId                     request identifier
     * @param contentToken              folder token sent back from server in createFolder API
     * @param needFolderToken           true if folder token which exists on  folder share items list
     *                                  will be replaced to vpn token
     * @param cfsirequest               cfsirequest paramter
     * @throws IllegalArgumentException will be thrown if any of the arguments passed
     *                                  is null.
     */
    public static CreateFolderShareItemsResponse createFolderShareItemSync(SsfClient ssfClient, int reqId,
                                                                           String contentToken, boolean needFolderToken, CreateFolderShareItemsRequest cfsirequest,
                                                                           ConnectTimeout timeout)
            throws IllegalArgumentException, ExecutionException, InterruptedException {
        CommonLog.i(TAG, "6.13 CREATE FOLDER SHARE ITEMS(SYNC)");
        // Same blocking rule as getSharedContentsInfoSync: get() below would stall the main
        // thread, so the call is refused there.
        if(Looper.getMainLooper().getThread() == Thread.currentThread()) {
            throw new NetworkOnMainThreadException();
        }
        // Only the content token is checked before the request is built.
        if (TextUtils.isEmpty(contentToken)) {
            throw new IllegalArgumentException("Content token cannot be null or empty");
        }

        Uri.Builder uriBuilder = Uri.parse(ssfClient.getApiServerUrl()).buildUpon();
        uriBuilder.appendEncodedPath(PATH_RS_CREATE_FOLDER_SHARE_ITEMS)
                .appendEncodedPath(contentToken)
                .appendQueryParameter("cid", ssfClient.getCid())
                .appendQueryParameter("need_folder_token", String.valueOf(needFolderToken));
        String url = uriBuilder.build().toString();
        // The future, not a listener, receives the response, and -1 is passed as the request id.
        RequestFuture<CreateFolderShareItemsResponse> responseRequestFuture = RequestFuture.<CreateFolderShareItemsResponse>newFuture();
        GsonRequest<CreateFolderShareItemsResponse> gsonRequest = new GsonRequest(Request.Method.POST, url, CreateFolderShareItemsResponse.class,
                -1, new ShareFileResponseListener(responseRequestFuture, CreateFolderShareItemsResponse.class));
        gsonRequest.addHeader("Appid", ssfClient.getAppId());
        gsonRequest.addHeader("Duid", ssfClient.getDuid());
        gsonRequest.addHeader("Access-token", ssfClient.getAccessToken());
        gsonRequest.addHeader("Content-Type", "application/json");

        gsonRequest.setBody(cfsirequest);

        if (timeout != null) {
            gsonRequest.setTimeout(timeout.getTimeout(), timeout.getRetris(), timeout.getBackoffMult());
        }

        RequestManager.getRequestQueue().add(gsonRequest);
        // Blocks until the POST completes. Errors arrive as ExecutionException and interruption as
        // InterruptedException.
        return responseRequestFuture.get();
    }
}
