/*
 * Reads the device sales code, model and country from system properties through
 * SystemPropertiesRef. setCSCs resolves the sales code into static mCSC, and getCSC returns it.
 * The country and region checks build on that value, so setCSCs should run before them. The sales
 * code is taken from four properties in a fixed order, and the first non-empty one wins.
 */
package com.samsung.android.coreapps.common.util;

import android.text.TextUtils;

import com.samsung.android.coreapps.common.util.sdl.SystemPropertiesRef;

public class CscUtil {

    private static final String KEY_SYSTEM_PROPS_CSC0 = "persist.omc.sales_code";
    private static final String KEY_SYSTEM_PROPS_CSC1 = "ro.csc.sales_code";
    private static final String KEY_SYSTEM_PROPS_CSC2 = "ril.csc.sales_code";
    private static final String KEY_SYSTEM_PROPS_CSC3 = "ril.sales_code";
    private static final String KEY_SYSTEM_PROPS_CSC4 = "ro.product.model";
    private static final String TAG = CscUtil.class.getSimpleName();
    private static String mCSC = null;

    public static final String getCSC() {
        return mCSC;
    }

    /**
     * Example: if persist.omc.sales_code is empty and ro.csc.sales_code is "XYZ", mCSC becomes
     * "XYZ" and the last two properties are not read. If all four are empty, mCSC keeps the last
     * property's result, which is null or empty. The model property is not part of this chain.
     */
    public static void setCSCs() {
        String omcSalesCode = SystemPropertiesRef.get(KEY_SYSTEM_PROPS_CSC0);
        CommonLog.d("mCsc0 = " + omcSalesCode, TAG);
        mCSC = omcSalesCode;
        if (mCSC == null || mCSC.isEmpty()) {
            String cscSalesCode = SystemPropertiesRef.get(KEY_SYSTEM_PROPS_CSC1);
            CommonLog.d("mCsc1 = " + cscSalesCode, TAG);
            mCSC = cscSalesCode;
            if (mCSC == null || mCSC.isEmpty()) {
                String rilCscSalesCode = SystemPropertiesRef.get(KEY_SYSTEM_PROPS_CSC2);
                CommonLog.d("mCsc2 = " + rilCscSalesCode, TAG);
                mCSC = rilCscSalesCode;
                if (mCSC == null || mCSC.isEmpty()) {
                    String rilSalesCode = SystemPropertiesRef.get(KEY_SYSTEM_PROPS_CSC3);
                    CommonLog.d("mCsc3 = " + rilSalesCode, TAG);
                    mCSC = rilSalesCode;
                }
            }
        }
    }

    public static boolean isChinaCountryCode() {
        String countryCode = getCountryCodeFromCSC();
        boolean isChinaDevice = ("CN".equals(countryCode)) ? true : false;
        CommonLog.i("isChinaCountryCode : " + isChinaDevice, TAG);
        return isChinaDevice;
    }

    public static boolean isKoreaCountryCode() {
        String countryCode = getCountryCodeFromCSC();
        boolean isKoreaDevice = ("KR".equals(countryCode)) ? true : false;
        CommonLog.i("isKoreaCountryCode : " + isKoreaDevice, TAG);
        return isKoreaDevice;
    }

    /**
     * True only when the sales code is exactly "TEL" and the model starts with "SM-G925I" or
     * "SM-G920I"; for example, "TEL" with "SM-G920I-X" gives true, and "TEL" with "SM-G920F" gives
     * false.
     */
    public static boolean isAusDevice() {
        String salesCode = CscUtil.getCSC();
        String productCode = getProductCode();
        boolean isAusDevice = false;

        if (!TextUtils.isEmpty(salesCode) && !TextUtils.isEmpty(productCode)
                && "TEL".equals(salesCode) && (productCode.startsWith("SM-G925I")
                || productCode.startsWith("SM-G920I"))) {
            isAusDevice = true;
        }

        CommonLog.i("isAusDevice : " + isAusDevice + ", salesCode : " + salesCode
                + ", productCode : " + productCode, TAG);

        return isAusDevice;
    }

    public static String getProductCode() {
        String productCode = SystemPropertiesRef.get(KEY_SYSTEM_PROPS_CSC4);
        CommonLog.d("mCsc4 = " + productCode, TAG);
        return productCode;
    }

    /**
     * Takes the ISO country code from its property but changes it to "KR" when the cached sales
     * code is SKT, KTT or LGT. It reads getCSC, so setCSCs needs to have set a sales code first.
     */
    public static String getCountryCodeFromCSC() {

        String countryCode = SystemPropertiesRef.get("ro.csc.countryiso_code");
        if (getCSC().equals("SKT") || getCSC().equals("KTT") || getCSC().equals("LGT")) {
            countryCode = "KR";
        }
        CommonLog.i("getCountryCodeFromCSC : " + countryCode, TAG);
        return countryCode;
    }
}
