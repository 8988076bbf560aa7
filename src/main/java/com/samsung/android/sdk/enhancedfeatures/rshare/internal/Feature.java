package com.samsung.android.sdk.enhancedfeatures.rshare.internal;

/**
 * Switches of the share SDK. DBHelper seeds the global settings table with the static values once,
 * when rshare.db is created.
 */
public class Feature {
    public static boolean sUseDebugMode = false;
    /**
     * Caps the first chunk of a multipart upload at 50 KB.
     */
    public static boolean sFirstSmallChunkEnabled = false;
    public static boolean sMultipleDownloadEnabled = true;
    public static boolean sEnableSettingPermissionCheck = false;
    public static boolean sTdkLogEnabled = false;
    public static boolean sUseMyOrs = false;

    /**
     * Downloads report progress while they run.
     */
    public static boolean getEnableDownloadProgress() {
        return true;
    }

    /**
     * The server ends a multipart upload by itself with its last chunk; off, the client ends it.
     */
    public static boolean getEnabledAutoEndMode() {
        return false;
    }

    public static boolean getEnabledFirstSmallChunk() {
        return sFirstSmallChunkEnabled;
    }

    /**
     * Upload keys of all large files are asked for in one request; off, one request per file.
     */
    public static boolean getEnabledMultiStart() {
        return false;
    }

    /**
     * Transaction ids carry the low digits of System.nanoTime.
     */
    public static boolean getEnabledTdkNanoId() {
        return false;
    }

    /**
     * Contents are stored with a 5 KB chunk size.
     */
    public static boolean uploadSmallChunk() {
        return false;
    }
}
