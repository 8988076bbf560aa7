package com.samsung.android.sdk.enhancedfeatures.shop.apis.listener;

/**
 * Success carries no data; failures arrive through the inherited onError.
 */
public interface ItemListDownloadListener extends BaseListener {

    /**
     * Called when downloading all of items is completed successfully
     */
    void onSuccess();
}
