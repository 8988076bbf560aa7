/*
 * Builds GET requests against the shop content endpoints of the API server and queues them on the
 * shared request queue from RequestManager. Each public operation comes as a pair: the plain
 * variant hands the response to an SsfListener through a ShopResponseListener and returns at once,
 * while the InSync variant waits on a Volley RequestFuture and returns the parsed result or
 * throws. Every method runs in the same order: validate arguments, build the URL from the client's
 * server URL plus path segments and query parameters, create a GsonRequest typed to the expected
 * response class, add the Duid, Access-token and Content-Type headers from the client, enqueue,
 * and, for InSync, wait. No state is kept between calls; all per-call data comes from the
 * SsfClient and the arguments.
 */
package com.samsung.android.sdk.ssf.shop;

import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.toolbox.RequestFuture;
import com.samsung.android.sdk.ssf.SsfClient;
import com.samsung.android.sdk.ssf.SsfListener;
import com.samsung.android.sdk.ssf.SsfResult;
import com.samsung.android.sdk.ssf.common.CommonServerInterface;
import com.samsung.android.sdk.ssf.common.model.GsonRequest;
import com.samsung.android.sdk.ssf.common.model.RequestManager;
import com.samsung.android.sdk.ssf.common.model.ResultCode;
import com.samsung.android.sdk.ssf.contact.server.ContactException;
import com.samsung.android.sdk.ssf.shop.io.CategoryList;
import com.samsung.android.sdk.ssf.shop.io.ContentTypes;
import com.samsung.android.sdk.ssf.shop.io.DownloadItemEntry;
import com.samsung.android.sdk.ssf.shop.io.ItemListEntry;

import java.util.Locale;
import java.util.concurrent.ExecutionException;

/**
 * All members are static, so the class is used without an instance, and the only shared object it
 * touches is the queue returned by RequestManager.getRequestQueue().
 */
public class ShopManager {
  private static final String SHOP_GET_PANEL_URL = "shop/v1/item/panelurl";
  /**
   * The trailing slash makes later segments join without an extra separator:
   * Uri.Builder.appendEncodedPath only inserts "/" when the existing path does not already end in
   * one, so appending "sticker" gives "shop/v2/contents/sticker".
   */
  private static final String SHOP_GET_CONTENT_LIST = "shop/v2/contents/";

  /**
   * Item kinds, each carrying an int code. getPackagesInfoList and its InSync variant reject a
   * null ItemType.
   */
  public enum ItemType {
    Sticker(1), Unknown(99);

    /**
     * Set once per constant by the constructor: Sticker holds 1 and Unknown holds 99.
     */
    private int mValue;

    private ItemType(int val) {
      mValue = val;
    }

    public int getValue() {
      return mValue;
    }
  }

  /**
   * Checks whether essential parameters are already provided or not
   */
  private static void validateSsfClient(SsfClient client) {
    // validateInstance() is called only on a non-null client because of the short-circuit. Either
    // condition throws the same IllegalArgumentException, so the message does not tell the two
    // cases apart.
    if (client == null || client.validateInstance()) {
      throw new IllegalArgumentException("SsfClient instance cannot be null");
    }
  }

  /**
   * Check if the common paramers added to the request are valid or not
   */
  private static void validateCommonParams(SsfClient client, SsfListener callback,
                                           Rect deviceResolution) {
    // The client is checked first, so an invalid client is reported before a null callback or a
    // null resolution.
    validateSsfClient(client);
    if(callback == null) {
      throw new IllegalArgumentException("SsfListener instance cannot be null");
    }

    // Only null is rejected here. A Rect with zero width or height still passes.
    if(deviceResolution == null) {
      throw new IllegalArgumentException("Device resolution rect cannot be null or empty");
    }
  }

  /**
   * Check if the common paramers added to the request are valid or not
   */
  private static void validateCommonParams(SsfClient client, Rect deviceResolution) {
    // Overload for the InSync calls, which have no listener to check.
    validateSsfClient(client);

    if(deviceResolution == null) {
      throw new IllegalArgumentException("Device resolution rect cannot be null or empty");
    }
  }

  /**
   * Overload for calls that take no device resolution, used by getContentTypes and
   * getCategoryList.
   */
  private static void validateCommonParams(SsfClient client, SsfListener callback) {
    validateSsfClient(client);

    if(callback == null) {
      throw new IllegalArgumentException("SsfListener instance cannot be null");
    }
  }

