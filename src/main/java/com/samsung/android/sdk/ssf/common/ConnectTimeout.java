/*
 * Holds a timeout in milliseconds, a retry count and a backoff multiplier, starting from
 * CommonConfig's defaults of 5,000 ms, one retry and 1.0. The three values follow the argument
 * order of Volley's DefaultRetryPolicy, and no value is checked.
 */
package com.samsung.android.sdk.ssf.common;

public class ConnectTimeout {
    private int timeout = CommonConfig.DEFAULT_TIME_OUT;
    private int retries = CommonConfig.DEFAULT_RETRY;
    private float backoffMult = CommonConfig.DEFAULT_BACKOFF;

    public ConnectTimeout() {
    }

    public ConnectTimeout(int timeout, int retries, float backoffMult) {
        this.timeout = timeout;
        this.retries = retries;
        this.backoffMult = backoffMult;
    }

    public void setTimeout(int timeout, int retries, float backoffMult) {
        this.timeout = timeout;
        this.retries = retries;
        this.backoffMult = backoffMult;
    }

    public int getTimeout() {
        return timeout;
    }


    public int getRetris() {
        return retries;
    }


    public float getBackoffMult() {
        return backoffMult;
    }


}
