/*
 * Result object with public, writable fields: an int token and three strings. The one-argument
 * constructor sets only mToken and leaves the three strings null, so any reader must handle null
 * when that constructor was used.
 */
package com.samsung.android.sdk.enhancedfeatures.easysignup.apis.response;

public class EnhanceAccountVerifyTNCResponse {

    public int mToken;
    public String mRequiredTNCAccepted;
    public String mRequiredPrivacyAccepted;
    public String mRequiredMarketingAgreementAccepted;

    public EnhanceAccountVerifyTNCResponse(int token, String RequiredTNCAccepted, String RequiredPrivacyAccepted,
            String RequiredMarketingAgreementAccepted) {
        mToken = token;
        mRequiredTNCAccepted = RequiredTNCAccepted;
        mRequiredPrivacyAccepted = RequiredPrivacyAccepted;
        mRequiredMarketingAgreementAccepted = RequiredMarketingAgreementAccepted;
    }

    public EnhanceAccountVerifyTNCResponse(int token) {
        mToken = token;
    }
}
