/*
 * Carries a single public, writable int token that the constructor sets.
 */
package com.samsung.android.sdk.enhancedfeatures.easysignup.apis.response;

public class EnhancedAccountGetPolicyResponse {

    public int mToken;

    public EnhancedAccountGetPolicyResponse(int token) {
        mToken = token;
    }

}
