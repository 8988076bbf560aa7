package com.samsung.android.sdk.ssf.common.util;

/**
 * The gzip compress and decompress of the common code, under the SDK's name.
 */
public class Compressor extends com.samsung.android.coreapps.common.util.Compressor {
}
