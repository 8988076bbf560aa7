/*
 * Static helpers that read device facts from Android system services: phone type, screen density,
 * IMEI or a MAC-based substitute, SIM country and network codes, Wi-Fi and call state, keyguard
 * state, and whether the Google Services Framework package is installed and signed with a listed
 * certificate. Most helpers use the context stored by init, so init must run before them; some log
 * an error and return a default when it has not, while others call through the stored context
 * directly. getDeviceId builds a hashed id from the Android ID and the value of getIMEI, which is
 * first completed with a check digit from getCheckSumForIMEI or cut to length, then hashed by
 * sha1Hash. getMCC and getMNC keep their first non-empty result in static fields for the rest of
 * the process.
 */
package com.samsung.android.coreapps.common.util;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.samsung.android.coreapps.common.CommonApplication;
import com.samsung.android.coreapps.common.util.sdl.MultiSimManagerRef;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

public class DeviceUtils {
    private static final String TAG = DeviceUtils.class.getSimpleName();

    public static final String BUILD_TYPE_ENG = "eng";
    private static final String DEFAULT_IMSI = "000000000000000";

    /**
     * Phone types accepted by {@link #getDeviceId(int)}.
     */
    public static int PHONE_TYPE_GSM = 1;
    /**
     * Values passed to getDeviceId(int): PHONE_TYPE_GSM selects the "01" prefix and check-digit
     * completion, while any other value, including PHONE_TYPE_CDMA, selects "02" and truncation to
     * 14 characters.
     */
    public static int PHONE_TYPE_CDMA = 2;

    /**
     * {@link #GMSSignatureMatch()} GMS package check constant.
     */
    protected static final String GSF_PACKAGE_NAME = "com.google.android.gsf";
    /**
     * Signatures accepted for the GMS package in {@link #GMSSignatureMatch()}.
     */
    private static final Signature[] SIGNATURES = {new Signature("308204433082032ba003020102020900c2e08746644a308d300d06092a864886f70d01010405003074310b3009060355040613025553311330110603550408130a43616c69666f726e6961311630140603550407130d4d6f756e7461696e205669657731143012060355040a130b476f6f676c6520496e632e3110300e060355040b1307416e64726f69643110300e06035504031307416e64726f6964301e170d3038303832313233313333345a170d3336303130373233313333345a3074310b3009060355040613025553311330110603550408130a43616c69666f726e6961311630140603550407130d4d6f756e7461696e205669657731143012060355040a130b476f6f676c6520496e632e3110300e060355040b1307416e64726f69643110300e06035504031307416e64726f696430820120300d06092a864886f70d01010105000382010d00308201080282010100ab562e00d83ba208ae0a966f124e29da11f2ab56d08f58e2cca91303e9b754d372f640a71b1dcb130967624e4656a7776a92193db2e5bfb724a91e77188b0e6a47a43b33d9609b77183145ccdf7b2e586674c9e1565b1f4c6a5955bff251a63dabf9c55c27222252e875e4f8154a645f897168c0b1bfc612eabf785769bb34aa7984dc7e2ea2764cae8307d8c17154d7ee5f64a51a44a602c249054157dc02cd5f5c0e55fbef8519fbe327f0b1511692c5a06f19d18385f5c4dbc2d6b93f68cc2979c70e18ab93866b3bd5db8999552a0e3b4c99df58fb918bedc182ba35e003c1b4b10dd244a8ee24fffd333872ab5221985edab0fc0d0b145b6aa192858e79020103a381d93081d6301d0603551d0e04160414c77d8cc2211756259a7fd382df6be398e4d786a53081a60603551d2304819e30819b8014c77d8cc2211756259a7fd382df6be398e4d786a5a178a4763074310b3009060355040613025553311330110603550408130a43616c69666f726e6961311630140603550407130d4d6f756e7461696e205669657731143012060355040a130b476f6f676c6520496e632e3110300e060355040b1307416e64726f69643110300e06035504031307416e64726f6964820900c2e08746644a308d300c0603551d13040530030101ff300d06092a864886f70d010104050003820101006dd252ceef85302c360aaace939bcff2cca904bb5d7a1661f8ae46b2994204d0ff4a68c7ed1a531ec4595a623ce60763b167297a7ae35712c407f208f0cb109429124d7b106219c084ca3eb3f9ad5fb871ef92269a8be28bf16d44c8d9a08e6cb2f005bb3fe2cb96447e868e731076ad45b33f6009ea19c161e62641aa99271dfd5228c5c587875ddb7f452758d661f6cc0cccb7352e424cc4365c523532f7325137593c4ae341f4db41edda0d0b1071a7c440f0fe9ea01cb627ca674369d084bd2fd911ff06cdbf2cfa10dc0f893ae35762919048c7efc64c7144178342f70581c9de573af55b390dd7fdb9418631895d5f759f30112687ff621410c069308a")};

