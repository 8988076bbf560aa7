/*
 * Error object built on BaseErrorResponse. The two-argument constructor fills in the code and the
 * message through the inherited setters, after the implicit no-argument superclass constructor has
 * run.
 */
package com.samsung.android.sdk.enhancedfeatures.easysignup.apis.response;

import com.samsung.android.sdk.enhancedfeatures.internal.common.BaseErrorResponse;

public class EnhancedAccountErrorResponse extends BaseErrorResponse {

    public EnhancedAccountErrorResponse() {
        super();
    }

    public EnhancedAccountErrorResponse(int code, String message) {
        setErrorCode(code);
        setErrorMessage(message);
    }
}
