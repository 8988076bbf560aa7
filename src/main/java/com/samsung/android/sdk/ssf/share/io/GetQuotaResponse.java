package com.samsung.android.sdk.ssf.share.io;

/**
 * Json Response class for the quota server's quota API; its body carries nothing used.
 */
public class GetQuotaResponse {
}
