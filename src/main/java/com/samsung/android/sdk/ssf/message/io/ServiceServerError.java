/*
 * A mutable pair of a long code and a message string, set through public fields.
 */
package com.samsung.android.sdk.ssf.message.io;

public class ServiceServerError {

    public long rcode;
    public String rmsg;

    public ServiceServerError() {
    }

}
