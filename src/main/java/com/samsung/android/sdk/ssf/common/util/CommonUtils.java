package com.samsung.android.sdk.ssf.common.util;

public class CommonUtils {

    /**
     * The API id a request carries: the device id, the service id and the current time in
     * milliseconds, joined.
     */
    public static String getTdkApiId(int serviceId, String deviceId) {
        return deviceId + serviceId + System.currentTimeMillis();
    }
}
