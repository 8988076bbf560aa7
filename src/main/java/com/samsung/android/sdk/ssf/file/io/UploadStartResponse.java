package com.samsung.android.sdk.ssf.file.io;

import com.samsung.android.sdk.ssf.SsfResult;

public class UploadStartResponse extends SsfResult {
    public Long timestamp;
    public String tx_key;
    public String type;
    public UploadFileTransaction[] transaction;

    @Override
    public String toString() {
        // Concatenating the transaction array prints its type and identity hash, not its entries.
        return "UploadStartResponse{" +
                "timestamp=" + timestamp +
                ", tx_key=" + tx_key +
                ", type=" + type +
                ", transaction=" + transaction +
                '}';
    }
}
