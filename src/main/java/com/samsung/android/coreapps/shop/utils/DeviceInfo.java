/*
 * Builds the identifiers the shop client reports about the device from the telephony service,
 * secure settings, CSC data and build properties. Missing telephony values become empty strings
 * instead of null, so callers can concatenate them and test them with TextUtils. getDeviceID joins
 * ANDROID_ID with a padded IMEI/MEID or the build serial, hashes the result through
 * DeviceUtils.sha1Hash and adds a two-character phone-type prefix. getDeviceIDForAnonymous hashes
 * a random UUID instead and uses its own prefix.
 */
package com.samsung.android.coreapps.shop.utils;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.samsung.android.coreapps.common.CommonApplication;
import com.samsung.android.coreapps.common.util.CscUtil;
import com.samsung.android.coreapps.common.util.DeviceUtils;

import java.util.UUID;

public class DeviceInfo {
    private static final String TAG = DeviceInfo.class.getSimpleName();
    /**
     * Two-character prefixes placed in front of the hashed device ID to mark the phone type; the
     * anonymous prefix is used only by getDeviceIDForAnonymous.
     */
    private static final String GSM_DEVICE = "01";
    private static final String CDMA_DEVICE = "02";
    private static final String WIFI_ONLY_DEVICE = "03";
    private static final String ANONYMOUS_DEVICE = "04";

    public DeviceInfo() {
    }


    public static String getIMSI() {
        TelephonyManager tm = (TelephonyManager)CommonApplication.getContext().getSystemService(Context.TELEPHONY_SERVICE);
        String imsi = tm.getSubscriberId();
        if(TextUtils.isEmpty(imsi)) {
            ShopLog.d("getIMSI()", "getIMSI: " + "This Device does not have IMSI", TAG);
            imsi = "";
        }
        return imsi;
    }


    public static String getCountryISO2L() {
        String simCountryISO2L = CscUtil.getCountryCodeFromCSC();

        if (TextUtils.isEmpty(simCountryISO2L)) {
            ShopLog.d("getCountryISO2L()", "getCountryISO2L: " + "This device does not have a SIM", TAG);
            simCountryISO2L = "";
        }

        ShopLog.i("simCountryISO2L = " + simCountryISO2L, TAG);

        // A missing CSC country code was replaced by an empty string above, so lowercasing cannot
        // hit null.
        return simCountryISO2L.toLowerCase();
    }

    /**
     * Falls back to ANDROID_ID when there is no subscriber ID, for example on a device without a
     * SIM.
     */
    public static String getIMSIOrAndroidID() {
        String id = getIMSI();

        if(TextUtils.isEmpty(id)){
            id = getAndroidID();
        }

        return id;
    }

    public static String getIMSIForAnonymous() {
        return "000000000000000";
    }

    public static String getIMEIOrMEID() {
        TelephonyManager tm = (TelephonyManager)CommonApplication.getContext().getSystemService(Context.TELEPHONY_SERVICE);

        String imei = tm.getDeviceId();

        if(TextUtils.isEmpty(imei)) {

            imei = "";

        }

        return imei;
    }

    private static String getSerial() {

        return Build.SERIAL;
    }

    private static String getDeviceUniqueValue() {

        String deviceUniValue = getIMEIOrMEID();

        if(!TextUtils.isEmpty(deviceUniValue)) {
            StringBuilder temp = new StringBuilder();
            // Right-pads with zeros to 14 characters: an 11-character ID gets three zeros
            // appended, and IDs of 14 or more characters are left unchanged.
            for(int i = deviceUniValue.length(); i < 14; i++) {
                temp.append("0");
            }
            deviceUniValue += temp;
            ShopLog.d("getDeviceUniqueValue()", "device ID is " + deviceUniValue, TAG);
        } else {
            ShopLog.d("getDeviceUniqueValue()", "Unable to get the unique device ID (WiFi-Only device) ", TAG);
            // With no IMEI or MEID, the build serial is used in its place.
            deviceUniValue = getSerial();
        }

        return deviceUniValue;
    }

    private static String getAndroidID(){

        return Settings.Secure.getString(CommonApplication.getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getDeviceID() {
        String id = getAndroidID();
        String deviceId = null;

        if (!TextUtils.isEmpty(id)) {
            // Built only when ANDROID_ID is present; otherwise null goes to the hash call, and the
            // check below decides whether an empty ID is returned.
            deviceId = (id+ getDeviceUniqueValue()).toUpperCase();
        }

        deviceId = DeviceUtils.sha1Hash(deviceId);

        if (deviceId == null || TextUtils.isEmpty(deviceId)) {
            deviceId = "";
        } else {
            deviceId = deviceId.toLowerCase();
            TelephonyManager tm = (TelephonyManager)CommonApplication.getContext().getSystemService(Context.TELEPHONY_SERVICE);

            // GSM phones get prefix 01 and CDMA phones get 02; every other phone type, such as a
            // Wi-Fi-only device, gets 03.
            if(tm.getPhoneType() == TelephonyManager.PHONE_TYPE_GSM) {
                deviceId = GSM_DEVICE + deviceId;
            } else if(tm.getPhoneType() == TelephonyManager.PHONE_TYPE_CDMA) {
                deviceId = CDMA_DEVICE + deviceId;
            } else {
                deviceId = WIFI_ONLY_DEVICE + deviceId;
            }
        }

        return deviceId;
    }

    public static String getDeviceIDForAnonymous(){

        String deviceId = null;
        // A new random UUID is generated on every call, so repeated calls return different
        // anonymous IDs.
        String id = UUID.randomUUID().toString();

        if (!TextUtils.isEmpty(id)) {
            deviceId = DeviceUtils.sha1Hash(id);
        }

        deviceId = (TextUtils.isEmpty(deviceId))? "" : (ANONYMOUS_DEVICE + deviceId).toLowerCase();

        return deviceId;
    }
}
