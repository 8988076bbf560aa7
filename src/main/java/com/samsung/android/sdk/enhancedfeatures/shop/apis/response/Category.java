/*
 * Public data holder pairing a numeric category id with its list of titles.
 */
package com.samsung.android.sdk.enhancedfeatures.shop.apis.response;

import java.util.ArrayList;

public class Category {
    public int categoryid;
    public ArrayList<ItemTitle> title;
}
