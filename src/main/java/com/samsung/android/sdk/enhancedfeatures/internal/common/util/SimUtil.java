/*
 * Reads SIM identity data: country and network codes, IMSI, phone number, and SIM state. Most
 * methods take a multi-SIM path through MultiSimManagerRef when DeviceUtils.isMultiSimDevice() is
 * true, and otherwise use TelephonyManager's default SIM. The IMSI-keyed variants resolve an IMSI
 * to a subscription id, then to a slot, and then query that slot. getIMSI prefers the IMSI stored
 * by the easysignup content provider when it matches a SIM in some slot, and otherwise falls back
 * to the default voice subscriber.
 */
package com.samsung.android.sdk.enhancedfeatures.internal.common.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.samsung.android.sdk.enhancedfeatures.easysignup.internal.EasySignUp;
import com.samsung.android.sdk.enhancedfeatures.easysignup.internal.db.EasySignUpDBHandler;
import com.samsung.android.sdk.enhancedfeatures.internal.EasySignUpInterface;
import com.samsung.android.sdk.enhancedfeatures.internal.common.CommonApplication;
import com.samsung.android.sdk.enhancedfeatures.internal.common.util.sdl.MultiSimManagerRef;
import com.samsung.android.sdk.enhancedfeatures.internal.common.util.sdl.SystemPropertiesRef;

import java.util.ArrayList;
import java.util.List;

public class SimUtil {

    private static final String TAG = "SimUtil";
    /**
     * Returned instead of an IMSI by getIMSI on non-phone devices and by getAccountIMSI on
     * Wi-Fi-only models, so those callers get a non-empty value.
     */
    public static final String IMSI_SIM_UNSUPPORTED = "0000000000000000";

    /**
     * Subscription kinds passed to MultiSimManagerRef.getDefaultSubId by getSubscriberId; getIMSI
     * always asks for TYPE_VOICE.
     */
    public static final int TYPE_DEFAULT = 0;
    public static final int TYPE_VOICE = 1;
    public static final int TYPE_SMS = 2;
    public static final int TYPE_DATA = 3;

    // An MCC of 001 is reported as 450.
    public static String getMCC() {
        String retMcc = "";
        String simProvider;
        TelephonyManager tm = (TelephonyManager) CommonApplication.getContext().getSystemService(Context.TELEPHONY_SERVICE);

        // Without a ready SIM the result stays "", which callers must treat as unknown.
        if (tm.getSimState() == TelephonyManager.SIM_STATE_READY) {
            try {
                simProvider = SystemPropertiesRef.get("gsm.sim.cdmaoperator.numeric");
                // For the three listed values of the CDMA operator property, that property is
                // used; any other value is replaced by the SIM operator string.
                if (!simProvider.equals("46003") && !simProvider.equals("46011") && !simProvider.equals("45502")) {
                    simProvider = tm.getSimOperator();
                }
                SDKLog.d("getMCC(). simProvider:" + simProvider, TAG);
                if (!TextUtils.isEmpty(simProvider)) {
                    // The first three digits of the operator string form the MCC, so "12345" gives
                    // "123"; any exception here is logged and leaves "".
                    retMcc = simProvider.subSequence(0, 3).toString();
                }
            } catch (Exception e) {
                SDKLog.e("getMCC error : " + e, TAG);
            }
        }

        SDKLog.d("getMcc:" + retMcc, TAG);

        if ("001".equals(retMcc)) {
            retMcc = "450";
        }

        return retMcc;
    }

    // An MCC of 001 is reported as 450.
    public static String getMCC(String imsi) {
        String retMcc = "";
        String simProvider;
        // The per-IMSI lookup applies only to non-empty IMSIs on multi-SIM devices; otherwise the
        // default-SIM getMCC() is used.
        if (imsi != null && !TextUtils.isEmpty(imsi) && DeviceUtils.isMultiSimDevice()) {
            simProvider = SystemPropertiesRef.get("gsm.sim.cdmaoperator.numeric");
            if (!simProvider.equals("46003") && !simProvider.equals("46011") && !simProvider.equals("45502")) {
                // The IMSI is resolved to a subscription id and then to a slot; an unmatched IMSI
                // passes -1 as the subscription id.
                int slotId = MultiSimManagerRef.getSlotId(getSubIdUsingImsi(imsi));
                simProvider = MultiSimManagerRef.getSimOperator(slotId);
            }
            if (!TextUtils.isEmpty(simProvider)) {
                retMcc = simProvider.subSequence(0, 3).toString();
            }
        } else {
            retMcc = getMCC();
        }
        SDKLog.i("getMcc(" + SDKLog.debugStr(imsi) + ") : " + retMcc, TAG);
        if ("001".equals(retMcc)) {
            retMcc = "450";
        }

        return retMcc;
    }

