/*
 * Holds three recipient strings set by the constructor; the fields stay public, mutable and
 * unchecked.
 */
package com.samsung.android.sdk.ssf.share.io;

public class RecipientData {
    public RecipientData(String to_ccc, String to_number, String to_index) {
        this.to_ccc = to_ccc;
        this.to_number = to_number;
        this.to_index = to_index;
    }

    public String to_ccc;
    public String to_number;
    public String to_index;
}
