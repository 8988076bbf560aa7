/*
 * Result carrying a category list plus a count field set independently of the list's size.
 */
package com.samsung.android.sdk.ssf.shop.io;

import com.samsung.android.sdk.ssf.SsfResult;

import java.util.ArrayList;

public class CategoryList extends SsfResult {

    public int count;
    public ArrayList<Category> categories;

}
