/*
 * Gathers device identity and state from Android system services and builds a hashed device
 * identifier from them. init must be called with a Context before most methods, which read the
 * static mContext and fall back to a default ("UNKNOWN", -1, "" or null) when it is missing;
 * isPhoneRinging and isScreenLocked dereference it without that check. getDeviceId,
 * isWifiConnected and isPhoneType also use CommonApplication's context. Identifiers flow from
 * getIMEI (the telephony ID, or a padded Wi-Fi MAC) through check-digit padding or trimming, then
 * through SHA-1 over the Android ID plus that value, which is hex-encoded and prefixed with a
 * two-character phone-type code. MCC and MNC are split from the SIM operator string and cached in
 * static fields.
 */
package com.samsung.android.sdk.enhancedfeatures.internal.common.util;

import android.app.KeyguardManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.samsung.android.sdk.enhancedfeatures.internal.common.CommonApplication;
import com.samsung.android.sdk.enhancedfeatures.internal.common.util.sdl.MultiSimManagerRef;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

public class DeviceUtils {

    public final static String BUILD_TYPE_ENG = "eng";

    private static final String TAG = DeviceUtils.class.getSimpleName();

    private static final String DEFAULT_IMSI = "000000000000000";

    /**
     * Lookup table from a 4-bit value to its uppercase hex digit, used by bytesToHex.
     */
    private static final char[] sHexArray = "0123456789ABCDEF".toCharArray();

    /**
     * Set only by init; it is shared by every static method that reads telephony, Wi-Fi, display
     * or keyguard state.
     */
    private static Context mContext = null;

    /**
     * Caches for getMCC and getMNC. Once a non-empty value is stored, it is returned for the rest
     * of the process without re-reading the SIM.
     */
    private static String mMobileCountryCode = null;
    private static String mMobileNetworkCode = null;

    /**
     * Integer selectors accepted by getDeviceId(int); they are public and not final.
     */
    public static int PHONE_TYPE_GSM = 1;
    public static int PHONE_TYPE_CDMA = 2;
    public static int PHONE_TYPE_NO_PHONE = 3;

    /**
     * Two-character prefixes that lead every generated device ID, one per phone type.
     */
    public static String PHONE_TYPE_ID_GSM = "01";
    public static String PHONE_TYPE_ID_CDMA = "02";
    public static String PHONE_TYPE_ID_NO_PHONE = "03";

    public static void init(Context context) {
        mContext = context;
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }
    
    public static String getDeviceType() {
        // Maps the telephony phone type to "01", "02" or "03". "UNKNOWN" stays when there is no
        // context or the type is any other value.
        String ret = "UNKNOWN";
        if (mContext == null) {
            SDKLog.e("getDeviceType. Invalid Context.", TAG);
        } else {
            TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
            int phoneType = tm.getPhoneType();
            switch (phoneType) {
                case TelephonyManager.PHONE_TYPE_GSM:
                    ret = PHONE_TYPE_ID_GSM;
                    break;
                case TelephonyManager.PHONE_TYPE_CDMA:
                    ret = PHONE_TYPE_ID_CDMA;
                    break;
                case TelephonyManager.PHONE_TYPE_NONE:
                    ret = PHONE_TYPE_ID_NO_PHONE;
                    break;
                default:
                    SDKLog.e("Unknown device type", TAG);
            }
            SDKLog.d("getDeviceType. return " + ret, TAG);
        }
        return ret;
    }
    
    public static int getDeviceDpi() {
        int dpi = -1;

        if (mContext == null) {
            SDKLog.e("getDeviceDpi. Invalid Context.", TAG);
        } else {

            DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();
            if (metrics == null) {
                SDKLog.e("getDeviceDpi. Invalid DisplayMetrics.", TAG);
            } else {
                dpi = metrics.densityDpi;
            }
        }
        return dpi;
    }

    public static String getTdkApiId(int category) {
        // Device Id + Category + Time Information
        StringBuilder sb = new StringBuilder();
        // Plain concatenation with no separators. For example, device ID "01ab…", category 3 and a
        // millisecond time of 1700000000000 give "01ab…31700000000000".
        sb.append(CommonPref.getDeviceId()).append(Integer.toString(category)).append(Long.toString(System.currentTimeMillis()));

        String tdkApiId = sb.toString();
        return tdkApiId;
    }

