/*
 * Holds a numeric rcode with its rmsg text.
 */
package com.samsung.android.coreapps.chat.model.file;

public class OrsError {
    /**
     * These constants are long like rcode, so they can be compared to it directly.
     */
    public static final long RESULT_CODE_FILE_DOES_NOT_EXIST = 0x7D02;
    public static final long RESULT_CODE_RESOURCE_DOES_NOT_EXIST = 0x7D06;
    public long rcode;
    public String rmsg;
}
