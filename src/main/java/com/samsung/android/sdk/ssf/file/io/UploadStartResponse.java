/*
 * SsfResult subclass carrying a timestamp, a tx_key string, a type and an array of
 * UploadFileTransaction entries; toString prints all four and shows null for an absent array.
 */
package com.samsung.android.sdk.ssf.file.io;

import com.samsung.android.sdk.ssf.SsfResult;

import java.util.Arrays;

public class UploadStartResponse extends SsfResult {
    public Long timestamp;
    public String tx_key;
    public String type;
    public UploadFileTransaction[] transaction;

    @Override
    public String toString() {
        // The transaction array is printed entry by entry.
        return "UploadStartResponse{" +
                "timestamp=" + timestamp +
                ", tx_key=" + tx_key +
                ", type=" + type +
                ", transaction=" + Arrays.toString(transaction) +
                '}';
    }
}