  /**
   * Accesses packages information list of specified type from the server for specific category
   * Request is intended to execute asynchronously
   */
  public static void getPackagesInfoList(SsfClient client,
                                         int requestId,
                                         ItemType itemType,
                                         SsfListener callback,
                                         Rect deviceResolution,
                                         String category,
                                         String app, Bundle userData)
      throws IllegalArgumentException {

    // All checks throw IllegalArgumentException on the caller's thread before anything is built or
    // queued, so a rejected call never reaches the network.
    validateCommonParams(client, callback, deviceResolution);

    if (itemType == null) {
      throw new IllegalArgumentException("itemType cannot be null");
    }

    // The listener wraps the caller's SsfListener. The ItemListEntry response, or an error,
    // reaches the caller through it after the request completes.
    ShopResponseListener<ItemListEntry> responseListener = new ShopResponseListener<ItemListEntry>(callback);
    // The category is added with appendEncodedPath, so it is not escaped: it must already be
    // URL-safe, and a value containing "/" adds more than one path segment. appendQueryParameter
    // does escape its key and value. The lang value is the default locale's toString(), for
    // example "en_US".
    Uri.Builder uriBuilder = Uri.parse(client.getApiServerUrl())
        .buildUpon()
        .appendEncodedPath(SHOP_GET_CONTENT_LIST)
        .appendEncodedPath(category)
        .appendQueryParameter("app", app)
        .appendQueryParameter("lang", Locale.getDefault().toString());

    // TextUtils.isEmpty is true for both null and "". In either case the country key is left out
    // of the query entirely instead of being sent blank.
    if (!TextUtils.isEmpty(client.getCountryCode())) {
      uriBuilder.appendQueryParameter("country", client.getCountryCode());
    }
    // The six panel, thumbnail and preview sizes come from fixed CommonServerInterface constants.
    // They are the same on every call, whatever device resolution is passed.
    uriBuilder.appendQueryParameter("pnwidth", Integer.toString(CommonServerInterface.PANEL_WIDTH_VALUE))
        .appendQueryParameter("pnheight", Integer.toString(CommonServerInterface.PANEL_HEIGHT_VALUE))
        .appendQueryParameter("twidth", Integer.toString(CommonServerInterface.THUMBNAIL_WIDTH_VALUE))
        .appendQueryParameter("theight", Integer.toString(CommonServerInterface.THUMBNAIL_HEIGHT_VALUE))
        .appendQueryParameter("rwidth", Integer.toString(CommonServerInterface.PREVIEW_WIDTH_VALUE))
        .appendQueryParameter("rheight", Integer.toString(CommonServerInterface.PREVIEW_HEIGHT_VALUE));

    // With category "sticker", the resulting path is "shop/v2/contents/sticker", followed by the
    // query in the order appended: app, lang, optional country, then the six size keys.
    String url = uriBuilder.build().toString();
    // GsonRequest is told the response class, so the JSON body is read as an ItemListEntry.
    // requestId and userData are handed to the request along with the listener.
    GsonRequest<ItemListEntry> listRequest = new GsonRequest<ItemListEntry>(Request.Method.GET, url, ItemListEntry.class,
        requestId, responseListener, userData);
    // The same three headers, taken from the client at call time, are set on every request this
    // class builds.
    listRequest.addHeader("Duid", client.getDuid());
    listRequest.addHeader("Access-token", client.getAccessToken());
    listRequest.addHeader("Content-Type", "application/json");
    // add() only enqueues the request, and this method returns before any response arrives. The
    // outcome is reported solely through the callback.
    RequestManager.getRequestQueue().add(listRequest);
  }


