/*
 * Holds a timestamp, a transaction key, a size, a type and an array of UploadFileTransaction
 * entries on top of the inherited SsfResult fields.
 */
package com.samsung.android.sdk.ssf.file.io;

import com.samsung.android.sdk.ssf.SsfResult;

import java.util.Arrays;

public class UploadCancelOrEndResponse  extends SsfResult {
    public Long timestamp;
    public String tx_key;
    /**
     * A primitive int, so it reads 0 when not set, unlike the boxed timestamp, which can be null.
     */
    public int size;
    public String type;
    public UploadFileTransaction[] transaction;

    @Override
    public String toString() {
        // The transaction array is printed entry by entry.
        return "UploadCancelOrEndResponse{" +
                "timestamp=" + timestamp +
                ", tx_key=" + tx_key +
                ", type=" + type +
                ", size=" + size +
                ", transaction=" + Arrays.toString(transaction) +
                '}';
    }
}
