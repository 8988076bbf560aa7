package com.samsung.android.sdk.ssf.contact.server;

import com.samsung.android.sdk.ssf.common.model.ResultCode;

/**
 * Contact-specific codes in the 30000 range. ContactException has text for 30001 and 30002 only,
 * so 30010 is shown as "IO Error".
 */
public class ContactServerResultCode extends ResultCode {
    /**
     * Calling synchronous request from Main thread is not allowed.
     */
    public static final int MAIN_THREAD_NOT_ALLOWED = 30001;
    /**
     * Bad Access Token Specified in Request.
     */
    public static final int CONTACT_BAD_ACCESS_TOKEN = 30002;
    /**
     * There is no content.
     */
    public static final int CONTACT_NO_CONTENT = 30010;
}