  /**
   * Accesses packages information list of specified type from the server for specific category
   * synchronously without any interface/listener
   */
  public static ItemListEntry getPackagesInfoListInSync(SsfClient client,
                                                        int requestId,
                                                        ItemType itemType,
                                                        Rect deviceResolution,
                                                        String category,
                                                        String app, Bundle userData)
      throws IllegalArgumentException, ExecutionException, InterruptedException, ContactException {

    // Uses the listener-free overload. The result is returned or thrown here instead of being
    // passed to a callback.
    validateCommonParams(client, deviceResolution);

    if (itemType == null) {
      throw new IllegalArgumentException("itemType cannot be null");
    }

    // The future is created first because the listener below is built around it. The listener
    // completes the future, and the future is what this method waits on.
    RequestFuture<ItemListEntry> requestFuture = RequestFuture.newFuture();
    // Passing the future and the class instead of an SsfListener makes the response go to the
    // waiting thread.
    ShopResponseListener<ItemListEntry> responseListener = new ShopResponseListener<>(requestFuture, ItemListEntry.class);

    // Same URL construction as getPackagesInfoList, including leaving out country when it is
    // empty.
    Uri.Builder uriBuilder = Uri.parse(client.getApiServerUrl())
        .buildUpon()
        .appendEncodedPath(SHOP_GET_CONTENT_LIST)
        .appendEncodedPath(category)
        .appendQueryParameter("app", app)
        .appendQueryParameter("lang", Locale.getDefault().toString());

    if (!TextUtils.isEmpty(client.getCountryCode())) {
      uriBuilder.appendQueryParameter("country", client.getCountryCode());
    }
    uriBuilder.appendQueryParameter("pnwidth", Integer.toString(CommonServerInterface.PANEL_WIDTH_VALUE))
        .appendQueryParameter("pnheight", Integer.toString(CommonServerInterface.PANEL_HEIGHT_VALUE))
        .appendQueryParameter("twidth", Integer.toString(CommonServerInterface.THUMBNAIL_WIDTH_VALUE))
        .appendQueryParameter("theight", Integer.toString(CommonServerInterface.THUMBNAIL_HEIGHT_VALUE))
        .appendQueryParameter("rwidth", Integer.toString(CommonServerInterface.PREVIEW_WIDTH_VALUE))
        .appendQueryParameter("rheight", Integer.toString(CommonServerInterface.PREVIEW_HEIGHT_VALUE));

    String url = uriBuilder.build().toString();
    GsonRequest<ItemListEntry> listRequest = new GsonRequest<ItemListEntry>(Request.Method.GET, url, ItemListEntry.class,
        requestId, responseListener, userData);
    listRequest.addHeader("Duid", client.getDuid());
    listRequest.addHeader("Access-token", client.getAccessToken());
    listRequest.addHeader("Content-Type", "application/json");
    // The request must be queued before get() is called below. Otherwise nothing would ever
    // complete the future, and the wait would not end.
    RequestManager.getRequestQueue().add(listRequest);

    // get() without a timeout blocks the calling thread until the future is completed. Volley's
    // RequestFuture throws ExecutionException when it is completed with an error and
    // InterruptedException when the waiting thread is interrupted. The value fits in SsfResult
    // because ItemListEntry must be a subtype for this assignment to compile.
    SsfResult result = requestFuture.get();
    if (result != null) {
      // Only SUCCEEDED returns a value. The cast is valid because the future was typed to
      // ItemListEntry.
      if (result.resultCode == ResultCode.SUCCEEDED) {
        return (ItemListEntry)result;
      } else {
        // Any other result code becomes a ContactException built from the result itself, so the
        // caller receives the server's result instead of a bare exception.
        throw new ContactException(result);
      }
    } else {
      // result code should not be null
      throw new ContactException(11000, "Internal Sdk Error");
    }
  }


  /**
   * Downloads stickers from server based on its identifier and category
   */
  public static void downloadSticker(SsfClient client,
                                     int requestId,
                                     String category,
                                     String stickerId,
                                     SsfListener callback,
                                     Rect deviceResolution,
                                     String app, Bundle userData)
      throws IllegalArgumentException {

    // The category is not checked here. Only the client, callback, resolution and sticker id are
    // validated.
    validateCommonParams(client, callback, deviceResolution);

    // TextUtils.isEmpty rejects both null and "" sticker ids.
    if(TextUtils.isEmpty(stickerId)) {
      throw new IllegalArgumentException("stickerId cannot be null or empty");
    }

    // The response is parsed as a DownloadItemEntry and delivered through the caller's
    // SsfListener.
    ShopResponseListener<DownloadItemEntry> responseListener = new ShopResponseListener<>(callback);
    // The path is category then stickerId, for example "shop/v2/contents/sticker/abc". Unlike the
    // package list, country is appended without an emptiness check. Only the content size (cwidth,
    // cheight) is sent, along with filetype "png".
    Uri.Builder uriBuilder = Uri.parse(client.getApiServerUrl())
        .buildUpon().appendEncodedPath(SHOP_GET_CONTENT_LIST).appendEncodedPath(category)
        .appendEncodedPath(stickerId)
        .appendQueryParameter("app", app)
        .appendQueryParameter("lang", Locale.getDefault().toString())
        .appendQueryParameter("country", client.getCountryCode())
        .appendQueryParameter("cwidth", Integer.toString(CommonServerInterface.CONTENT_WIDTH_VALUE))
        .appendQueryParameter("cheight", Integer.toString(CommonServerInterface.CONTENT_HEIGHT_VALUE))
        .appendQueryParameter("filetype", "png");

    String url = uriBuilder.build().toString();
    // The response is read into DownloadItemEntry, the same class used by the package and panel
    // calls.
    GsonRequest<DownloadItemEntry> downloadRequest = new GsonRequest<DownloadItemEntry>(Request.Method.GET,
        url, DownloadItemEntry.class, requestId, responseListener, userData);
    downloadRequest.addHeader("Duid", client.getDuid());
    downloadRequest.addHeader("Access-token", client.getAccessToken());
    downloadRequest.addHeader("Content-Type", "application/json");
    // Returns right after enqueuing, and the result arrives through the callback.
    RequestManager.getRequestQueue().add(downloadRequest);
  }

