/*
 * Mutable public fields describing one request's HTTP status, result code and server error.
 */
package com.samsung.android.sdk.ssf;

public class SsfResult {

    public String httpReqTdkId;
    public int httpStatusCode;
    public String httpErrorMsg;

    public int resultCode;
    public long serverErrorCode;
    public String serverErrorMsg;
}
