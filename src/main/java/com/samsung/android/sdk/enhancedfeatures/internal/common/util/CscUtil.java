/*
 * Reads sales-code and model system properties through SystemPropertiesRef and answers region
 * questions from them. setCSCs must run first: it stores the sales code in the static mCSC, which
 * getCSC, isAusDevice and getCountryCodeFromCSC (and through it isChinaCountryCode) read
 * afterwards.
 */
package com.samsung.android.sdk.enhancedfeatures.internal.common.util;

import android.text.TextUtils;

import com.samsung.android.sdk.enhancedfeatures.internal.common.util.sdl.SystemPropertiesRef;

public class CscUtil {
    private static final String TAG = CscUtil.class.getSimpleName();
    private static final String KEY_SYSTEM_PROPS_CSC1 = "ro.csc.sales_code";
    private static final String KEY_SYSTEM_PROPS_CSC2 = "ril.csc.sales_code";
    private static final String KEY_SYSTEM_PROPS_CSC3 = "ril.sales_code";
    private static final String KEY_SYSTEM_PROPS_CSC4 = "ro.product.model";
    /**
     * Holds the value setCSCs last stored; it stays null until setCSCs has run at least once.
     */
    private static String mCSC;

    public static final String getCSC() {
        return mCSC;
    }

    /**
     * Tries the three sales-code properties in order and moves on only while the stored value is
     * null or empty, so the first non-empty one wins. If all three are empty, mCSC keeps the last
     * lookup's result.
     */
    public static void setCSCs() {
        mCSC = SystemPropertiesRef.get(KEY_SYSTEM_PROPS_CSC1);
        SDKLog.d("mCsc1 = " + mCSC, TAG);

        if (mCSC == null || mCSC.isEmpty()) {
            mCSC = SystemPropertiesRef.get(KEY_SYSTEM_PROPS_CSC2);
            SDKLog.d("mCsc2 = " + mCSC, TAG);

            if (mCSC == null || mCSC.isEmpty()) {
                mCSC = SystemPropertiesRef.get(KEY_SYSTEM_PROPS_CSC3);
                SDKLog.d("mCsc3 = " + mCSC, TAG);
            }
        }
    }

    public static boolean isChinaCountryCode() {
        String strCountyCode = getCountryCodeFromCSC();
        boolean retChina = "CN".equals(strCountyCode);

        SDKLog.i("isChinaCountryCode : " + retChina, TAG);
        return retChina;
    }

    public static boolean isAusDevice() {
        String salesCode = getCSC();
        String productCode = getProductCode();

        boolean retAusDevice = false;
        // True only when the sales code is exactly "TEL" and the model starts with one of the two
        // prefixes; an empty sales code or model short-circuits to false.
        if (!TextUtils.isEmpty(salesCode) && !TextUtils.isEmpty(productCode)
                && "TEL".equals(salesCode) && (productCode.startsWith("SM-G925I")
                || productCode.startsWith("SM-G920I"))) {
            retAusDevice = true;
        }

        SDKLog.i("isAusDevice : " + retAusDevice + ", salesCode : " + salesCode +
                ", productCode : " + productCode, TAG);
        return retAusDevice;
    }

    /**
     * Starts from the country ISO property and replaces it with "KR" when the stored sales code is
     * SKT, KTT or LGT. getCSC() is dereferenced here, so setCSCs must already have stored a
     * non-null code.
     */
    public static String getCountryCodeFromCSC() {
        String strCountryCode = SystemPropertiesRef.get("ro.csc.countryiso_code");
        if (getCSC().equals("SKT") || getCSC().equals("KTT") || getCSC().equals("LGT")) {
            strCountryCode = "KR";
        }

        SDKLog.i("getCountryCodeFromCSC : " + strCountryCode, TAG);
        return strCountryCode;
    }

    public static String getProductCode() {
        String productCode = SystemPropertiesRef.get(KEY_SYSTEM_PROPS_CSC4);
        SDKLog.d("mCsc4 = " + productCode, TAG);
        return productCode;
    }
}
