/*
 * Shop-specific ErrorResponse adding no members; ShopResponseListener parses error bodies into it
 * for rcode and rmsg.
 */
package com.samsung.android.sdk.ssf.shop.io;

import com.samsung.android.sdk.ssf.account.io.ErrorResponse;

public class ShopErrorResponse extends ErrorResponse {

}