  /**
   * Downloads stickers from server based on its identifier and category synchronously
   */
  public static DownloadItemEntry downloadStickerInSync(SsfClient client,
                                                        int requestId,
                                                        String category,
                                                        String stickerId,
                                                        Rect deviceResolution,
                                                        String app, Bundle userData)
      throws IllegalArgumentException, ExecutionException, InterruptedException, ContactException {

    // There is no callback in the sync form, so only the client and resolution are checked before
    // the id.
    validateCommonParams(client, deviceResolution);

    if(TextUtils.isEmpty(stickerId)) {
      throw new IllegalArgumentException("stickerId cannot be null or empty");
    }

    // The future is typed to DownloadItemEntry so that the cast after get() below matches the
    // parsed class.
    RequestFuture<DownloadItemEntry> requestFuture = RequestFuture.newFuture();
    ShopResponseListener<DownloadItemEntry> responseListener = new ShopResponseListener<>(requestFuture, DownloadItemEntry.class);
    // Compared with downloadSticker, this URL also repeats the id as a "stickerid" query parameter
    // in addition to the path segment. For id "abc" the request carries both ".../abc" and
    // "stickerid=abc".
    Uri.Builder uriBuilder = Uri.parse(client.getApiServerUrl())
        .buildUpon().appendEncodedPath(SHOP_GET_CONTENT_LIST).appendEncodedPath(category)
        .appendEncodedPath(stickerId)
        .appendQueryParameter("stickerid", stickerId)
        .appendQueryParameter("app", app)
        .appendQueryParameter("lang", Locale.getDefault().toString())
        .appendQueryParameter("country", client.getCountryCode())
        .appendQueryParameter("cwidth", Integer.toString(CommonServerInterface.CONTENT_WIDTH_VALUE))
        .appendQueryParameter("cheight", Integer.toString(CommonServerInterface.CONTENT_HEIGHT_VALUE))
        .appendQueryParameter("filetype", "png");

    String url = uriBuilder.build().toString();
    GsonRequest<DownloadItemEntry> downloadRequest = new GsonRequest<DownloadItemEntry>(Request.Method.GET,
        url, DownloadItemEntry.class, requestId, responseListener, userData);
    downloadRequest.addHeader("Duid", client.getDuid());
    downloadRequest.addHeader("Access-token", client.getAccessToken());
    downloadRequest.addHeader("Content-Type", "application/json");
    // Queued before waiting, for the same reason as in the other InSync methods.
    RequestManager.getRequestQueue().add(downloadRequest);

    // Blocks until the listener completes the future. Errors completed into the future surface as
    // ExecutionException.
    SsfResult result = requestFuture.get();
    if (result != null) {
      // A SUCCEEDED result is returned as the DownloadItemEntry it was parsed into.
      if (result.resultCode == ResultCode.SUCCEEDED) {
        return (DownloadItemEntry)result;
      } else {
        // Any other result code is wrapped in a ContactException. A null result takes the branch
        // below with the fixed code 11000.
        throw new ContactException(result);
      }
    } else {
      // result code should not be null
      throw new ContactException(11000, "Internal Sdk Error");
    }
  }


  /**
   * Downloads stickers packages from server based on its identifier and type
   */
  public static void downloadStickerPackage(SsfClient client,
                                            int requestId,
                                            ItemType itemType,
                                            String category,
                                            String itemId,
                                            SsfListener callback,
                                            Rect deviceResolution,
                                            String app, Bundle userData)
      throws IllegalArgumentException {

    // itemType must be supplied but is not checked for null here. Only the client, callback,
    // resolution and itemId are validated.
    validateCommonParams(client, callback, deviceResolution);

    // The item id goes into both the path and the query, so it must be non-empty.
    if(TextUtils.isEmpty(itemId)) {
      throw new IllegalArgumentException("itemId cannot be null or empty");
    }

    // The response is delivered to the caller's SsfListener as a DownloadItemEntry.
    ShopResponseListener<DownloadItemEntry> responseListener = new ShopResponseListener<>(callback);
    // Sends all nine size and type parameters: panel, thumbnail, preview, content and filetype
    // "png". The id appears both as a path segment and as "stickerid", and country is appended
    // unconditionally.
    Uri.Builder uriBuilder = Uri.parse(client.getApiServerUrl())
        .buildUpon().appendEncodedPath(SHOP_GET_CONTENT_LIST).appendEncodedPath(category)
        .appendEncodedPath(itemId)
        .appendQueryParameter("stickerid", itemId)
        .appendQueryParameter("app", app)
        .appendQueryParameter("lang", Locale.getDefault().toString())
        .appendQueryParameter("country", client.getCountryCode())
        .appendQueryParameter("pnwidth", Integer.toString(CommonServerInterface.PANEL_WIDTH_VALUE))
        .appendQueryParameter("pnheight", Integer.toString(CommonServerInterface.PANEL_HEIGHT_VALUE))
        .appendQueryParameter("twidth", Integer.toString(CommonServerInterface.THUMBNAIL_WIDTH_VALUE))
        .appendQueryParameter("theight", Integer.toString(CommonServerInterface.THUMBNAIL_HEIGHT_VALUE))
        .appendQueryParameter("rwidth", Integer.toString(CommonServerInterface.PREVIEW_WIDTH_VALUE))
        .appendQueryParameter("rheight", Integer.toString(CommonServerInterface.PREVIEW_HEIGHT_VALUE))
        .appendQueryParameter("cwidth", Integer.toString(CommonServerInterface.CONTENT_WIDTH_VALUE))
        .appendQueryParameter("cheight", Integer.toString(CommonServerInterface.CONTENT_HEIGHT_VALUE))
        .appendQueryParameter("filetype", "png");

    // The built URL carries the category/itemId path followed by the query in the order appended
    // above.
    String url = uriBuilder.build().toString();
    GsonRequest<DownloadItemEntry> downloadRequest = new GsonRequest<DownloadItemEntry>(Request.Method.GET,
        url, DownloadItemEntry.class, requestId, responseListener, userData);
    downloadRequest.addHeader("Duid", client.getDuid());
    downloadRequest.addHeader("Access-token", client.getAccessToken());
    downloadRequest.addHeader("Content-Type", "application/json");
    // Enqueues and returns, and the result reaches the callback later.
    RequestManager.getRequestQueue().add(downloadRequest);
  }


