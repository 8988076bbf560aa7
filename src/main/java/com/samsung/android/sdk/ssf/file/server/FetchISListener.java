package com.samsung.android.sdk.ssf.file.server;

import android.os.Bundle;

import java.io.InputStream;

/**
 * Supplies a new InputStream for an upload request.
 */
public interface FetchISListener {
    /**
     * @param data user data of the request
     * @return the InputStream to upload from
     */
    public InputStream refreshInputStream(Bundle data);
}