    private static String getMNC() {
        String retMnc = "";
        String simProvider;
        TelephonyManager tm = (TelephonyManager) CommonApplication.getContext().getSystemService(Context.TELEPHONY_SERVICE);
        if (tm.getSimState() == TelephonyManager.SIM_STATE_READY) {
            try {

                simProvider = tm.getSimOperator();
                if (!TextUtils.isEmpty(simProvider)) {
                    // Everything after the three MCC digits is the MNC, so "12345" gives "45".
                    // This early return skips the log line below.
                    retMnc = simProvider.substring(3);
                    return retMnc;
                }

            } catch (Exception e) {
                SDKLog.e("getMNC error : " + e, TAG);
            }
        }

        SDKLog.d("getMNC:" + retMnc, TAG);

        return retMnc;
    }

    public static String getMNC(String imsi) {
        String retMnc = "";

        // Same routing as getMCC(String): slot lookup by IMSI on multi-SIM devices, the default
        // SIM otherwise; a successful slot lookup returns without logging.
        if (imsi != null && !TextUtils.isEmpty(imsi) && DeviceUtils.isMultiSimDevice()) {
            int slotId = MultiSimManagerRef.getSlotId(getSubIdUsingImsi(imsi));
            String simProvider = MultiSimManagerRef.getSimOperator(slotId);
            if (!TextUtils.isEmpty(simProvider) && simProvider != null) {
                retMnc = simProvider.substring(3);
                return retMnc;
            }
        } else {
            retMnc = getMNC();
        }

        SDKLog.i("getMNC(" + SDKLog.debugStr(imsi) + ") : " + retMnc, TAG);
        return retMnc;
    }

    /**
     * Returns the active subscription whose slot reports this IMSI, or -1 when the list is null or
     * nothing matches.
     */
    public static int getSubIdUsingImsi(String imsi) {

        int[] subIds = MultiSimManagerRef.getActiveSubIdList();
        if (subIds != null) {
            for (int subId : subIds) {
                String subscriberId = MultiSimManagerRef.getSubscriberId(MultiSimManagerRef.getSlotId(subId));
                if (TextUtils.equals(subscriberId, imsi)) {
                    return subId;
                }
            }
        }
        return -1;
    }

    public static String getImsiUsingSlotId(int slotId) {
        String imsi;
        imsi = MultiSimManagerRef.getSubscriberId(slotId);
        SDKLog.i("get x UsingSlotId(" + slotId + ") : " + SDKLog.debugStr(imsi), TAG);
        return imsi;
    }

    /**
     * On multi-SIM devices MultiSimManagerRef.isNoSIM() decides; otherwise only SIM_STATE_ABSENT
     * counts, so a locked or not-ready SIM is not absent.
     */
    public static boolean isSimAbsent() {
        boolean result = false;

        if (DeviceUtils.isMultiSimDevice()) {
            if (MultiSimManagerRef.isNoSIM()) { // check sim state
                result = true;
            }
        } else {
            TelephonyManager tm = (TelephonyManager) CommonApplication.getContext().getSystemService(Context.TELEPHONY_SERVICE);
            if (tm.getSimState() == TelephonyManager.SIM_STATE_ABSENT) {
                result = true;
            }
        }

        SDKLog.d("isSimAbsent result = " + result, TAG);
        return result;
    }

