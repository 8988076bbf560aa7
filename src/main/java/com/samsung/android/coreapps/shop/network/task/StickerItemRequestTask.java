/*
 * Fetches one sticker's details with a GET to shop/v1/item/sticker on the shop address. The
 * sticker id and raw display size go in the query, and the Duid and access token go as headers.
 * Replies pass through the shared token-retry handling and then reach the response listener.
 * StickerItemRequest keeps the id as a number so AbstractJsonRequest can read it through
 * getItemId.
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
import com.samsung.android.coreapps.shop.network.entries.DownloadStickerEntry;
import com.samsung.android.coreapps.shop.network.entries.ErrorEntry;

public class StickerItemRequestTask extends AbstractShopRequestTask<DownloadStickerEntry> {

    private String mStickerId;

    public StickerItemRequestTask(String stickerId, Handler handler, String shopAddress,
            String uaAddress, String duid, String accessToken, String refreshToken, String deviceId,
            RequestListener.OnProcessAuthResultListener processAuthResultListener,
            RequestListener.OnProcessResponseListener<DownloadStickerEntry> processReponseListener) {
        super(handler, ShopConstants.TOKEN_DOWNLOADSTICKER, shopAddress, uaAddress, duid,
                accessToken, refreshToken, deviceId, processAuthResultListener,
                processReponseListener);

        // Kept as text for the query string, and parsed to a number only inside
        // StickerItemRequest.
        mStickerId = stickerId;

        mFuture = RequestFuture.newFuture();
    }

    @Override
    protected Request<DownloadStickerEntry> beforeRequest() {
        // For stickerId "123" on a 1080 by 2340 display, the query is
        // stickerid=123&rwidth=1080&rheight=2340.
        Uri.Builder uriBuilder = Uri.parse(mShopAddress).buildUpon().appendEncodedPath(
                "shop/v1/item/sticker")
                .appendQueryParameter("stickerid", mStickerId)
                .appendQueryParameter("rwidth", Integer.toString(DeviceUtils.getRawDisplayWidth()))
                .appendQueryParameter("rheight",
                        Integer.toString(DeviceUtils.getRawDisplayHeight()));

        String requestUrl = uriBuilder.build().toString();
        StickerItemRequest request = new StickerItemRequest(Request.Method.GET, requestUrl, mFuture,
                DownloadStickerEntry.class,
                mStickerId, mDeviceId);
        // Taken from the fields on each build, so a retry after a token refresh uses the new
        // values.
        request.addHeader("Duid", mDuid);
        request.addHeader("Access-Token", mAccessToken);
        request.setListener(this);

        return request;
    }

    @Override
    public void afterRequest(int statusCode, DownloadStickerEntry entry, final ErrorEntry error) {
        // The listener hears every attempt, including a failure that has just queued a retry.
        super.afterRequest(statusCode, entry, error);

        if (mProcessResponseListener != null) {
            mProcessResponseListener.onProcessResponse(statusCode, entry, error);
        }
    }

    public static class StickerItemRequest extends AbstractJsonRequest<DownloadStickerEntry> {

        private long mStickerId;

        public StickerItemRequest(int method, String url,
                RequestFuture<DownloadStickerEntry> future, Class<DownloadStickerEntry> entryClass,
                String stickerId, String deviceId) {
            super(method, url, future, entryClass, deviceId);
            // A null id leaves mStickerId at 0. A non-numeric id makes Long.parseLong throw
            // NumberFormatException, so beforeRequest throws instead of returning a request.
            if (stickerId != null) {
                this.mStickerId = Long.parseLong(stickerId);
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
            return mStickerId;
        }
    }
}
