/*
 * Pairs a child item id with its list of language and value talkback entries.
 */
package com.samsung.android.sdk.ssf.shop.io;

import java.util.ArrayList;

public class Children {

    public long itemid;
    public ArrayList<Talkback> talkback;
}