  /**
   * Downloads sticker package from server based on its identifier and type synchronously
   */
  public static DownloadItemEntry downloadStickerPackageInSync(SsfClient client,
                                                               int requestId,
                                                               ItemType itemType,
                                                               String category,
                                                               String itemId,

                                                               Rect deviceResolution,
                                                               String app, Bundle userData)
      throws IllegalArgumentException, ExecutionException, InterruptedException, ContactException {

    // Only the client and resolution are checked, then the item id.
    validateCommonParams(client, deviceResolution);

    if(TextUtils.isEmpty(itemId)) {
      throw new IllegalArgumentException("itemId cannot be null or empty");
    }

    // The future and the typed listener are paired, so the value waited on below is parsed as
    // DownloadItemEntry.
    RequestFuture<DownloadItemEntry> requestFuture = RequestFuture.newFuture();
    ShopResponseListener<DownloadItemEntry> responseListener = new ShopResponseListener<>(requestFuture, DownloadItemEntry.class);
    // Same query as downloadStickerPackage, except that no "stickerid" parameter is added, so the
    // id travels only in the path.
    Uri.Builder uriBuilder = Uri.parse(client.getApiServerUrl())
        .buildUpon().appendEncodedPath(SHOP_GET_CONTENT_LIST).appendEncodedPath(category)
        .appendEncodedPath(itemId)
        .appendQueryParameter("app", app)
        .appendQueryParameter("lang", Locale.getDefault().toString())
        .appendQueryParameter("country", client.getCountryCode())
        .appendQueryParameter("pnwidth", Integer.toString(CommonServerInterface.PANEL_WIDTH_VALUE))
        .appendQueryParameter("pnheight", Integer.toString(CommonServerInterface.PANEL_HEIGHT_VALUE))
        .appendQueryParameter("twidth", Integer.toString(CommonServerInterface.THUMBNAIL_WIDTH_VALUE))
        .appendQueryParameter("theight", Integer.toString(CommonServerInterface.THUMBNAIL_HEIGHT_VALUE))
        .appendQueryParameter("rwidth", Integer.toString(CommonServerInterface.PREVIEW_WIDTH_VALUE))
        .appendQueryParameter("rheight", Integer.toString(CommonServerInterface.PREVIEW_HEIGHT_VALUE))
        .appendQueryParameter("cwidth", Integer.toString(CommonServerInterface.CONTENT_WIDTH_VALUE))
        .appendQueryParameter("cheight", Integer.toString(CommonServerInterface.CONTENT_HEIGHT_VALUE))
        .appendQueryParameter("filetype", "png");

    String url = uriBuilder.build().toString();
    GsonRequest<DownloadItemEntry> downloadRequest = new GsonRequest<DownloadItemEntry>(Request.Method.GET,
        url, DownloadItemEntry.class, requestId, responseListener, userData);
    downloadRequest.addHeader("Duid", client.getDuid());
    downloadRequest.addHeader("Access-token", client.getAccessToken());
    downloadRequest.addHeader("Content-Type", "application/json");
    // Must run before requestFuture.get(), or the wait would never be satisfied.
    RequestManager.getRequestQueue().add(downloadRequest);

    // Blocking wait with no timeout. It returns the value on SUCCEEDED and throws ContactException
    // for any other code or for a null result.
    SsfResult result = requestFuture.get();
    if (result != null) {
      if (result.resultCode == ResultCode.SUCCEEDED) {
        return (DownloadItemEntry)result;
      } else {
        throw new ContactException(result);
      }
    } else {
      // result code should not be null
      throw new ContactException(11000, "Internal Sdk Error");
    }
  }


