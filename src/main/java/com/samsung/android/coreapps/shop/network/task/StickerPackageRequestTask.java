/*
 * Fetches one sticker package with a GET to shop/v1/item/package on the shop address. The query
 * holds the item id, category, locale, country and raw display size, and the Duid and access token
 * go as headers. Replies pass through the shared token-retry handling and then reach the response
 * listener. StickerPackageRequest is an inner class: it parses the item id to a number for
 * getItemId and writes the download-panel flag back onto the task.
 */
package com.samsung.android.coreapps.shop.network.task;

import android.net.Uri;
import android.os.Handler;

import com.android.volley.Request;
import com.android.volley.toolbox.RequestFuture;
import com.samsung.android.coreapps.shop.common.util.DeviceUtils;
import com.samsung.android.coreapps.shop.constant.ShopConstants;
import com.samsung.android.coreapps.shop.network.AbstractJsonRequest;
import com.samsung.android.coreapps.shop.network.RequestListener;
import com.samsung.android.coreapps.shop.network.entries.DownloadItemEntry;
import com.samsung.android.coreapps.shop.network.entries.ErrorEntry;
import com.samsung.android.coreapps.shop.utils.DeviceInfo;

import java.util.Locale;

public class StickerPackageRequestTask extends AbstractShopRequestTask<DownloadItemEntry> {

    private String mItemId;
    /**
     * Set by the constructor, and again by StickerPackageRequest on each build, both times with
     * the value passed in.
     */
    private boolean mDownloadPanel;

    public StickerPackageRequestTask(String itemId, boolean downloadPanel, Handler handler,
            String shopAddress, String uaAddress, String duid, String accessToken,
            String refreshToken, String deviceId,
            RequestListener.OnProcessAuthResultListener processAuthResultListener,
            RequestListener.OnProcessResponseListener<DownloadItemEntry> processReponseListener) {
        super(handler, ShopConstants.TOKEN_DOWNLOADITEMPACKAGE, shopAddress, uaAddress,
                duid, accessToken, refreshToken, deviceId, processAuthResultListener,
                processReponseListener
        );

        mItemId = itemId;
        mDownloadPanel = downloadPanel;
        // The base class links every queued request to this future, so it must exist before
        // execute.
        mFuture = RequestFuture.newFuture();
    }

    @Override
    protected Request<DownloadItemEntry> beforeRequest() {
        // Example: itemId "42" under an en_US locale gives itemid=42 and langcd=en_US, alongside
        // the category, country and display-size values.
        Uri.Builder uriBuilder = Uri.parse(mShopAddress).buildUpon()
                .appendEncodedPath("shop/v1/item/package")
                .appendQueryParameter("categoryid", String.valueOf(ShopConstants.ItemType.Sticker.getValue()))
                .appendQueryParameter("itemid", mItemId)
                .appendQueryParameter("langcd", Locale.getDefault().toString())
                .appendQueryParameter("cntrycd", DeviceInfo.getCountryISO2L())
                .appendQueryParameter("rwidth",
                        Integer.toString(DeviceUtils.getRawDisplayWidth()))
                .appendQueryParameter("rheight",
                        Integer.toString(DeviceUtils.getRawDisplayHeight()));

        String requestUrl = uriBuilder.build().toString();

        StickerPackageRequest request = new StickerPackageRequest(Request.Method.GET,
                requestUrl, mFuture, DownloadItemEntry.class,
                mDownloadPanel, mItemId, mDeviceId);
        // Read at build time, so a retry built after a token refresh carries the refreshed values.
        request.addHeader("Duid", mDuid);
        request.addHeader("Access-Token", mAccessToken);
        request.setListener(this);

        return request;
    }

    @Override
    public void afterRequest(int statusCode, DownloadItemEntry entry, final ErrorEntry error) {
        // The listener hears every attempt, including a failure that has just queued a retry.
        super.afterRequest(statusCode, entry, error);
        if (mProcessResponseListener != null) {
            mProcessResponseListener.onProcessResponse(statusCode, entry, error);
        }
    }

    public class StickerPackageRequest extends AbstractJsonRequest<DownloadItemEntry> {

        private long mItemId;

        public StickerPackageRequest(int method, String url, RequestFuture<DownloadItemEntry> future,
                Class<DownloadItemEntry> objClass, boolean downloadPanel, String itemId,
                String deviceId) {
            super(method, url, future, objClass, deviceId);

            // This write to the task's field is why the class is not static. beforeRequest passes
            // the field's own value, so the flag keeps its value.
            StickerPackageRequestTask.this.mDownloadPanel = downloadPanel;

            // A null id leaves mItemId at 0. A non-numeric id makes Long.parseLong throw
            // NumberFormatException, so beforeRequest fails instead of returning a request.
            if (itemId != null) {
                this.mItemId = Long.parseLong(itemId);
            }
        }

        @Override
        protected String getBodyMessage() {
            return null;
        }

        @Override
        protected ShopConstants.ItemType getItemType() {
            return ShopConstants.ItemType.Sticker;
        }

        @Override
        protected long getItemId() {
            // Returns 0 when no item id was given.
            return mItemId;
        }
    }
}
