/*
 * Value object built through one of four constructors, each filling a different subset of fields.
 * Fields a constructor skips keep their Java defaults: null for strings and 0 for numbers. The
 * four- and six-argument constructors chain to the three-argument one for authCode, mn and
 * requestTime, then add their extra fields.
 */
package com.samsung.android.sdk.enhancedfeatures.easysignup.apis.request;

public class EnhancedAccount2FARequestInfo {
    private long requestTime;
    private long mDuid;
    private int mDevice_Idx;
    private String mn;
    private String deviceType;
    private String authType;
    private String pushType;
    private String authCode;

    /**
     * Base constructor for authCode, mn and requestTime; two of the other constructors chain here,
     * so a change here reaches them too.
     */
    public EnhancedAccount2FARequestInfo(String auth_code, String mn, long request_time) {
        authCode = auth_code;
        this.mn = mn;
        requestTime = request_time;
    }

    public EnhancedAccount2FARequestInfo(String auth_code, String mn, long request_time, String deviceType) {
        this(auth_code, mn, request_time);
        this.deviceType = deviceType;
    }

    /**
     * Assigns authCode, mn and requestTime directly instead of chaining, so a change to the base
     * constructor is not picked up here. This is the only constructor that sets mDuid and
     * mDevice_Idx.
     */
    public EnhancedAccount2FARequestInfo(String auth_code, String mn, long request_time, long duid, int device_idx) {
        authCode = auth_code;
        this.mn = mn;
        requestTime = request_time;
        mDuid = duid;
        mDevice_Idx = device_idx;
    }

    public EnhancedAccount2FARequestInfo(String pushType, String authType, String auth_code, String mn,
            long request_time, String deviceType) {
        this(auth_code, mn, request_time);
        this.pushType = pushType;
        this.authType = authType;
        this.deviceType = deviceType;
    }

    /**
     * getPushType and getAuthType return null unless the six-argument constructor was used.
     */
    public String getPushType() {
        return pushType;
    }

    public String getAuthType() {
        return authType;
    }

    public String getAuthCode() {
        return authCode;
    }

    public long getRequestTime() {
        return requestTime;
    }

    public String getModelNumber() {
        return mn;
    }

    public String getDeviceType() {
        return deviceType;
    }

}