  /**
   * Accesses panel url from the server for specific item type and category
   */
  public static void getPanelUrl(SsfClient client,
                                 int requestId,
                                 String category,
                                 String itemId,
                                 SsfListener callback,
                                 Rect deviceResolution,
                                 String app, Bundle userData)
      throws IllegalArgumentException {

    // The client, callback and resolution are checked before the two path values.
    validateCommonParams(client, callback, deviceResolution);

    // Unlike the download methods, the category here must also be non-empty. Null and "" are both
    // rejected, with a message that calls it contentType.
    if(TextUtils.isEmpty(category)) {
      throw new IllegalArgumentException("contentType cannot be null or empty");
    }
    // The item id is rejected when null or empty, with a message that calls it stickerId.
    if(TextUtils.isEmpty(itemId)) {
      throw new IllegalArgumentException("stickerId cannot be null or empty");
    }

    // The response is parsed as DownloadItemEntry and passed to the caller's listener.
    ShopResponseListener<DownloadItemEntry> responseListener = new ShopResponseListener<>(callback);
    // The path is built from SHOP_GET_CONTENT_LIST, category and itemId, with the same nine query
    // parameters as the sync package download and no "stickerid" key.
    Uri.Builder uriBuilder = Uri.parse(client.getApiServerUrl())
        .buildUpon().appendEncodedPath(SHOP_GET_CONTENT_LIST).appendEncodedPath(category)
        .appendEncodedPath(itemId)
        .appendQueryParameter("app", app)
        .appendQueryParameter("lang", Locale.getDefault().toString())
        .appendQueryParameter("country", client.getCountryCode())
        .appendQueryParameter("pnwidth", Integer.toString(CommonServerInterface.PANEL_WIDTH_VALUE))
        .appendQueryParameter("pnheight", Integer.toString(CommonServerInterface.PANEL_HEIGHT_VALUE))
        .appendQueryParameter("twidth", Integer.toString(CommonServerInterface.THUMBNAIL_WIDTH_VALUE))
        .appendQueryParameter("theight", Integer.toString(CommonServerInterface.THUMBNAIL_HEIGHT_VALUE))
        .appendQueryParameter("rwidth", Integer.toString(CommonServerInterface.PREVIEW_WIDTH_VALUE))
        .appendQueryParameter("rheight", Integer.toString(CommonServerInterface.PREVIEW_HEIGHT_VALUE))
        .appendQueryParameter("cwidth", Integer.toString(CommonServerInterface.CONTENT_WIDTH_VALUE))
        .appendQueryParameter("cheight", Integer.toString(CommonServerInterface.CONTENT_HEIGHT_VALUE))
        .appendQueryParameter("filetype", "png");

    // For category "sticker" and id "abc", the path is "shop/v2/contents/sticker/abc".
    String url = uriBuilder.build().toString();
    GsonRequest<DownloadItemEntry> downloadRequest = new GsonRequest<DownloadItemEntry>(Request.Method.GET,
            url, DownloadItemEntry.class, requestId, responseListener, userData);
    downloadRequest.addHeader("Duid", client.getDuid());
    downloadRequest.addHeader("Access-token", client.getAccessToken());
    downloadRequest.addHeader("Content-Type", "application/json");
    // Returns immediately after queueing.
    RequestManager.getRequestQueue().add(downloadRequest);
  }


  /**
   * Accesses panel url from the server for specific item type and category synchronously
   */

