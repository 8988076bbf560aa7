/*
 * Holds four values that are fixed at construction: the authType, authDevice and deviceType
 * strings plus an int authResult. There are no setters, and the getters return the stored values
 * unchecked, including any nulls passed in.
 */
package com.samsung.android.sdk.enhancedfeatures.easysignup.apis.request;

/**
 * Shares its simple name with the response-package class;
 * EnhancedAccountPushListener.onAuthConfirm uses this request-package one.
 */
public class EnhancedAccount2FAConfirmInfo {

    private String authType;
    private String authDevice;
    private int authResult;
    private String deviceType;

    public EnhancedAccount2FAConfirmInfo(String authtype, String authdevice, int authresult, String deviceType) {
        authType = authtype;
        authDevice = authdevice;
        authResult = authresult;
        this.deviceType = deviceType;
    }

    public String getAuthType() {
        return authType;
    }

    public String getAuthDevice() {
        return authDevice;
    }

    public int getAuthResult() {
        return authResult;
    }

    public String getDeviceType() {
        return deviceType;
    }

}
