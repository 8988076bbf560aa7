/*
 * Wraps the shop server calls for listing sticker items, downloading stickers, packages and panel
 * images, and fetching categories and content types. Item list and download requests share the
 * single listener mSsfListener, which forwards each response to the caller's Handler and then
 * routes it by its request token to the matching response method. Shared state matters: the static
 * maps decide whether a response starts an install task, and the instance fields itemListListener,
 * contentType and downloadListener hold whatever the latest call set. A response therefore uses
 * those latest values, not the ones in place when its request was sent.
 */
package com.samsung.android.sdk.enhancedfeatures.shop.internal.network.manager;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.samsung.android.sdk.enhancedfeatures.internal.common.CommonApplication;
import com.samsung.android.sdk.enhancedfeatures.internal.common.util.CommonPref;
import com.samsung.android.sdk.enhancedfeatures.shop.apis.EnhancedShopErrorCodes;
import com.samsung.android.sdk.enhancedfeatures.shop.apis.listener.CategoryListListener;
import com.samsung.android.sdk.enhancedfeatures.shop.apis.listener.ContentTypesListener;
import com.samsung.android.sdk.enhancedfeatures.shop.apis.listener.DownloadListener;
import com.samsung.android.sdk.enhancedfeatures.shop.apis.listener.ItemListDownloadListener;
import com.samsung.android.sdk.enhancedfeatures.shop.apis.response.ItemTitle;
import com.samsung.android.sdk.enhancedfeatures.shop.internal.constant.ItemType;
import com.samsung.android.sdk.enhancedfeatures.shop.internal.downloads.StickerHelper;
import com.samsung.android.sdk.enhancedfeatures.shop.internal.downloads.worker.InstallWorkerManager;
import com.samsung.android.sdk.enhancedfeatures.shop.internal.downloads.worker.StickerInstallWorker;
import com.samsung.android.sdk.ssf.SsfClient;
import com.samsung.android.sdk.ssf.SsfListener;
import com.samsung.android.sdk.ssf.SsfResult;
import com.samsung.android.sdk.ssf.shop.ShopManager;
import com.samsung.android.sdk.ssf.shop.io.Category;
import com.samsung.android.sdk.ssf.shop.io.CategoryList;
import com.samsung.android.sdk.ssf.shop.io.ContentTypes;
import com.samsung.android.sdk.ssf.shop.io.DownloadItemEntry;
import com.samsung.android.sdk.ssf.shop.io.ItemList;
import com.samsung.android.sdk.ssf.shop.io.ItemListEntry;
import com.samsung.android.sdk.ssf.shop.util.ShopLog;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Set;

public class ShopAgentManager {

    private static final String EXTRA_DOWNLOAD_PANEL = "extra_download_panel";
    private static final String TAG = ShopAgentManager.class.getSimpleName();
    /**
     * Keys are item ids as decimal strings. A key's presence lets a package response start
     * installing, and cancelling removes the key. The Boolean values are never read in this class.
     */
    public static HashMap<String, Boolean> downloadItemMap = new HashMap<>();
    /**
     * Keyed by content type. A successful item list response starts an InstallPanelTask only if
     * its content type is already a key. cancelGetItemTask cancels every stored task and empties
     * the map.
     */
    public static HashMap<String, InstallPanelTask> itemListContentTypeMap = new HashMap<>();
    /**
     * Each token is passed as the request id and comes back as the first onResponse argument,
     * where it selects the response method.
     */
    public static final int TOKEN_GETITEMLIST = 0;
    public static final int TOKEN_DOWNLOADITEMPACKAGE = 1;
    public static final int TOKEN_DOWNLOADSTICKER = 2;

    private Context context;
    private final String serviceName;
    private Handler mHandler;
    private SsfClient mSsfClient;

    /**
     * Overwritten by every getItemList call, so two overlapping calls both report to the second
     * listener.
     */
    private ItemListDownloadListener itemListListener;

    private String contentType;
    /**
     * Measured once in the constructor and sent with every item list and download request.
     */
    private Rect mDeviceResolution;

    /**
     * Set by each downloadPackage call and read when any package response arrives.
     */
    private DownloadListener downloadListener;

    public static ShopAgentManager buildShopManager(final Handler handler,
                                                 final Context context, final String serviceName) {
        return new ShopAgentManager(handler, context, serviceName);
    }

