/*
 * Forwards account queries to the EnhancedAccount object returned by
 * SDKInterface.getEnhancedAccount(), which is fetched again on every call. When that object is
 * null, each of those methods logs an error and returns a fallback: null for strings and arrays,
 * and -1 for getSupportedFeatures. Methods that take an imsi replace a null or empty one with
 * SimUtil.getIMSI() before forwarding, so a blank argument means the IMSI from SimUtil. The two
 * getAccessToken methods instead call the static EnhancedAccountEx.getAccessToken directly,
 * without any account null check.
 */
package com.samsung.android.coreapps.common.wrapper;

import android.content.Context;
import android.text.TextUtils;

import com.samsung.android.coreapps.common.SDKInterface;
import com.samsung.android.coreapps.common.util.SimUtil;
import com.samsung.android.sdk.enhancedfeatures.easysignup.apis.EnhancedAccount;
import com.samsung.android.sdk.enhancedfeatures.easysignup.apis.EnhancedAccountEx;
import com.samsung.android.sdk.enhancedfeatures.easysignup.internal.util.ELog;

/**
 * Wrapper class for EnhancedFeatures SDK
 */
public class EnhancedFeaturesWrapper {
    /**
     * The tag passed to ELog in each null-account branch.
     */
    private final static String TAG = EnhancedFeaturesWrapper.class.getSimpleName();

    /**
     * Get information for Osp services & Sub IDs.
     */
    public static String getSIDs(String imsi) {
        // Stays null when no account is available; otherwise it holds whatever the account
        // returns.
        String sids = null;
        EnhancedAccount enhancedAccount = SDKInterface.getEnhancedAccount();
        if (enhancedAccount != null) {
            // TextUtils.isEmpty treats null and "" alike, so both fall back to SimUtil.getIMSI();
            // a non-empty value is passed through unchanged.
            imsi = TextUtils.isEmpty(imsi) ? SimUtil.getIMSI() : imsi;
            sids = enhancedAccount.getSIDs(imsi);
        } else {
            ELog.e("getSIDs : EnhancedAccount is null!", TAG);
        }
        return sids;
    }

    /**
     * Get the access token for EnhancedFeatures
     */
    public static String getAccessToken(Context context) {
        // Has no account null check and no IMSI argument, so the result comes entirely from
        // EnhancedAccountEx.
        return EnhancedAccountEx.getAccessToken(context);
    }

    public static String getAccessToken(Context context, String imsi) {
        // Applies the same blank-imsi fallback as the other methods, but inline in the argument.
        return EnhancedAccountEx.getAccessToken(context, TextUtils.isEmpty(imsi) ? SimUtil.getIMSI()
                : imsi);
    }

    /**
     * Get the refresh token for EnhancedFeatures
     */
    public static String getRefreshToken(String imsi) {
        String refreshToken = null;
        EnhancedAccount enhancedAccount = SDKInterface.getEnhancedAccount();
        if (enhancedAccount != null) {
            imsi = TextUtils.isEmpty(imsi) ? SimUtil.getIMSI() : imsi;
            // The refresh token is looked up for the resolved IMSI, whether that came from the
            // caller or from SimUtil.
            refreshToken = enhancedAccount.getRefreshToken(imsi);
        } else {
            ELog.e("getRefreshToken : EnhancedAccount is null!", TAG);
        }
        return refreshToken;
    }

    public static String getJoinSids(String imsi) {
        String joinedSids = null;
        EnhancedAccount enhancedAccount = SDKInterface.getEnhancedAccount();
        if (enhancedAccount != null) {
            imsi = TextUtils.isEmpty(imsi) ? SimUtil.getIMSI() : imsi;
            // Follows the same pattern as getSIDs but forwards to getJoinSIDs on the account.
            joinedSids = enhancedAccount.getJoinSIDs(imsi);
        } else {
            ELog.e("getJoinSids : EnhancedAccount is null!", TAG);
        }
        return joinedSids;
    }

    /**
     * Check the EnhancedFeatures Service
     */
    public static int getSupportedFeatures(Context context, int serviceId) {
        // -1 is returned only when there is no account; otherwise the result is whatever the
        // account reports for serviceId.
        int supportedFeatures = -1;
        EnhancedAccount enhancedAccount = SDKInterface.getEnhancedAccount();
        if (enhancedAccount != null) {
            supportedFeatures = enhancedAccount.getSupportedFeatures(context, serviceId);
        } else {
            ELog.e("getSupportedFeatures : EnhancedAccount is null!", TAG);
        }
        return supportedFeatures;
    }

    /**
     * Get service join information.
     */
    public static int[] getJoinServices(Context context) {
        // A null result here can mean either that there is no account or that the account itself
        // returned null.
        int[] serviceIds = null;
        EnhancedAccount enhancedAccount = SDKInterface.getEnhancedAccount();
        if (enhancedAccount != null) {
            serviceIds = enhancedAccount.getJoinServices(context);
        } else {
            ELog.e("getJoinServices : EnhancedAccount is null!", TAG);
        }
        return serviceIds;
    }

    /**
     * Get device unique id
     */
    public static String getDuid() {
        String duid = null;
        EnhancedAccount enhancedAccount = SDKInterface.getEnhancedAccount();
        if (enhancedAccount != null) {
            // This no-argument form forwards without any IMSI, unlike the overload below.
            duid = enhancedAccount.getDuid();
        } else {
            ELog.e("getDuid() : EnhancedAccount is null!", TAG);
        }
        return duid;
    }

    public static String getDuid(String imsi) {
        String duid = null;
        EnhancedAccount enhancedAccount = SDKInterface.getEnhancedAccount();
        if (enhancedAccount != null) {
            // Uses the blank-imsi fallback before forwarding, as in getSIDs.
            imsi = TextUtils.isEmpty(imsi) ? SimUtil.getIMSI() : imsi;
            duid = enhancedAccount.getDuid(imsi);
        } else {
            ELog.e("getDuid(String imsi) : EnhancedAccount is null!", TAG);
        }
        return duid;
    }

    public static String getMsidn(String imsi) {
        String msisdn = null;
        EnhancedAccount enhancedAccount = SDKInterface.getEnhancedAccount();
        if (enhancedAccount != null) {
            imsi = TextUtils.isEmpty(imsi) ? SimUtil.getIMSI() : imsi;
            // Forwards to the account's getMsisdn for the resolved IMSI.
            msisdn = enhancedAccount.getMsisdn(imsi);
        } else {
            ELog.e("getMsidn(String imsi) : EnhancedAccount is null!", TAG);
        }
        return msisdn;
    }

    /**
     * Get device phone number
     */
    public static String getMsidn() {
        String msisdn = null;
        EnhancedAccount enhancedAccount = SDKInterface.getEnhancedAccount();
        if (enhancedAccount != null) {
            // Forwards without an IMSI, so no SimUtil fallback is involved.
            msisdn = enhancedAccount.getMsisdn();
        } else {
            ELog.e("getMsidn() : EnhancedAccount is null!", TAG);
        }
        return msisdn;
    }

    /**
     * Get international mobile subscriber identity. <br>
     * for taking imsi, please use SimUtil.getIMSI();
     */
    public static String getImsi() {
        String imsi = null;
        EnhancedAccount enhancedAccount = SDKInterface.getEnhancedAccount();
        if (enhancedAccount != null) {
            // The value comes from the account, unlike the fallback in the imsi-taking methods,
            // which reads SimUtil.getIMSI().
            imsi = enhancedAccount.getImsi();
        } else {
            ELog.e("getImsi : EnhancedAccount is null!", TAG);
        }
        return imsi;
    }
}
