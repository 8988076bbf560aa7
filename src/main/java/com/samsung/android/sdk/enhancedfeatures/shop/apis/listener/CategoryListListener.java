package com.samsung.android.sdk.enhancedfeatures.shop.apis.listener;

import com.samsung.android.sdk.enhancedfeatures.shop.apis.response.Category;

import java.util.ArrayList;

/**
 * Success delivers every category at once, in one list; failures arrive through onError.
 */
public interface CategoryListListener extends BaseListener {

    /**
     * Called when all category information is obtained successfully
     *
     * @param items
     */
    void onSuccess(final ArrayList<Category> items);
}
