/*
 * Response value built by one of four constructors. Each sets the token plus its own subset of
 * duid, success count, service id and the remove-setting-account flag, and the other fields keep
 * Java defaults. For example, new EnhancedAccountResponseInfo(5, 2) gives getToken 5,
 * getSuccessCount 2, getServiceId 0, getDuid null and getRemoveSettingAccount false.
 */
package com.samsung.android.sdk.enhancedfeatures.easysignup.apis.response;

public class EnhancedAccountResponseInfo {
    private int mToken;
    private int mSuccessCount;
    private int mServiceId;
    private String mDuid;
    private boolean mRemoveSettingAccount;

    /**
     * The only constructor that sets mDuid; the success count stays 0 here.
     */
    public EnhancedAccountResponseInfo(int token, String duid) {
        mToken = token;
        mDuid = duid;
    }

    public EnhancedAccountResponseInfo(int token, int successCount) {
        mToken = token;
        mSuccessCount = successCount;
    }

    public EnhancedAccountResponseInfo(int token, int successCount, boolean removeSettingAccount) {
        mToken = token;
        mSuccessCount = successCount;
        mRemoveSettingAccount = removeSettingAccount;
    }

    public EnhancedAccountResponseInfo(int token, int successCount, int service_id) {
        mToken = token;
        mSuccessCount = successCount;
        mServiceId = service_id;
    }

    public int getToken() {
        return mToken;
    }

    public int getSuccessCount() {
        return mSuccessCount;
    }

    public int getServiceId() {
        return mServiceId;
    }

    public String getDuid() {
        return mDuid;
    }

    public boolean getRemoveSettingAccount() {
        return mRemoveSettingAccount;
    }
}
