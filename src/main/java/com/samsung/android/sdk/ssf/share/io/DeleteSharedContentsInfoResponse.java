package com.samsung.android.sdk.ssf.share.io;

/**
 * Json Response class for the delete shared contents API; its body carries nothing used.
 */
public class DeleteSharedContentsInfoResponse {
}
