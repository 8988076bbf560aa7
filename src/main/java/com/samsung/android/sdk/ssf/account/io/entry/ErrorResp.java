package com.samsung.android.sdk.ssf.account.io.entry;

public class ErrorResp extends Entry {

    protected long rcode;
    protected String rmsg;
    protected int left_blocking_hour; // in hours

    public long getRcode() {
        return rcode;
    }

    public String getRmsg() {
        return rmsg;
    }


    public int getLeftBlockingHour() {
        return left_blocking_hour;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("Error [rcode=");
        builder.append(rcode).append(", rmsg=").append(rmsg).append("]");

        return builder.toString();
    }
}
