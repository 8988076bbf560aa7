/*
 * Fetches the sticker item list with a GET to shop/v1/item/list on the shop address, sending the
 * Duid and Access-Token headers. The query carries the category, locale, country, page size, raw
 * display size, sales code and product model. Replies go through the shared token-retry handling
 * before reaching the response listener. Every reply reaches onProcessResponse, including a
 * failure that has just queued a retry.
 */
package com.samsung.android.coreapps.shop.network.task;

import android.net.Uri;
import android.os.Handler;

import com.android.volley.Request;
import com.android.volley.toolbox.RequestFuture;
import com.samsung.android.coreapps.common.util.CscUtil;
import com.samsung.android.coreapps.shop.common.util.DeviceUtils;
import com.samsung.android.coreapps.shop.constant.ShopConstants;
import com.samsung.android.coreapps.shop.network.AbstractJsonRequest;
import com.samsung.android.coreapps.shop.network.RequestListener;
import com.samsung.android.coreapps.shop.network.entries.ErrorEntry;
import com.samsung.android.coreapps.shop.network.entries.ItemListEntry;
import com.samsung.android.coreapps.shop.utils.DeviceInfo;

import java.util.Locale;

public class GetItemListRequestTask extends AbstractShopRequestTask<ItemListEntry> {

    public GetItemListRequestTask(Handler handler, String shopAddress, String uaAddress, String duid,
            String accessToken, String refreshToken, String deviceId,
            RequestListener.OnProcessAuthResultListener processAuthResultListener,
            RequestListener.OnProcessResponseListener<ItemListEntry> processReponseListener) {
        super(handler, ShopConstants.TOKEN_GETITEMLIST, shopAddress, uaAddress,
                duid, accessToken, refreshToken, deviceId, processAuthResultListener,
                processReponseListener);

        mFuture = RequestFuture.newFuture();
    }

    @Override
    protected Request<ItemListEntry> beforeRequest() {
        // Uri.Builder percent-encodes the query values. For example, an en_US default locale and a
        // 1080 by 2340 raw display give langcd=en_US, rwidth=1080 and rheight=2340, and count is
        // always 20. Sales code and product model are sent lowercased.
        Uri.Builder uriBuilder = Uri.parse(mShopAddress).buildUpon()
                .appendEncodedPath("shop/v1/item/list")
                .appendQueryParameter("categoryid", String.valueOf(ShopConstants.ItemType.Sticker.getValue()))
                .appendQueryParameter("langcd", Locale.getDefault().toString())
                .appendQueryParameter("cntrycd", DeviceInfo.getCountryISO2L())
                .appendQueryParameter("count", "20")
                .appendQueryParameter("rwidth", Integer.toString(DeviceUtils.getRawDisplayWidth()))
                .appendQueryParameter("rheight", Integer.toString(DeviceUtils.getRawDisplayHeight()))
                .appendQueryParameter("sales_code", CscUtil.getCSC().toLowerCase())
                .appendQueryParameter("product_model", CscUtil.getProductCode().toLowerCase());

        String requestUrl = uriBuilder.build().toString();

        GetItemListRequest request = new GetItemListRequest(Request.Method.GET, requestUrl, mFuture,
                ItemListEntry.class, mDeviceId);
        // Both headers are read from the fields at build time, so a retry built after a token
        // refresh sends the new Duid and access token.
        request.addHeader("Duid", mDuid);
        request.addHeader("Access-Token", mAccessToken);
        request.setListener(this);
        return request;
    }

    @Override
    public void afterRequest(int statusCode, ItemListEntry entry, final ErrorEntry error) {
        // The superclass may queue a retry here, yet the listener is still told this attempt's
        // status and error.
        super.afterRequest(statusCode, entry, error);
        if (mProcessResponseListener != null) {
            mProcessResponseListener.onProcessResponse(statusCode, entry, error);
        }
    }

    /**
     * A plain GET with no body. It reports the sticker item type and an item id of zero to
     * AbstractJsonRequest.
     */
    public static class GetItemListRequest extends AbstractJsonRequest<ItemListEntry> {

        public GetItemListRequest(int method, String url, RequestFuture<ItemListEntry> future,
                Class<ItemListEntry> objClass, String deviceId) {
            super(method, url, future, objClass, deviceId);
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
            return 0;
        }
    }
}
