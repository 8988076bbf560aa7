package com.samsung.android.sdk.enhancedfeatures.internal.common;

/**
 * Base of the error responses the SDK hands to its callers: an error code and a message.
 */
public class BaseErrorResponse {
    private int errorCode;
    private String errorMessage;

    public BaseErrorResponse() {
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }
}
