package com.samsung.android.sdk.ssf.file.io;

import com.samsung.android.sdk.ssf.SsfResult;

/**
 * Json Response class for the remove directory API.
 */
public class RemoveDirectoryResponse extends SsfResult {
}
