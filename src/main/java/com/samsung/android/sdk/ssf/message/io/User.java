/*
 * Pairs a long DUID with an MSISDN string, fixed at construction. MessageRoomResult uses it for
 * its invalid and duplicated user lists.
 */
package com.samsung.android.sdk.ssf.message.io;

public class User {

    private long duid;
    private String msisdn;

    public User(long duid, String msisdn) {
        super();
        this.duid = duid;
        this.msisdn = msisdn;
    }

    public long getDuid() {
        return duid;
    }

    public String getMsisdn() {
        return msisdn;
    }

}
