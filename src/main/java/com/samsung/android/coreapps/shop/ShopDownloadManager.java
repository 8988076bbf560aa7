package com.samsung.android.coreapps.shop;

import android.os.Handler;

import com.android.volley.toolbox.RequestFuture;
import com.samsung.android.coreapps.shop.network.RequestListener;
import com.samsung.android.coreapps.shop.network.entries.DownloadItemEntry;
import com.samsung.android.coreapps.shop.network.entries.DownloadStickerEntry;
import com.samsung.android.coreapps.shop.network.entries.ItemListEntry;
import com.samsung.android.coreapps.shop.network.task.GetItemListRequestTask;
import com.samsung.android.coreapps.shop.network.task.StickerItemRequestTask;
import com.samsung.android.coreapps.shop.network.task.StickerPackageRequestTask;

/**
 * Thin static factories. Each one builds a request task from the caller's credentials and server
 * address, starts it, and returns that task's future. No retry or token handling happens in this
 * class.
 */
public class ShopDownloadManager {


    /**
     * Downloads the package and returns a {@link DownloadItemEntry}
     *
     * @param itemId                        Package Id
     * @param downloadPanel                 Panel icon or images
     * @param handler                       Callback handler
     * @param serverAddress                 Sticker Shop Server
     * @param uaAddress
     * @param duid
     * @param accessToken                   Access token
     * @param refreshToken                  Refresh token
     * @param deviceId
     * @param authenticatedListener         Listener for process authentication result
     * @param processResponseListener       Listener for process response from server
     * @return A {@link DownloadItemEntry} entry object
     */
    public static RequestFuture<DownloadItemEntry> downloadPackage(String itemId,
                                                                   boolean downloadPanel,
                                                                   final Handler handler,
                                                                   String serverAddress,
                                                                   String uaAddress,
                                                                   String duid,
                                                                   String accessToken,
                                                                   String refreshToken,
                                                                   String deviceId,
                                                                   RequestListener.OnProcessAuthResultListener authenticatedListener,
                                                                   RequestListener.OnProcessResponseListener<DownloadItemEntry> processResponseListener) {

        // itemId and downloadPanel are passed through to the task unchanged. downloadPanel selects
        // the panel icon or images.
        StickerPackageRequestTask requestTask = new StickerPackageRequestTask(itemId,
                downloadPanel,
                handler,
                serverAddress,
                uaAddress,
                duid,
                accessToken,
                refreshToken,
                deviceId,
                authenticatedListener,
                processResponseListener);

        // The task is started before its future is handed out, so the caller receives a future for
        // a request already under way.
        requestTask.execute();

        // Calling get() on this future blocks until the task completes it. Call it off any thread
        // that must stay responsive.
        return requestTask.getFuture();
    }

    /**
     * Requests the item list from the server and returns a {@link ItemListEntry}
     *
     * @param handler                       Callback handler
     * @param shopAddress                   Sticker Shop Server
     * @param uaAddress
     * @param duid
     * @param accessToken                   Access Token
     * @param refreshToken                  Refresh Token
     * @param deviceId
     * @param authenticatedListener         Listener for process authentication result
     * @param processResponseListener       Listener for process response from server
     * @return A {@link ItemListEntry} object which contains the list of sticker objects
     */
    public static RequestFuture<ItemListEntry> getItemList(final Handler handler,
                                                           final String shopAddress,
                                                           final String uaAddress, final String duid,
                                                           final String accessToken, final String refreshToken,
                                                           final String deviceId,
                                                           RequestListener.OnProcessAuthResultListener
                                                                   authenticatedListener,
                                                           RequestListener.OnProcessResponseListener<ItemListEntry> processResponseListener) {
        // The server address, tokens and device id are passed through unchanged.
        GetItemListRequestTask getItemListRequestTask = new GetItemListRequestTask(handler, shopAddress, uaAddress, duid, accessToken,
                refreshToken, deviceId, authenticatedListener,
                processResponseListener);
        getItemListRequestTask.execute();
        // As with the other methods, get() on this future blocks until the task completes it.
        return getItemListRequestTask.getFuture();
    }

    /**
     * Downloads a single sticker and returns a {@link DownloadStickerEntry}
     *
     * @param stickerId                     The Sticker Id
     * @param handler                       Callback handler
     * @param serverAddress                 Sticker Shop Server
     * @param uaAddress
     * @param duid
     * @param accessToken                   Access Token
     * @param refreshToken                  Refresh Token
     * @param deviceId
     * @param authenticatedListener         Listener for process authentication result
     * @param processResponseListener       Listener for process response from the server
     * @return a {@link DownloadStickerEntry} object which contains a sticker
     */
    public static RequestFuture<DownloadStickerEntry> downloadSticker(final String stickerId, final Handler handler,
                                                                      final String serverAddress, final String uaAddress, final String duid, final String accessToken,
                                                                      final String refreshToken,
                                                                      final String deviceId,
                                                                      RequestListener.OnProcessAuthResultListener authenticatedListener,
                                                                      RequestListener.OnProcessResponseListener<DownloadStickerEntry> processResponseListener) {
        // A single sticker is addressed by stickerId, while downloadPackage takes a package
        // itemId.
        StickerItemRequestTask stickerItemRequestTask = new StickerItemRequestTask(stickerId, handler, serverAddress, uaAddress, duid,
                accessToken, refreshToken, deviceId, authenticatedListener, processResponseListener);
        stickerItemRequestTask.execute();
        // get() on this future blocks until the task completes it.
        return stickerItemRequestTask.getFuture();
    }


}
