package com.samsung.android.sdk.ssf.account.io;

/**
 * Reply of the terms calls, read from XML: "Y" where the terms, the privacy policy or the
 * marketing agreement must (still) be accepted.
 */
public class VerifyTNCForEasySignupResponseVO {

	public String requiredTNCAccepted;
	public String requiredPrivacyAccepted;
	public String requiredMarketingAgreementAccepted;

}