    private ShopAgentManager(Handler handler, final Context context, final String serviceName) {
        mHandler = handler;
        this.context = context;
        this.serviceName = serviceName;
        mDeviceResolution = getDeviceResolution(context);
        // The client is fetched once and reused for every request this instance sends.
        mSsfClient = CommonApplication.getSsfClient(null);
    }

    public void getItemList(final String contentType, final ItemListDownloadListener itemListListener) {

        this.itemListListener = itemListListener;
        this.contentType = contentType;
        // A default of 0 means no poll time has been saved. This class only reads the value.
        long latestTime = CommonPref.getLong("panel_update_polling_time", 0L);
        long curTime = System.currentTimeMillis();
        // 24 hours in milliseconds, 86,400,000. Example: latestTime = 1,000,000 and curTime =
        // 50,000,000 gives 50,000,000 <= 87,400,000, so the server is skipped and onSuccess is
        // posted.
        long GAP = 24 * 60 * 60 * 1000L;
        // The latestTime != 0 test forces a server request when no poll time is stored, even
        // though curTime would otherwise fall inside the window.
        if ((curTime <= latestTime + GAP) && (latestTime != 0)) {
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    // The field is read when the runnable runs, not when it is posted, so a later
                    // getItemList call can change which listener receives this success.
                    ShopAgentManager.this.itemListListener.onSuccess();
                }
            };