    /**
     * Permission is needed for read_sim_number Before call this, permission check is needed.
     *
     * @return MSISDN
     */
    static String getSimMSISDN() {
        String msisdn;
        TelephonyManager tm = (TelephonyManager) CommonApplication.getContext().getSystemService(Context.TELEPHONY_SERVICE);
        msisdn = tm.getLine1Number();

        // An empty number is normalized to null, so callers test only for null on this path.
        if ((msisdn == null) || msisdn.isEmpty()) {
            msisdn = null;
        } else {
            SDKLog.i("getSimMSIS.. :" + SDKLog.debugStr(msisdn), TAG);
        }
        return msisdn;
    }

    public static String getSimMSISDN(String imsi) {
        String msisdn;
        // The multi-SIM path returns the slot's number as is, without the empty-to-null step of
        // getSimMSISDN().
        if (imsi != null && !TextUtils.isEmpty(imsi) && DeviceUtils.isMultiSimDevice()) {
            int slotId = MultiSimManagerRef.getSlotId(getSubIdUsingImsi(imsi));
            msisdn = MultiSimManagerRef.getLine1Number(slotId);

        } else {
            msisdn = getSimMSISDN();
        }
        SDKLog.i("getSimMSIS..(" + SDKLog.debugStr(imsi) + ") :" + SDKLog.debugStr(msisdn), TAG);
        return msisdn;
    }

    /**
     * Permission is needed for read_sim_status Subscriber ID is needed for single/multiple sim device. So,separate
     * methods for each device.
     */
    public static String getSubscriberId(int type) {
        String imsi = null;

        // Yields null when there is no SIM (multi-SIM) or the SIM is not ready (single SIM).
        if (DeviceUtils.isMultiSimDevice()) {
            if (!MultiSimManagerRef.isNoSIM()) { // check sim state and get the immsi
                int subId = MultiSimManagerRef.getDefaultSubId(type);
                int slotId = MultiSimManagerRef.getSlotId(subId);

                imsi = MultiSimManagerRef.getSubscriberId(slotId);

                SDKLog.i("MultiSimManagerRef.getDefaultSubId(" + type + ") = " + subId + ", slotId = " + slotId, TAG);
            }
        } else {
            TelephonyManager tm = (TelephonyManager) CommonApplication.getContext().getSystemService(Context.TELEPHONY_SERVICE);
            if (tm.getSimState() == TelephonyManager.SIM_STATE_READY) {
                imsi = tm.getSubscriberId();

                SDKLog.d("getSubscriberId - immsi = " + SDKLog.debugStr(imsi), TAG);
            }
        }

        return imsi;
    }

    /**
     * Non-phone devices always count as available; a phone needs a ready SIM and a non-empty IMSI
     * from getIMSI.
     */
    public static boolean isImsiAvailable() {
        boolean result = true;

        if (DeviceUtils.isPhoneType() && (!isReady() || TextUtils.isEmpty(getIMSI()))) {
            result = false;
        }

        return result;
    }

    /**
     * On multi-SIM devices one ready slot is enough.
     */
    public static boolean isReady() {
        boolean result = false;

        if (DeviceUtils.isMultiSimDevice()) {
            for (int slotId = 0; slotId < MultiSimManagerRef.getSimSlotCount(); slotId++) {
                if (MultiSimManagerRef.getSimState(slotId) == TelephonyManager.SIM_STATE_READY) {
                    result = true;
                    break;
                }
            }
        } else {
            TelephonyManager tm = (TelephonyManager) CommonApplication.getContext().getSystemService(Context.TELEPHONY_SERVICE);
            if (tm.getSimState() == TelephonyManager.SIM_STATE_READY) {
                result = true;
            } else {
                result = false;
            }
        }

        SDKLog.i("isReady - result : " + result, TAG);
        return result;
    }

    /**
     * Non-phone devices get IMSI_SIM_UNSUPPORTED and never query the SIM.
     */
    public static String getIMSI() {
        String result = null;

        if (!DeviceUtils.isPhoneType()) {
            return IMSI_SIM_UNSUPPORTED;
        }

        if (DeviceUtils.isMultiSimDevice()) {
            result = SimUtil.getAccountIMSI(CommonApplication.getContext()); // coreApp IMSI
            // The provider's IMSI is used only if some slot currently holds that SIM; otherwise
            // the default voice SIM's IMSI is returned.
            if (!findAccountImsi(result)) {    //If coreApps(ESU) imsi is not match sim imsi, get simIMSI
                result = getSubscriberId(TYPE_VOICE); // default voice Subscriber Id
            }
        } else {
            result = getSubscriberId(TYPE_VOICE); // default voice Subscriber Id

        }

        return result;
    }