  public static DownloadItemEntry getPanelUrlInSync(SsfClient client,
                                 int requestId,
                                 String category,
                                 String itemId,
                                 Rect deviceResolution,
                                 String app, Bundle userData)
      throws IllegalArgumentException, ExecutionException, InterruptedException, ContactException {

    // The sync form checks the client and resolution first, then the two non-empty strings below.
    validateCommonParams(client, deviceResolution);

    // A null or empty category throws before any request is built.
    if(TextUtils.isEmpty(category)) {
      throw new IllegalArgumentException("contentType cannot be null or empty");
    }
    if(TextUtils.isEmpty(itemId)) {
      throw new IllegalArgumentException("stickerId cannot be null or empty");
    }

    // The future is created before the listener so the listener can complete it.
    RequestFuture<DownloadItemEntry> requestFuture = RequestFuture.newFuture();
    ShopResponseListener<DownloadItemEntry> responseListener = new ShopResponseListener<>(requestFuture, DownloadItemEntry.class);
    // The URL is identical to the one in getPanelUrl.
    Uri.Builder uriBuilder = Uri.parse(client.getApiServerUrl())
        .buildUpon().appendEncodedPath(SHOP_GET_CONTENT_LIST).appendEncodedPath(category)
        .appendEncodedPath(itemId)
        .appendQueryParameter("app", app)
        .appendQueryParameter("lang", Locale.getDefault().toString())
        .appendQueryParameter("country", client.getCountryCode())
        .appendQueryParameter("pnwidth", Integer.toString(CommonServerInterface.PANEL_WIDTH_VALUE))
        .appendQueryParameter("pnheight", Integer.toString(CommonServerInterface.PANEL_HEIGHT_VALUE))
        .appendQueryParameter("twidth", Integer.toString(CommonServerInterface.THUMBNAIL_WIDTH_VALUE))
        .appendQueryParameter("theight", Integer.toString(CommonServerInterface.THUMBNAIL_HEIGHT_VALUE))
        .appendQueryParameter("rwidth", Integer.toString(CommonServerInterface.PREVIEW_WIDTH_VALUE))
        .appendQueryParameter("rheight", Integer.toString(CommonServerInterface.PREVIEW_HEIGHT_VALUE))
        .appendQueryParameter("cwidth", Integer.toString(CommonServerInterface.CONTENT_WIDTH_VALUE))
        .appendQueryParameter("cheight", Integer.toString(CommonServerInterface.CONTENT_HEIGHT_VALUE))
        .appendQueryParameter("filetype", "png");

    String url = uriBuilder.build().toString();
    GsonRequest<DownloadItemEntry> downloadRequest = new GsonRequest<DownloadItemEntry>(Request.Method.GET,
        url, DownloadItemEntry.class, requestId, responseListener, userData);
    downloadRequest.addHeader("Duid", client.getDuid());
    downloadRequest.addHeader("Access-token", client.getAccessToken());
    downloadRequest.addHeader("Content-Type", "application/json");
    // Enqueued before waiting on the future.
    RequestManager.getRequestQueue().add(downloadRequest);

    // Blocks until completion. Only SUCCEEDED returns a value; any other code, or a null result,
    // throws ContactException.
    SsfResult result = requestFuture.get();
    if (result != null) {
      if (result.resultCode == ResultCode.SUCCEEDED) {
        return (DownloadItemEntry)result;
      } else {
        throw new ContactException(result);
      }
    } else {
      // result code should not be null
      throw new ContactException(11000, "Internal Sdk Error");
    }
  }

  /**
   * Accesses content lists from the server
   */
  public static void getContentTypes(SsfClient client,
                                     int requestId,
                                     SsfListener callback,
                                     Bundle userData)
      throws IllegalArgumentException {

    // This call needs no resolution, so the client-and-callback overload is used.
    validateCommonParams(client, callback);

    // The response is parsed as ContentTypes and passed to the caller's listener.
    ShopResponseListener<ContentTypes> responseListener = new ShopResponseListener<>(callback);
    // Only the prefix is appended, with no query, so the path ends with the trailing slash:
    // "shop/v2/contents/".
    Uri.Builder uriBuilder = Uri.parse(client.getApiServerUrl())
        .buildUpon().appendEncodedPath(SHOP_GET_CONTENT_LIST);

    // The URL is the server URL plus the bare prefix, with no query string.
    String url = uriBuilder.build().toString();
    GsonRequest<ContentTypes> listRequest = new GsonRequest<ContentTypes>(Request.Method.GET, url, ContentTypes.class,
        requestId, responseListener, userData);
    listRequest.addHeader("Duid", client.getDuid());
    listRequest.addHeader("Access-token", client.getAccessToken());
    listRequest.addHeader("Content-Type", "application/json");
    // Enqueues and returns, and the result arrives through the callback.
    RequestManager.getRequestQueue().add(listRequest);
  }


