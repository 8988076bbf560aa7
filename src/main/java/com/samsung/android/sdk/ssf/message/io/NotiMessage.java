/*
 * A mutable record with a user id, a type string and two free-form data strings, all filled
 * through public fields.
 */
package com.samsung.android.sdk.ssf.message.io;

public class NotiMessage {

    public long userId;
    public String type;
    public String data1;
    public String data2;

    public NotiMessage() {
    }

}