    /**
     * Returns "" when getIMEI yields nothing, including when init was never called. Otherwise the
     * prefix comes from getDeviceType and the hash covers the Android ID plus the device value.
     */
    public static String getDeviceId() {
        String android_id = Settings.Secure.getString(CommonApplication.getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        String deviceId = "";
        String imei = getIMEI();
        if (TextUtils.isEmpty(imei)) {
            return deviceId;
        }

        String preType = getDeviceType();

        int coreAppsCode = PackageUtils.getAppVersionCode("com.samsung.android.coreapps");
        // Once the installed version code of the checked package reaches this threshold, every
        // type except no-phone, including "UNKNOWN", takes the GSM prefix. A 14-character value
        // also gets its check digit, making 15.
        if (coreAppsCode >= 150000000) {
            SDKLog.d("core apps version code : " + coreAppsCode, TAG);
            if (PHONE_TYPE_ID_NO_PHONE.equals(preType)) {
                // no-phone devices keep their type
            } else {
                preType = PHONE_TYPE_ID_GSM;
            }
            
            if (imei.length() == 14) {
                imei += getCheckSumForIMEI(imei);
            }
        }

        // Uppercasing before hashing makes the hash ignore letter case in the inputs. The final
        // lowercase gives, for example, "01" plus 40 hex digits, 42 characters in all.
        String sha1 =  sha1Hash((android_id + imei).toUpperCase());
        deviceId = (preType + sha1).toLowerCase();
        SDKLog.d("getDeviceId = " + deviceId, TAG);

        return deviceId;
    }

    /**
     * Same hash as getDeviceId(), but the caller picks the type. GSM appends a check digit to a
     * 14-character value, CDMA cuts the value to 14 characters, and no-phone leaves it unchanged.
     */
    public static String getDeviceId(int phoneType) {
        String android_id = Settings.Secure.getString(CommonApplication.getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        String deviceId = "";
        String imei = getIMEI();
        if (TextUtils.isEmpty(imei)) {
            return deviceId;
        }

        String preType = null;
        if (phoneType == PHONE_TYPE_GSM) {
            preType = PHONE_TYPE_ID_GSM;
            if (imei.length() == 14) {
                imei += getCheckSumForIMEI(imei);
            }
        } else if (phoneType == PHONE_TYPE_CDMA) {
            preType = PHONE_TYPE_ID_CDMA;
            // getIMEI pads CDMA IDs up to 14 characters; this cut keeps only the first 14 when the
            // value is longer.
            if (imei.length() > 14) {
                imei = imei.substring(0, 14);
            }
        } else if (phoneType == PHONE_TYPE_NO_PHONE) {
            preType = PHONE_TYPE_ID_NO_PHONE;
        }

        String sha1 =  sha1Hash((android_id + imei).toUpperCase());
        deviceId = (preType + sha1).toLowerCase();
        SDKLog.d("getDeviceId : type " + phoneType + " = " + deviceId, TAG);

        return deviceId;
    }

    /**
     * Computes a Luhn-style check digit over digits and uppercase hex letters A–F. It returns ""
     * for empty input or any other character. Example: "12345678901234" has even-position sum 29
     * and odd-position sum 34, total 63, so the digit is 7.
     */
    static String getCheckSumForIMEI(String meid) {
        int len = 0, idx = 0;
        int sum = 0, tmp = 0;
        String chksum = "";
        char ch;

        if (TextUtils.isEmpty(meid)) {
            SDKLog.e("getCheckSumForIMEI : meid is null", TAG);
            return chksum;
        }

        SDKLog.d("getCheckSumForIMEI meid " + meid, TAG);

        len = meid.length();

        for (idx = 0; idx < len; idx++) {
            ch = meid.charAt(idx);
            if ('0' <= ch && ch <= '9') {
                tmp = ch - '0';
            } else if ('A' <= ch && ch <= 'F') {
                tmp = ch - 'A' + 10;
            } else {
                SDKLog.e("getCheckSumForIMEI : meid is not number", TAG);
                return chksum;
            }

            // Even indexes add their value. Odd indexes are doubled and their digits summed, so 8
            // becomes 16, which adds 1+6=7; hex F becomes 30, which adds 3.
            if (idx % 2 == 0) {
                sum += tmp;
            } else {
                tmp *= 2;
                sum += tmp % 10 + (tmp / 10);
            }

        }

        // Yields the amount that lifts the sum to the next multiple of ten, or 0 when the sum
        // already is one.
        if (sum % 10 == 0) {
            tmp = 0;
        } else {
            tmp = 10 - (sum % 10);
        }

        SDKLog.d("getCheckSumForIMEI returns " + tmp, TAG);
        chksum += tmp;

        return chksum;
    }

    /**
     * Returns 40 uppercase hex characters for the UTF-8 bytes of the input. It returns null if
     * SHA-1 or UTF-8 is unavailable, since both exceptions are only printed.
     */
    public static String sha1Hash(String toHash) {
        String hash = null;
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-1");
            byte[] bytes = toHash.getBytes("UTF-8");
            digest.update(bytes, 0, bytes.length);
            bytes = digest.digest();
            hash = bytesToHex(bytes);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return hash;
    }

    private static String bytesToHex(byte[] bytes) {
        char[] hexChars = new char[bytes.length * 2];
        for ( int j = 0; j < bytes.length; j++ ) {
            // Masking with 0xFF turns a negative byte into 0–255, so -1 becomes 255 and encodes as
            // "FF" rather than indexing out of range.
            int v = bytes[j] & 0xFF;
            hexChars[j * 2] = sHexArray[v >>> 4];
            hexChars[j * 2 + 1] = sHexArray[v & 0x0F];
        }
        return new String(hexChars);
    }

    /**
     * Returns "" without a context. A SecurityException makes the telephony ID null, which is then
     * treated as empty.
     */
    public static String getIMEI() {
        String retIMEI = "";
        if (mContext == null) {
            SDKLog.e("getIMEI. Invalid Context.", TAG);
        } else {
            TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
            try {
                retIMEI = tm.getDeviceId();
            } catch (SecurityException e) {
                retIMEI = null;
            }
            StringBuilder temp = new StringBuilder();
            if (TextUtils.isEmpty(retIMEI)) {
                // SMS-capable devices get no fallback and return the empty or null ID as is. Other
                // devices fall back to the Wi-Fi MAC address.
                if (ConnectivityUtils.isSmsCapable()) {
                    SDKLog.i("No device ID: " + retIMEI, TAG);
                } else {
                    WifiManager wm = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
                    WifiInfo info = wm.getConnectionInfo();
                    if (info != null) {
                        retIMEI = info.getMacAddress();
                        if (!TextUtils.isEmpty(retIMEI)) {
                            retIMEI = retIMEI.replace(":", "");
                            // Strips colons and left-pads with 'M' to 14 characters. For example,
                            // "AA:BB:CC:DD:EE:FF" becomes "AABBCCDDEEFF", which becomes
                            // "MMAABBCCDDEEFF". A MAC that is already 14 or more characters is
                            // left as is.
                            for (int i = retIMEI.length(); i < 14; i++) {
                                temp.append("M");
                            }
                            retIMEI = temp + retIMEI;
                            SDKLog.i("MAC address: " + retIMEI, TAG);
                        } else {
                            SDKLog.i("No device ID: " + retIMEI, TAG);
                        }
                    }
                }
            } else if (tm.getPhoneType() == TelephonyManager.PHONE_TYPE_CDMA) {
                // CDMA IDs shorter than 14 characters are right-padded with '0'; an 11-character
                // ID gains three zeros.
                for (int i = retIMEI.length(); i < 14; i++) {
                    temp.append("0");
                }
                retIMEI = retIMEI + temp;
            }
        }
        return retIMEI;
    }

    /**
     * Takes the first three characters of the SIM operator string, so "310260" gives "310". It
     * reads the SIM only while the cache is empty and the SIM state is READY; otherwise it returns
     * the current cache, which may be null.
     */
    public static String getMCC() {
        if (!TextUtils.isEmpty(mMobileCountryCode)) {
            return mMobileCountryCode;
        }

        if (mContext == null) {
            SDKLog.e("getMCC. Invalid Context.", TAG);
        } else {
            TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);

            if (tm.getSimState() == TelephonyManager.SIM_STATE_READY) {
                try {
                    String strSimOperator = tm.getSimOperator();
                    if (TextUtils.isEmpty(strSimOperator)) {
                        SDKLog.d("getMCC. Invalid SimOperator.", TAG);
                        return mMobileCountryCode;
                    }

                    SDKLog.d("getMCC. SimOperator: " + strSimOperator, TAG);
                    // An operator string shorter than three characters throws here. The exception
                    // is caught and logged, and the cache stays unset.
                    mMobileCountryCode = strSimOperator.substring(0, 3);
                } catch (Exception e) {
                    SDKLog.e("getMCC. error: " + e, TAG);
                }
            }
            SDKLog.d("getMCC. return " + mMobileCountryCode, TAG);
        }

        return mMobileCountryCode;
    }

    public static String getMNC() {
        if (!TextUtils.isEmpty(mMobileNetworkCode)) {
            return mMobileNetworkCode;
        }

        if (mContext == null) {
            SDKLog.e("getMNC. Invalid Context.", TAG);
        } else {
            TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);

            if (tm.getSimState() == TelephonyManager.SIM_STATE_READY) {
                try {
                    String strSimOperator = tm.getSimOperator();
                    if (TextUtils.isEmpty(strSimOperator)) {
                        SDKLog.d("getMNC. Invalid SimOperator.", TAG);
                        return mMobileNetworkCode;
                    }

                    SDKLog.d("getMNC. SimOperator: " + strSimOperator, TAG);
                    // Everything after the first three characters is the network code, so "310260"
                    // gives "260" and "45005" gives "05".
                    mMobileNetworkCode = strSimOperator.substring(3);
                } catch (Exception e) {
                    SDKLog.e("getMNC. error: " + e, TAG);
                }
            }
            SDKLog.d("getMNC. return " + mMobileNetworkCode, TAG);
        }

        return mMobileNetworkCode;
    }

