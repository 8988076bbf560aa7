package com.samsung.android.sdk.enhancedfeatures.shop.apis.listener;

/**
 * Success delivers all content types as one array of strings.
 */
public interface ContentTypesListener extends BaseListener {

    /**
     * Called when all contentType information is obtained successfully
     *
     * @param items
     */
    void onSuccess(final String[] items);
}