    /**
     * Context stored by init and used by most helpers below; it stays null until init runs.
     */
    private static Context mContext = null;

    /**
     * Cached values for getMCC()/getMNC()
     */
    private static String mMobileCountryCode = null;
    /**
     * Cache for getMNC, like the country code above it; it is set only after a successful read, so
     * while it is null or empty each call asks the SIM again.
     */
    private static String mMobileNetworkCode = null;

    /**
     * Stores the context for later calls; calling init again replaces the context that helpers use
     * from then on.
     */
    public static void init(Context context) {
        mContext = context;
    }

    /**
     * Returns the model of the device.
     *
     * @return device's model
     */
    public static String getDeviceModel() {
        return Build.MODEL;
    }

    /**
     * Returns the type of the device.
     *
     * @return device's type
     */
    public static String getDeviceType() {
        // Maps the telephony phone type to a two-digit code: no radio gives "03", GSM "01", CDMA
        // "02", and any other type also "01". Without init the result is "UNKNOWN".
        String deviceType = "UNKNOWN";

        if (mContext == null) {
            CommonLog.e("getDeviceType. Invalid Context.", TAG);
        } else {
            final TelephonyManager tm = (TelephonyManager) mContext
                    .getSystemService(Context.TELEPHONY_SERVICE);
            int phoneType = tm.getPhoneType();
            switch (phoneType) {
                case TelephonyManager.PHONE_TYPE_NONE:
                    deviceType = "03";
                    break;
                case TelephonyManager.PHONE_TYPE_GSM:
                    deviceType = "01";
                    break;
                case TelephonyManager.PHONE_TYPE_CDMA:
                    deviceType = "02";
                    break;

                default:
                    deviceType = "01";
            }
            CommonLog.d("getDeviceType. return " + deviceType, TAG);
        }
        return deviceType;
    }

    /**
     * Returns DPI of the device.
     *
     * @return DPI of the device
     */
    public static int getDeviceDpi() {
        // -1 is returned when no context was stored or no display metrics are available, so
        // callers can tell a failure from a real density.
        int deviceDpi = -1;

        if (mContext == null) {
            CommonLog.e("getDeviceDpi. Invalid Context.", TAG);
        } else {
            DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
            if (dm == null) {
                CommonLog.e("getDeviceDpi. Invalid DisplayMetrics.", TAG);
            } else {
                deviceDpi = dm.densityDpi;
            }
        }
        return deviceDpi;
    }

    /**
     * Builds an API id from the stored device id, the service id and the current time.
     *
     * @param serviceId Service Id
     * @return ApiId
     */
    public static String getTdkApiId(int serviceId) {
        // Joins the stored device id, the service id and the current time in milliseconds with no
        // separator; for example id "01ab", service 7 and time 1000 give "01ab71000".
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(CommonPref.getDeviceId());
        stringBuilder.append(Integer.toString(serviceId));
        stringBuilder.append(Long.toString(System.currentTimeMillis()));

        String tdkApiId = stringBuilder.toString();
        return tdkApiId;
    }