    public static String getLanguageCode() {
        return Locale.getDefault().toString();
    }
    
    public static String getCountryCode() {
        return Locale.getDefault().getCountry();
    }

    /**
     * Returns null when there is no context or no connection info; otherwise it returns whatever
     * WifiInfo reports.
     */
    public static String getMacAddress() {
        String retValue = null;
        if (mContext == null) {
            SDKLog.e("getMacAddr. Invalid Context.", TAG);
        } else {
            WifiManager wm = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
            if (wm.getConnectionInfo() != null) {
                WifiInfo info = wm.getConnectionInfo();
                if (info != null) {
                    retValue = info.getMacAddress();
                }
            }
            SDKLog.d("getMacAddr. macAddress: " + retValue, TAG);
        }

        return retValue;
    }

    /**
     * Always false below Lollipop. Linkage errors from MultiSimManagerRef are swallowed, so a
     * missing or incompatible class also gives false.
     */
    public static boolean isMultiSimDevice() {
        boolean bMultiSim = false;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                if (MultiSimManagerRef.getSimSlotCount() > 1) {
                    bMultiSim = true;
                } else {
                    bMultiSim = false;
                }
            }
        } catch (NoClassDefFoundError e1) {
        } catch (IncompatibleClassChangeError e2) {
        }

        SDKLog.i("isMultiSimDevice : " + bMultiSim, TAG);

        return bMultiSim;
    }

    public static boolean isWifiConnected() {

        ConnectivityManager connMgr = (ConnectivityManager) CommonApplication.getContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connMgr != null) {
            NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
            // No active network, or one reported as unavailable, counts as not connected.
            if (networkInfo == null || !networkInfo.isAvailable()) {
                return false;
            }

            // A Wi-Fi network that is still CONNECTING already counts as connected.
            if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI
                    && (networkInfo.getState() == NetworkInfo.State.CONNECTED
                            || networkInfo.getState() == NetworkInfo.State.CONNECTING)) {
                return true;
            }
        }
        return false;
    }
    public static boolean isPhoneRinging() {
        TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);

        boolean retRinging = false;

        // Any non-idle call state counts, so an off-hook call in progress also returns true.
        if (tm.getCallState() != TelephonyManager.CALL_STATE_IDLE) {
            SDKLog.i("phone is ringing", TAG);
            retRinging = true;
        }

        return retRinging;
    }

    public static boolean isScreenLocked() {
        KeyguardManager km = (KeyguardManager) mContext.getSystemService(Context.KEYGUARD_SERVICE);

        boolean retIsLocked = false;

        if (km.inKeyguardRestrictedInputMode()) {
            SDKLog.i("Keyguard Locked", TAG);
            retIsLocked = true;
        } else {
            SDKLog.i("Keyguard UN Locked", TAG);
        }

        return retIsLocked;
    }

    public static boolean isPhoneType() {
        TelephonyManager tm = (TelephonyManager) CommonApplication.getContext().getSystemService(Context.TELEPHONY_SERVICE);

        // True only when the model is not Wi-Fi-only and telephony reports SMS capability.
        if (!ConnectivityUtils.isWifiOnlyModel() && tm.isSmsCapable()) {
            return true;
        }
        return false;
    }

    public static boolean isEngBinary() {
        if (BUILD_TYPE_ENG.equals(Build.TYPE)) {
            return true;
        }

        return false;
    }
}
