/*
 * Holds one category's numeric id and its list of language-tagged titles.
 */
package com.samsung.android.sdk.ssf.shop.io;

import java.util.ArrayList;

public class Category {

    public int categoryid;
    public ArrayList<ItemTitle> title;

}
