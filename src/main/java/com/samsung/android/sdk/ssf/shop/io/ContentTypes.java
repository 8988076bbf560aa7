/*
 * Result whose only added field is an array of content type strings.
 */
package com.samsung.android.sdk.ssf.shop.io;

import com.samsung.android.sdk.ssf.SsfResult;

public class ContentTypes extends SsfResult {

    public String[] contents;

}