    /**
     * Returns the unique id of the device.
     * <p>
     * Before call this, please initialize the DeviceUtils first.
     *
     * @return DeviceId
     */
    public static String getDeviceId() {
        // The Android ID is read through CommonApplication's context, while getIMEI uses the
        // context from init, so both must be set up.
        String androidId = Settings.Secure.getString(
                CommonApplication.getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        String imei = getIMEI();

        String deviceId = "";
        // Without an IMEI or substitute the id is an empty string, not a hash of the Android ID
        // alone.
        if (TextUtils.isEmpty(imei)) {
            return deviceId;
        }

        String deviceType = "01";

        // A 14-character value gets its check digit appended, making 15 characters; values of any
        // other length are hashed as they are.
        if (imei.length() == 14) {
            imei += getCheckSumForIMEI(imei);
        }

        // The concatenation is uppercased before hashing, so the hash does not depend on letter
        // case in either part. SHA-1 gives 40 hex characters, so with the two-character prefix the
        // id is 42 characters, all lowercase.
        String rawDeviceId = androidId + imei;
        rawDeviceId = sha1Hash(rawDeviceId.toUpperCase());

        deviceId = deviceType + rawDeviceId;
        deviceId = deviceId.toLowerCase();

        CommonLog.d("getDeviceId = " + deviceId, TAG);
        return deviceId;
    }

    /**
     * Returns the unique id of the device.
     * <p>
     * Before call this, please initialize the DeviceUtils first.
     *
     * @return DeviceId
     */
    public static String getDeviceId(int deviceType) {
        String androidId = Settings.Secure.getString(
                CommonApplication.getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        String imei = getIMEI();

        String deviceId = "";
        if (TextUtils.isEmpty(imei)) {
            return deviceId;
        }

        String deviceTypeStr;

        // GSM completes a 14-character IMEI with its check digit; any other type keeps only the
        // first 14 characters, so a 15-character value loses its last character.
        if (deviceType == PHONE_TYPE_GSM) {
            deviceTypeStr = "01";

            if (imei.length() == 14) {
                imei += getCheckSumForIMEI(imei);
            }
        } else {
            deviceTypeStr = "02";

            if (imei.length() > 14) {
                imei = imei.substring(0, 14);
            }
        }

        String rawDeviceId = androidId + imei;
        rawDeviceId = sha1Hash(rawDeviceId.toUpperCase());

        deviceId = deviceTypeStr + rawDeviceId;
        deviceId = deviceId.toLowerCase();
        CommonLog.d("getDeviceId : type " + deviceType + " = " + deviceId, TAG);
        return deviceId;
    }

    /**
     * Return Check Sum of IMEI.
     *
     * @param strIMEI IMEI without Check Sum
     * @return Check Sum
     */
    public static String getCheckSumForIMEI(String strIMEI) {
        // Computes a Luhn-style check digit over hexadecimal digits: characters at even positions
        // count as they are, while characters at odd positions are doubled and the two decimal
        // digits of the product are added. Any character outside 0-9 and uppercase A-F, lowercase
        // hex included, makes the result an empty string.
        if (TextUtils.isEmpty(strIMEI)) {
            CommonLog.e("getCheckSumForIMEI : meid is null", TAG);
            return "";
        }
        CommonLog.d("getCheckSumForIMEI meid " + strIMEI, TAG);

        // Example with "12345678901234": even positions 1,3,5,7,9,1,3 add to 29; odd positions
        // 2,4,6,8,0,2,4 double to 4,8,12,16,0,4,8, which count as 4,8,3,7,0,4,8 and add to 34; the
        // total 63 leaves remainder 3, so the check digit is 7.
        int sum = 0;
        for (int i = 0; i < strIMEI.length(); i++) {
            char ch = strIMEI.charAt(i);
            int tmp = 0;
            if ('0' <= ch && ch <= '9') {
                tmp = ch - '0';
            } else if ('A' <= ch && ch <= 'F') {
                // Hex letters take the values 10 to 15, so a doubled F becomes 30 and counts as 0
                // + 3 = 3.
                tmp = ch - 'A' + 10;
            } else {
                CommonLog.e("getCheckSumForIMEI : meid is invalid", TAG);
                return "";
            }

            if (i % 2 == 0) {
                sum += tmp;
            } else {
                tmp *= 2;
                sum += tmp % 10 + tmp / 10;
            }
        }

        // The digit raises the total to the next multiple of ten; a total already divisible by ten
        // gives 0 rather than 10.
        if (sum % 10 == 0) {
            sum = 0;
        } else {
            sum = 10 - sum % 10;
        }
        CommonLog.d("getCheckSumForIMEI returns " + sum, TAG);
        return String.valueOf(sum);
    }

    /**
     * SHA-1 hashing.
     *
     * @param toHash byte string to be hashed
     * @return SHA-1 hash value as hexadecimal
     */
    public static String sha1Hash(String toHash) {
        // Returns null if the digest or the encoding cannot be obtained; those exceptions are only
        // printed.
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

    /**
     * Uppercase hex digits indexed by nibble value, used by bytesToHex.
     */
    private static final char[] sHexArray = "0123456789ABCDEF".toCharArray();

    /**
     * Byte-to-Hexadecimal converter.
     *
     * @param bytes byte array to convert
     * @return string representing of hexadecimal
     */
    private static String bytesToHex(byte[] bytes) {
        char[] hexChars = new char[bytes.length * 2];
        int v;
        for (int j = 0; j < bytes.length; j++) {
            // Masking with 0xFF turns a negative byte into 0-255, so the shift never yields a
            // negative index; for example byte -81 becomes 175, giving 'A' from 175 >>> 4 = 10 and
            // 'F' from 175 & 0x0F = 15.
            v = bytes[j] & 0xFF;
            hexChars[j * 2] = sHexArray[v >>> 4];
            hexChars[j * 2 + 1] = sHexArray[v & 0x0F];
        }
        return new String(hexChars);
    }

    /**
     * Returns the IMEI(meid) of the device.
     *
     * @return device's IMEI
     */
    public static String getIMEI() {
        // Returns the telephony device id, padded for CDMA. When there is none and the device
        // cannot send SMS, it returns a Wi-Fi MAC substitute; otherwise it returns an empty string
        // or null. Without init it returns an empty string.
        String deviceId = "";

        if (mContext == null) {
            CommonLog.e("getIMEI. Invalid Context.", TAG);
        } else {
            final TelephonyManager tm = (TelephonyManager) mContext
                    .getSystemService(Context.TELEPHONY_SERVICE);
            try {
                // A SecurityException, thrown when the app may not read the id, is handled as no
                // id.
                deviceId = tm.getDeviceId();
            } catch (SecurityException e) {
                deviceId = null;
            }
            StringBuilder sb = new StringBuilder();

            if (!TextUtils.isEmpty(deviceId)) {
                int phoneType = tm.getPhoneType();
                // CDMA ids shorter than 14 characters are padded on the right with '0'; for
                // example an 8-character id gains six zeros. Longer ids are kept as they are.
                if (phoneType == TelephonyManager.PHONE_TYPE_CDMA) {
                    int nLen = deviceId.length();
                    for (int i = nLen; i < 14; i++) {
                        sb.append('0');
                    }
                    deviceId += sb;
                }

            } else {
                // For SMS-capable devices no substitute is built, and the empty or null value is
                // returned as is.
                if (ConnectivityUtils.isSmsCapable()) {
                    CommonLog.i("No device ID: " + deviceId, TAG);
                } else {
                    WifiManager wm = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
                    WifiInfo wifiInfo = wm.getConnectionInfo();
                    if (wifiInfo != null) {
                        deviceId = wifiInfo.getMacAddress();
                        if (!TextUtils.isEmpty(deviceId)) {
                            // The MAC address loses its colons and is padded on the left with 'M'
                            // to 14 characters, so "aa:bb:cc:dd:ee:ff" becomes "MMaabbccddeeff"
                            // with the case kept. On the GSM path of getDeviceId this 14-character
                            // value reaches getCheckSumForIMEI, where the 'M' characters give an
                            // empty check digit, so nothing is appended.
                            deviceId = deviceId.replace(":", "");
                            int nLen = deviceId.length();
                            for (int i = nLen; i < 14; i++) {
                                sb.append('M');
                            }
                            deviceId = sb + deviceId;
                            CommonLog.i("MAC address: " + deviceId, TAG);
                        } else {
                            CommonLog.i("No device ID: " + deviceId, TAG);
                        }
                    }
                }

            }
        }
        return deviceId;
    }

    /**
     * Returns the MCC(Mobile Country Code) of the device.
     * <p>
     * Before call this, please initialize the DeviceUtils first.
     *
     * @return device's MCC
     */
    public static String getMCC() {
        // A cached code is returned without touching the system service; until one is read
        // successfully, each call queries the SIM again.
        if (!TextUtils.isEmpty(mMobileCountryCode)) {
            return mMobileCountryCode;
        }

        if (mContext == null) {
            CommonLog.e("getMCC. Invalid Context.", TAG);
        } else {
            final TelephonyManager tm = (TelephonyManager) mContext
                    .getSystemService(Context.TELEPHONY_SERVICE);
            // Only a ready SIM is read; in any other state the cached value is returned, which is
            // null on first use.
            if (tm.getSimState() == TelephonyManager.SIM_STATE_READY) {
                try {
                    String simOperator = tm.getSimOperator();
                    if (TextUtils.isEmpty(simOperator)) {
                        CommonLog.d("getMCC. Invalid SimOperator.", TAG);
                        return mMobileCountryCode;
                    } else {
                        CommonLog.d("getMCC. SimOperator: " + simOperator, TAG);
                        // The first three characters of the operator code are the country code;
                        // for "12345" this is "123". An operator string shorter than three
                        // characters throws, and the exception is caught and logged, leaving the
                        // cache empty.
                        mMobileCountryCode = simOperator.substring(0, 3);
                    }
                } catch (Exception e) {
                    CommonLog.e("getMCC. error: " + e, TAG);
                }
            }
            CommonLog.d("getMCC. return " + mMobileCountryCode, TAG);
        }
        return mMobileCountryCode;
    }

    /**
     * Return the MNC(Mobile Network Code) of the device.
     * <p>
     * Before call this, please initialize the DeviceUtils first.
     *
     * @return device's MNC
     */
    public static String getMNC() {
        if (!TextUtils.isEmpty(mMobileNetworkCode)) {
            return mMobileNetworkCode;
        }

        if (mContext == null) {
            CommonLog.e("getMNC. Invalid Context.", TAG);
        } else {
            final TelephonyManager tm = (TelephonyManager) mContext
                    .getSystemService(Context.TELEPHONY_SERVICE);
            if (tm.getSimState() == TelephonyManager.SIM_STATE_READY) {
                try {
                    String simOperator = tm.getSimOperator();
                    if (TextUtils.isEmpty(simOperator)) {
                        CommonLog.d("getMNC. Invalid SimOperator.", TAG);
                        return mMobileNetworkCode;
                    } else {
                        CommonLog.d("getMNC. SimOperator: " + simOperator, TAG);
                        // Everything after the first three characters is the network code; for
                        // "12345" this is "45". A three-character operator string yields an empty
                        // code, which is not treated as cached.
                        mMobileNetworkCode = simOperator.substring(3);
                    }
                } catch (Exception e) {
                    CommonLog.e("getMNC. error: " + e, TAG);
                }
            }
            CommonLog.d("getMNC. return " + mMobileNetworkCode, TAG);
        }
        return mMobileNetworkCode;
    }

    /**
     * Returns the language code.
     *
     * @return language code
     */
    public static String getLanguageCode() {
        // Locale.toString joins language and country with an underscore, such as "en_US", so this
        // returns more than the bare language.
        return Locale.getDefault().toString();
    }

    /**
     * Returns the country code.
     *
     * @return country code
     */
    public static String getCountryCode() {
        return Locale.getDefault().getCountry();
    }

    /**
     * Returns the mac address of the device.
     *
     * @return mac address of the device
     */
    public static String getMacAddress() {
        // Null when init was not called, the Wi-Fi service is unavailable or there is no
        // connection info.
        String macAddress = null;

        if (mContext == null) {
            CommonLog.e("getMacAddr. Invalid Context.", TAG);
        } else {
            WifiManager wm = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
            if (wm != null) {
                WifiInfo wi = wm.getConnectionInfo();
                if (wi != null) {
                    macAddress = wi.getMacAddress();
                }
            }
            CommonLog.d("getMacAddr. macAddress: " + macAddress, TAG);
        }
        return macAddress;
    }

    /**
     * Returns whether this is multi-sim device or not..
     *
     * @return whether this is multi-sim device or not
     */
    public static boolean isMultiSimDevice() {
        boolean bMultiSim = false;
        try {
            // The SIM slot classes may be missing at run time; the linkage errors are swallowed,
            // so such devices report a single SIM.
            bMultiSim = MultiSimManagerRef.getSimSlotCount() > 1;
        } catch (NoClassDefFoundError e) {
        } catch (IncompatibleClassChangeError e) {
        }
        CommonLog.i("isMultiSimDevice : " + bMultiSim, TAG);
        return bMultiSim;
    }

    /**
     * Wi-Fi open status check.
     *
     * @return true : Wi-Fi open
     * false : Wi-Fi close
     */
    public static boolean isWifiConnected() {
        boolean isWifiConnected = false;
        // Uses CommonApplication's context, so it works without init. Only an available Wi-Fi
        // network that is the active network counts, and the CONNECTING state is reported as
        // connected too.
        ConnectivityManager connMgr = (ConnectivityManager) CommonApplication.getContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        if (connMgr == null) {
            return false;
        }

        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        if (networkInfo == null) {
            return false;
        }

        if (!networkInfo.isAvailable()) {
            return false;
        }

        if (networkInfo.getType() != ConnectivityManager.TYPE_WIFI) {
            return false;
        }

        isWifiConnected =
                networkInfo.getState() == NetworkInfo.State.CONNECTED
                        || networkInfo.getState() == NetworkInfo.State.CONNECTING;
        return isWifiConnected;
    }

    /**
     * Returns BSSID for the current access point.
     *
     * @return MAC address() of the access point of the WLAN currently connected to or null
     */
    public static String getBSSID() {
        String bssid = null;
        // Null when the Wi-Fi service or its connection info is missing.
        WifiManager wifiMan = (WifiManager) CommonApplication.getContext().getSystemService(
                Context.WIFI_SERVICE);

        if (wifiMan == null) {
            return bssid;
        }

        WifiInfo wifiInf = wifiMan.getConnectionInfo();

        if (wifiInf != null) {
            bssid = wifiInf.getBSSID();
        }

        return bssid;
    }

    /**
     * Check Phone ongoing CALL status.
     *
     * @return true : Phone is On Call
     * false : Phone is Idle(yet CALL)
     */
    public static boolean isOnCall() {
        // Any state other than idle counts, so a ringing phone also returns true, not only an
        // off-hook one. Requires init to have stored a context.
        boolean isOnCall = false;
        final TelephonyManager tm = (TelephonyManager) mContext
                .getSystemService(Context.TELEPHONY_SERVICE);

        if (tm.getCallState() != TelephonyManager.CALL_STATE_IDLE) {
            isOnCall = true;
            CommonLog.i("phone is on call", TAG);
        }

        return isOnCall;
    }

    /**
     * Check Phone RINGING status.
     *
     * @return true : Phone is Ringing
     * false : Phone is NOT Ringing(IDLE OffHook)
     */
    public static boolean isPhoneRinging() {
        boolean isRinging = false;
        final TelephonyManager tm = (TelephonyManager) mContext
                .getSystemService(Context.TELEPHONY_SERVICE);
        if (tm.getCallState() == TelephonyManager.CALL_STATE_RINGING) {
            isRinging = true;
            CommonLog.i("phone is ringing", TAG);
        }

        return isRinging;
    }

    /**
     * Check Phone Keyguarded Status.
     *
     * @return true : Keyguard Locked
     * false : Keyguard UNLOCKED
     */
    public static boolean isScreenLocked() {
        boolean isKeyguardLock = false;
        final KeyguardManager km = (KeyguardManager) mContext
                .getSystemService(Context.KEYGUARD_SERVICE);
        // The result follows KeyguardManager.inKeyguardRestrictedInputMode; the two branches
        // differ only in what they log.
        if (km.inKeyguardRestrictedInputMode()) {
            CommonLog.i("Keyguard Locked", TAG);
            isKeyguardLock = true;
        } else {
            CommonLog.i("Keyguard UN Locked", TAG);
            isKeyguardLock = false;
        }

        return isKeyguardLock;
    }

    /**
     * Package Installed Check API.
     *
     * @return true : My Package Is Installed
     * false : My Package Not Installed
     */
    public static boolean GMSInstalled() {
        // The package counts as installed when getPackageInfo finds the Google Services Framework
        // package; its signatures are requested but checked only by GMSSignatureMatch. A missing
        // package prints the exception and returns false.
        PackageManager pm = mContext.getPackageManager();
        PackageInfo appInfo;
        if (pm != null) {
            try {
                appInfo = pm.getPackageInfo(GSF_PACKAGE_NAME, PackageManager.GET_SIGNATURES);
                CommonLog.i("PACKAGE NAME :" + appInfo.packageName, TAG);
                return true;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Signature Integrity for Google Service Framework. <br>
     * Compares the package's signatures with {@link #SIGNATURES}.
     *
     * @return <ul>
     * <li>{@code true} if this module verifies signature successfully.</li>
     * <li>{@code false} otherwise.</li>
     * </ul>
     */
    public static boolean GMSSignatureMatch() {
        // Returns true when any of the package's signatures equals any entry in SIGNATURES. The
        // break leaves only the inner loop, but bMatch is never reset once set, so the result
        // stays true. A missing package returns false.
        PackageManager pm = mContext.getPackageManager();
        PackageInfo appInfo;
        boolean bMatch = false;

        if (pm != null) {
            try {
                appInfo = pm.getPackageInfo(GSF_PACKAGE_NAME, PackageManager.GET_SIGNATURES);
                Signature[] sigs = appInfo.signatures;

                if (sigs != null) {
                    CommonLog.d("Signature :" + sigs[0].toCharsString(), TAG);

                    for (Signature sig : sigs) {
                        for (int i = 0; i < SIGNATURES.length; i++) {
                            if (SIGNATURES[i].equals(sig)) {
                                bMatch = true;
                                break;
                            }
                        }
                    }
                }
            } catch (PackageManager.NameNotFoundException nfe) {
                CommonLog.i("Can't find my package " + nfe.getMessage(), TAG);
            }
        }
        return bMatch;
    }

    /**
     * To Check Build Type.
     */
    public static boolean isEngBinary() {
        // Compares Build.TYPE with "eng" exactly, so "user" and "userdebug" builds give false.
        String buildType = android.os.Build.TYPE;
        boolean isEngBinary = false;

        isEngBinary = BUILD_TYPE_ENG.equals(buildType);

        return isEngBinary;
    }
}