    /**
     * Returns the first column of the first row from the easysignup provider's "imsi" path. It
     * returns null when the handler is missing or the cursor is empty, and IMSI_SIM_UNSUPPORTED on
     * Wi-Fi-only models.
     */
    public static String getAccountIMSI(Context context) {

        String imsi = null;

        if (ConnectivityUtils.isWifiOnlyModel()) {
            return IMSI_SIM_UNSUPPORTED;
        }

        Uri Uri_ESU = Uri.parse("content://com.samsung.android.coreapps.easysignup").buildUpon().appendPath("imsi")
                .build();
        Cursor c = null;
        EasySignUpDBHandler esuHandler;
        esuHandler = EasySignUp.getESUDbHandler();
        try {
            if (esuHandler != null) {
                c = esuHandler.query(Uri_ESU, null, null, null, null);
            }
            if (c != null && (c.getCount() > 0) && c.moveToFirst()) {
                imsi = c.getString(0);
            }
        } finally {
            // The cursor is closed in finally, so a failing query still releases it.
            CommonUtils.closeSilently(c);
        }
        return imsi;
    }

    /**
     * Lists slot IMSIs that have an access token; single-SIM devices always get an empty list.
     */
    public static List<String> getActivateImsi(Context context) {

        List<String> imsiList = new ArrayList<String>();

        if (DeviceUtils.isMultiSimDevice()) {
            int slotCount = MultiSimManagerRef.getSimSlotCount();
            for (int slotId = 0; slotId < slotCount; slotId++) {
                String slotImsi = SimUtil.getImsiUsingSlotId(slotId);
                if (EasySignUpInterface.getAccessToken(context, slotImsi) != null) {
                    imsiList.add(slotImsi);
                }

            }
        }

        return imsiList;
    }

    /**
     * True only when the provider's IMSI equals the IMSI in the given slot; a null provider IMSI
     * gives false.
     */
    public static boolean findAccountImsi(int inputSlotId) {
        String imsi = MultiSimManagerRef.getSubscriberId(inputSlotId);
        String coreAppsImsi = SimUtil.getAccountIMSI(CommonApplication.getContext());
        if (coreAppsImsi == null || !coreAppsImsi.equals(imsi)) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Scans every slot for the given IMSI; null input returns false without touching the slots.
     */
    public static boolean findAccountImsi(String coreAppsImsi) {
        boolean result = false;
        String slotImsi;
        if (coreAppsImsi != null) {
            int slotCount = MultiSimManagerRef.getSimSlotCount();
            for (int slotId = 0; slotId < slotCount; slotId++) {
                slotImsi = SimUtil.getImsiUsingSlotId(slotId);
                if (coreAppsImsi.equals(slotImsi)) {
                    result = true;
                    break;
                }
            }
        }
        return result;

    }

    //support for multi sim
    public static ArrayList<String> getImsiList(Context context) {
        String tempImsi;
        ArrayList<String> result = new ArrayList<>();
        // Multi-SIM devices contribute each non-empty slot IMSI in slot order.
        if (DeviceUtils.isMultiSimDevice()) {
            int slotCount = MultiSimManagerRef.getSimSlotCount();
            for (int slotId = 0; slotId < slotCount; slotId++) {
                tempImsi = SimUtil.getImsiUsingSlotId(slotId);
                if (!TextUtils.isEmpty(tempImsi)) {
                    result.add(tempImsi);
                }
            }
        } else {
            // On a non-phone device getIMSI yields IMSI_SIM_UNSUPPORTED, so the list then holds
            // that constant rather than being empty.
            tempImsi = SimUtil.getIMSI();
            if (!TextUtils.isEmpty(tempImsi)) {
                result.add(tempImsi);
            }
        }

        return result;
    }

}
