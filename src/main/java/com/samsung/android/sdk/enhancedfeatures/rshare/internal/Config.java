package com.samsung.android.sdk.enhancedfeatures.rshare.internal;

/**
 * Upload sizes of the share SDK. Both are defaults for the global settings "multi_upload_size" and
 * "chunk_size".
 */
public class Config {
    /**
     * Files of this size or larger are uploaded in chunks.
     */
    public static final long MULTI_UPLOAD_SIZE = 5 * 1024 * 1024;

    private static final long MAX_CHUNK_SIZE = 1024 * 1024;

    public static long getMaxChunkSize() {
        return MAX_CHUNK_SIZE;
    }
}
