package com.samsung.android.sdk.ssf.file.io;

import com.samsung.android.sdk.ssf.SsfResult;

/**
 * The bytes of a file downloaded from the file server.
 */
public class DownloadFileResponse extends SsfResult {

    private byte[] response;

    public void setResponse(byte[] response) {
        this.response = response;
    }

    public byte[] getResponse() {
        return response;
    }
}