  /**
   * Accesses content lists from the server synchronously
   */
  public static ContentTypes getContentTypesInSync(SsfClient client,
                                     int requestId,
                                     Bundle userData)
      throws IllegalArgumentException, ExecutionException, InterruptedException, ContactException {

    // Only the client is checked, because this variant takes neither a listener nor a resolution.
    validateSsfClient(client);

    // The future is typed to ContentTypes, matching the cast on success below.
    RequestFuture<ContentTypes> requestFuture = RequestFuture.newFuture();
    ShopResponseListener<ContentTypes> responseListener = new ShopResponseListener<>(requestFuture, ContentTypes.class);
    // Same bare "shop/v2/contents/" path as getContentTypes.
    Uri.Builder uriBuilder = Uri.parse(client.getApiServerUrl())
        .buildUpon().appendEncodedPath(SHOP_GET_CONTENT_LIST);

    String url = uriBuilder.build().toString();
    GsonRequest<ContentTypes> listRequest = new GsonRequest<ContentTypes>(Request.Method.GET, url, ContentTypes.class,
        requestId, responseListener, userData);
    listRequest.addHeader("Duid", client.getDuid());
    listRequest.addHeader("Access-token", client.getAccessToken());
    listRequest.addHeader("Content-Type", "application/json");
    // Queued before get() so the future can be completed.
    RequestManager.getRequestQueue().add(listRequest);

    // Waits with no timeout, then returns ContentTypes on SUCCEEDED or throws ContactException
    // otherwise, with code 11000 when the result is null.
    SsfResult result = requestFuture.get();
    if (result != null) {
      if (result.resultCode == ResultCode.SUCCEEDED) {
        return (ContentTypes)result;
      } else {
        throw new ContactException(result);
      }
    } else {
      // result code should not be null
      throw new ContactException(11000, "Internal Sdk Error");
    }
  }

  /**
   * Accesses sub categories from the server for specific content type
   */
  public static void getCategoryList(SsfClient client,
                                     int requestId,
                                     String contentType,
                                     SsfListener callback,
                                     String app, Bundle userData)
      throws IllegalArgumentException {

    // contentType is not checked, so only the client and callback can make this throw.
    validateCommonParams(client, callback);

    // The response is parsed as CategoryList and passed to the caller's listener.
    ShopResponseListener<CategoryList> responseListener = new ShopResponseListener<>(callback);
    // The path adds contentType, then the literal "categories": "sticker" gives
    // "shop/v2/contents/sticker/categories". An empty contentType adds nothing because the path
    // already ends in "/", so the result is "shop/v2/contents/categories". Country is appended
    // without an emptiness check.
    Uri.Builder uriBuilder = Uri.parse(client.getApiServerUrl())
        .buildUpon().appendEncodedPath(SHOP_GET_CONTENT_LIST).appendEncodedPath(contentType)
        .appendEncodedPath("categories")
        .appendQueryParameter("app", app)
        .appendQueryParameter("lang", Locale.getDefault().toString())
        .appendQueryParameter("country", client.getCountryCode());

    // The query carries only app, lang and country, with no size parameters.
    String url = uriBuilder.build().toString();
    GsonRequest<CategoryList> listRequest = new GsonRequest<CategoryList>(Request.Method.GET, url, CategoryList.class,
        requestId, responseListener, userData);
    listRequest.addHeader("Duid", client.getDuid());
    listRequest.addHeader("Access-token", client.getAccessToken());
    listRequest.addHeader("Content-Type", "application/json");
    // Returns right after enqueuing.
    RequestManager.getRequestQueue().add(listRequest);
  }


  /**
   * Accesses sub categories from the server for specific content type synchronously
   */
  public static CategoryList getCategoryListInSync(SsfClient client,
                                     int requestId,
                                     String contentType,
                                     String app, Bundle userData)
      throws IllegalArgumentException, ExecutionException, InterruptedException, ContactException {

    // Only the client is validated, and contentType passes through unchecked.
    validateSsfClient(client);

    // The future is typed to CategoryList so the success cast below matches the parsed class.
    RequestFuture<CategoryList> requestFuture = RequestFuture.newFuture();
    ShopResponseListener<CategoryList> responseListener = new ShopResponseListener<>(requestFuture, CategoryList.class);
    // Same URL as getCategoryList.
    Uri.Builder uriBuilder = Uri.parse(client.getApiServerUrl())
        .buildUpon().appendEncodedPath(SHOP_GET_CONTENT_LIST).appendEncodedPath(contentType)
        .appendEncodedPath("categories")
        .appendQueryParameter("app", app)
        .appendQueryParameter("lang", Locale.getDefault().toString())
        .appendQueryParameter("country", client.getCountryCode());

    String url = uriBuilder.build().toString();
    GsonRequest<CategoryList> listRequest = new GsonRequest<CategoryList>(Request.Method.GET, url, CategoryList.class,
        requestId, responseListener, userData);
    listRequest.addHeader("Duid", client.getDuid());
    listRequest.addHeader("Access-token", client.getAccessToken());
    listRequest.addHeader("Content-Type", "application/json");
    // Enqueued before blocking on the future.
    RequestManager.getRequestQueue().add(listRequest);

    // Blocks until completion. A SUCCEEDED result is returned as CategoryList; any other code, or
    // a null result, becomes a ContactException.
    SsfResult result = requestFuture.get();
    if (result != null) {
      if (result.resultCode == ResultCode.SUCCEEDED) {
        return (CategoryList)result;
      } else {
        throw new ContactException(result);
      }
    } else {
      // result code should not be null
      throw new ContactException(11000, "Internal Sdk Error");
    }
  }

}