            CommonApplication.post(runnable);
        } else {
            // The response reaches mSsfListener with TOKEN_GETITEMLIST and is then handled by
            // onGetItemListResponse.
            ShopManager.getPackagesInfoList(mSsfClient, TOKEN_GETITEMLIST, ShopManager.ItemType.Sticker,
                    mSsfListener, mDeviceResolution, contentType, serviceName, null);
        }
    }

    private void onGetItemListResponse(SsfResult ssfResult, ItemListEntry responseEntry,
                                       ItemListDownloadListener itemListListener) {
        if (ssfResult.httpStatusCode == 200 && responseEntry != null) {
            // If no entry exists for the content type, the response is reported as a deregistered
            // account and no task starts.
            if (itemListContentTypeMap.containsKey(contentType)) {
                InstallPanelTask task = new InstallPanelTask(responseEntry, context,
                        itemListListener, contentType);
                task.execute();
                // Replaces the existing entry with the running task so cancelGetItemTask can
                // cancel it later.
                itemListContentTypeMap.put(contentType, task);
            } else {
                ShopLog.e("getItemList: Account Deregistered. ", TAG);
                itemListListener.onError(EnhancedShopErrorCodes.USER_DEREGISTERED, "Account Deregistered");
            }
        } else {
            final String error = "getItemList: Result Code[" + String.valueOf(ssfResult.httpStatusCode)
                    + "], Server Error Code[" + String.valueOf(ssfResult.serverErrorCode) + "], "
                    + "Server Error Message[" + ssfResult.serverErrorMsg + "]";

            ShopLog.e(error, TAG);
            // The HTTP status code is passed to the listener as the error code.
            itemListListener.onError(ssfResult.httpStatusCode, ssfResult.serverErrorMsg);
        }
    }

    public void canelItemDownloadTask(int categoryid, int itemid, final DownloadListener listener) {
        cancelItemInstalling(categoryid, itemid, listener);
    }

    public void cancelGetItemTask() {
        // Keys are collected first and removed after the loop, because removing entries while
        // iterating keySet would throw ConcurrentModificationException.
        LinkedList<String> contentTypeList = new LinkedList<>();
        if (!itemListContentTypeMap.isEmpty()) {
            Set<String> keys = itemListContentTypeMap.keySet();
            for (String key : keys) {
                InstallPanelTask task = itemListContentTypeMap.get(key);
                contentTypeList.add(key);
                if (task != null) {
                    // Passing true allows an InstallPanelTask that is already running to be
                    // interrupted.
                    task.cancel(true);
                }
            }

            for (String key : contentTypeList) {
                itemListContentTypeMap.remove(key);
            }
        }
    }

    private void cancelItemInstalling(int categoryid, int itemid, final DownloadListener listener) {
        // Only the sticker category is handled. Any other category id returns without calling the
        // listener.
        if (categoryid == ItemType.Sticker.getValue()) {
            StickerInstallWorker worker = (StickerInstallWorker)
                    InstallWorkerManager.getInstance().getManagedWorker(ItemType.Sticker,
                            String.valueOf(itemid));
            // A running worker is cancelled. Otherwise, if the id is still in downloadItemMap (its
            // package response has not arrived yet), removing it stops onDownloadPackageResponse
            // from starting an installer. In all three branches the listener receives
            // onDownloadCancel.
            if (worker != null) {
                worker.cancel(true);
                listener.onDownloadCancel(String.valueOf(itemid));
            } else {
                if (downloadItemMap.containsKey(String.valueOf(itemid))) {
                    downloadItemMap.remove(String.valueOf(itemid));
                    listener.onDownloadCancel(String.valueOf(itemid));
                } else {

                    ShopLog.e("cancelItemInstalling. No task to cancel. Id : " + itemid, TAG);
                    listener.onDownloadCancel(String.valueOf(itemid));
                }
            }
        }

    }

    public void downloadContent(final String itemId, final String contentType) {
        // The response comes back through mSsfListener with TOKEN_DOWNLOADSTICKER and is handled
        // by onDownloadStickerResponse, which reports nothing to any listener.
        ShopManager.downloadSticker(mSsfClient, TOKEN_DOWNLOADSTICKER, contentType,
                itemId, mSsfListener, mDeviceResolution, serviceName, null);
    }

    /**
     * The download runs synchronously on whichever thread calls onResponse, and installation
     * happens on that thread as well.
     */
    private void onDownloadStickerResponse(SsfResult ssfResult,
                                           DownloadItemEntry responseEntry) {
        if (ssfResult.httpStatusCode == 200 && responseEntry != null) {

            final String itemId = String.valueOf(responseEntry.item.itemid);
            ShopLog.d("sticker url : " + responseEntry.item.contenturl, TAG);

            File tmpDownloadFile = null;
            try {
                // The temp file is named after the hash code of the id string. For item id 12,
                // "12".hashCode() is 49*31+50 = 1569, so the file is "1569". Two downloads of the
                // same id at once would use the same path.
                tmpDownloadFile = new File(FileDownloadManager
                        .getTempDownloadDirectory(CommonApplication.getContext()),
                        String.valueOf(itemId.hashCode()));
                File downloadedFile = FileDownloadManager.getInstance().downloadSync(
                        responseEntry.item.contenturl, tmpDownloadFile, null);

                StickerHelper.installSticker(CommonApplication.getContext(), itemId, downloadedFile);
            } catch (IOException | InterruptedException e) {
                ShopLog.e(e, TAG);
            } finally {
                // The temp path is deleted whether installation succeeded or failed. A failed
                // delete is only logged.
                if (tmpDownloadFile != null && tmpDownloadFile.exists()) {
                    if (!tmpDownloadFile.delete()) {
                        ShopLog.d("tmpdownfile delete fail", TAG);
                    }
                }
            }

        } else {

            final String error = "DownloadSticker: Result Code[" + String.valueOf(ssfResult.httpStatusCode)
                    + "], Server Error Code[" + String.valueOf(ssfResult.serverErrorCode) + "], "
                    + "Server Error Message[" + ssfResult.serverErrorMsg + "]";

            ShopLog.e(error, TAG);
        }
    }

    public void downloadPackage(final String contentType, final String itemId,
                                final boolean downloadPanel, final DownloadListener downloadListener) {
        this.downloadListener = downloadListener;
        // The Bundle travels with the request and comes back as onResponse userData, where it
        // tells a panel response from a full package response.
        Bundle userData = new Bundle();
        userData.putBoolean(EXTRA_DOWNLOAD_PANEL, downloadPanel);
        if (downloadPanel) {
            // Downloading the panel image only, not the whole item file.
            ShopManager.getPanelUrl(mSsfClient, TOKEN_DOWNLOADITEMPACKAGE, contentType, itemId,
                    mSsfListener, mDeviceResolution, serviceName, userData);
        } else {
            // The id should already be in downloadItemMap before this request's response arrives;
            // otherwise the response starts no installer.
            ShopManager.downloadStickerPackage(mSsfClient, TOKEN_DOWNLOADITEMPACKAGE,
                    ShopManager.ItemType.Sticker, contentType, itemId, mSsfListener,
                    mDeviceResolution, serviceName, userData);
        }
    }

    private void onDownloadPackageResponse(SsfResult ssfResult,
                                           DownloadItemEntry responseEntry, boolean downloadPanel, DownloadListener downloadListener) {
        if (ssfResult.httpStatusCode == 200 && responseEntry != null) {

            // In panel mode only the panel image is downloaded and saved, and downloadListener is
            // not notified on success or on an IO failure.
            if (downloadPanel) {
                final String itemId = String.valueOf(responseEntry.item.itemid);

                File tmpDownloadFile = null;
                try {
                    tmpDownloadFile = new File(FileDownloadManager
                            .getTempDownloadDirectory(CommonApplication.getContext()),
                            String.valueOf(itemId.hashCode()));
                    File downloadedFile = FileDownloadManager.getInstance().downloadSync(
                            responseEntry.item.panelurl, tmpDownloadFile, null);

                    StickerHelper.savePackagePanelImage(CommonApplication.getContext(), itemId, downloadedFile);
                } catch (IOException | InterruptedException e) {
                    ShopLog.e(e, TAG);
                } finally {
                    if (tmpDownloadFile != null && tmpDownloadFile.exists()) {
                        if (!tmpDownloadFile.delete()) {
                            ShopLog.d("tmpdownfile delete fail", TAG);
                        }
                    }
                }
            } else {

                // An id that is missing, because it was cancelled or never registered, leaves the
                // response silently ignored.
                if (downloadItemMap.containsKey(String.valueOf(responseEntry.item.itemid))) {

                    StickerInstallWorker installWorker = new StickerInstallWorker(ItemType.Sticker,
                            String.valueOf(responseEntry.item.itemid), responseEntry.item.contenturl,
                            responseEntry, downloadListener);
                    // The worker gets the package listener captured at dispatch time, so it
                    // reports progress and results for this package.
                    installWorker.execute();
                }
            }
        } else {
            // Stays null when the response has no entry or item, so updateStatus may receive a
            // null package id.
            String packageId = null;
            final String error = "DownloadPackage: Result Code[" + String.valueOf(ssfResult.httpStatusCode)
                    + "], Server Error Code[" + String.valueOf(ssfResult.serverErrorCode) + "], "
                    + "Server Error Message[" + ssfResult.serverErrorMsg + "]";

            ShopLog.e(error, TAG);
            if (responseEntry != null && responseEntry.item != null) {
                packageId = String.valueOf(responseEntry.item.itemid);
            }
            downloadListener.updateStatus(packageId, DownloadListener.STATUS_FAILED);
        }
    }

    /**
     * Uses its own listener instead of mSsfListener, so this response bypasses the Handler and
     * token routing. Each server category is copied into the API category type.
     */
    public void getCategoryList (String contentType, final CategoryListListener callback
    ) throws IllegalArgumentException
    {
        SsfListener ssf_listener = new SsfListener()
        {
            public void onResponse (int what, Object item, SsfResult result, Object userData)
            {
                // The categories list is iterated directly, so a successful response must carry a
                // non-null list.
                if (result.httpStatusCode == 200 && item != null)
                {
                    ArrayList<Category> ssfCategories = ((CategoryList) item).categories;
                    ArrayList<com.samsung.android.sdk.enhancedfeatures.shop.apis.response.Category> apiCategories =
                            new ArrayList<>(ssfCategories.size());

                    for (Category ssfCategory : ssfCategories)
                    {
                        com.samsung.android.sdk.enhancedfeatures.shop.apis.response.Category apiCategory = new com.samsung
                                .android.sdk.enhancedfeatures.shop.apis.response.Category();
                        apiCategory.categoryid = ssfCategory.categoryid;

                        // A category without titles keeps the default title on the API object.
                        if (ssfCategory.title != null)
                        {
                            ArrayList<ItemTitle> apiItemTitleList = new ArrayList<>(ssfCategory.title.size());
                            for (com.samsung.android.sdk.ssf.shop.io.ItemTitle ssfItemTitle : ssfCategory.title)
                            {
                                ItemTitle apiItemTitle = new ItemTitle();
                                apiItemTitle.setLanguage(ssfItemTitle.lang);
                                apiItemTitle.setValue(ssfItemTitle.value);

                                apiItemTitleList.add(apiItemTitle);
                            }
                            apiCategory.title = apiItemTitleList;
                        }

                        apiCategories.add(apiCategory);
                    }
                    callback.onSuccess(apiCategories);
                }
                else
                {
                    ShopLog.e ("getCategoryList error", TAG);
                    // Unlike the item list path, the error code here is result.resultCode, not the
                    // HTTP status.
                    callback.onError(result.resultCode, result.serverErrorMsg);
                }
            }

            public void onProgress (int what, int progressStatus, Object userData)
            {
                // This method is not needed
            }
        };
        // Request id 10 matches none of the TOKEN_ constants. It does not matter here, because the
        // response goes only to ssf_listener.
        ShopManager.getCategoryList(mSsfClient, 10, contentType, ssf_listener, serviceName, null);
    }

    public void getContentTypes(final ContentTypesListener callback)
    {
        SsfListener ssf_listener = new SsfListener()
        {
            public void onResponse (int what, Object item, SsfResult result, Object userData)
            {
                if (result.httpStatusCode == 200 && item != null)
                {
                    // The server's contents value is handed to the callback unchanged, with no
                    // conversion.
                    callback.onSuccess(((ContentTypes) item).contents);
                }
                else
                {
                    ShopLog.e ("getContentTypes error", TAG);
                    callback.onError(result.resultCode, result.serverErrorMsg);
                }
            }

            public void onProgress (int what, int progressStatus, Object userData)
            {
                // This method is not needed
            }
        };
        ShopManager.getContentTypes(mSsfClient, 10, ssf_listener, null);
    }

    /**
     * Static, so it needs no instance. It downloads and saves a panel image synchronously on the
     * calling thread. A null panelurl makes it do nothing, and errors are only logged.
     */
    public static void installPackagePanel(final ItemList itemList) {
        String panelurl = itemList.panelurl;
        String itemId = String.valueOf(itemList.itemid);
        if (panelurl != null) {

            File tmpDownloadFile = null;
            try {
                // Uses the same hash-named temp file scheme as the other download paths, so a
                // panel download and a sticker download for the same id share one path.
                tmpDownloadFile = new File(FileDownloadManager
                        .getTempDownloadDirectory(CommonApplication.getContext()),
                        String.valueOf(itemId.hashCode()));
                File downloadedFile = FileDownloadManager.getInstance().downloadSync(
                        panelurl, tmpDownloadFile, null);

                StickerHelper.savePackagePanelImage(CommonApplication.getContext(), itemId, downloadedFile);

            } catch (IOException | InterruptedException e) {
                ShopLog.e(e, TAG);
            } finally {
                if (tmpDownloadFile != null && tmpDownloadFile.exists()) {
                    if (!tmpDownloadFile.delete()) {
                        ShopLog.d("tmpdownfile delete fail", TAG);
                    }
                }
            }
        }
    }

    SsfListener mSsfListener = new SsfListener() {

        public void onResponse (int token /* identify request operation here */,
                                Object item, /* object the response, type depends on the token */
                                SsfResult result, /* some other query results in addition to Http status code */
                                Object userData /* request extras, a Bundle for package downloads */) {

            // The Handler gets what = token, arg1 = HTTP status and obj = response item before any
            // response method runs. A null Handler only skips this notification.
            if(mHandler != null) {
                mHandler.obtainMessage(token, result.httpStatusCode, 0, item).sendToTarget();
            }
            // Use the value of token to differentiate the source of this response
            if (token == TOKEN_GETITEMLIST) {
                // The cast relies on the token. A TOKEN_GETITEMLIST response must carry an
                // ItemListEntry or null.
                ItemListEntry itemListEntry = (ItemListEntry) item;
                onGetItemListResponse(result, itemListEntry, itemListListener);
            } else if (token == TOKEN_DOWNLOADSTICKER) {
                DownloadItemEntry downloadStickerEntry = (DownloadItemEntry) item;
                onDownloadStickerResponse(result, downloadStickerEntry);
            } else if (token == TOKEN_DOWNLOADITEMPACKAGE) {
                DownloadItemEntry downloadItemEntry = (DownloadItemEntry) item;
                // userData must be the Bundle built in downloadPackage. A missing flag reads as
                // false, which selects the full package path.
                boolean downloadPanel = ((Bundle) userData).getBoolean(EXTRA_DOWNLOAD_PANEL);
                onDownloadPackageResponse(result, downloadItemEntry, downloadPanel, downloadListener);
            }

        }

        public void onProgress (int what, int progressStatus, Object userData) {
            // Progress is not used
        }

    };

    private Rect getDeviceResolution(Context context) {
        // Uses the default display's metrics in pixels. For a 1080x2220 screen the result is
        // Rect(0, 0, 1080, 2220).
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        display.getMetrics(dm);
        int width = dm.widthPixels;
        int height = dm.heightPixels;

        return new Rect(0, 0, width, height);
    }
}
