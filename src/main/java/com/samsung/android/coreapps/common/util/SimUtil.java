/*
 * Reads SIM identity data (MCC, MNC, IMSI, line number, readiness and absence) from
 * TelephonyManager on single-SIM devices and from MultiSimManagerRef on multi-SIM devices, picking
 * the path with DeviceUtils.isMultiSimDevice. The IMSI-taking overloads map the IMSI to an active
 * subscription id, that id to a slot, and then read the value for that slot. They fall back to the
 * no-argument versions when the IMSI is null or empty or the device is single-SIM. getIMSI prefers
 * the account IMSI when some slot holds it and otherwise uses the default voice subscriber. The
 * class keeps no mutable state of its own, so every answer comes from the platform services at
 * call time.
 */
package com.samsung.android.coreapps.common.util;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.samsung.android.coreapps.common.CommonApplication;
import com.samsung.android.coreapps.common.util.sdl.MultiSimManagerRef;
import com.samsung.android.coreapps.common.util.sdl.SystemPropertiesRef;
import com.samsung.android.coreapps.local.EasySignUpInterface;

import java.util.ArrayList;
import java.util.List;

public class SimUtil {

    /**
     * Returned in place of a real IMSI by getIMSI and getAccountIMSI when ConnectivityUtils
     * reports the device is not SMS capable.
     */
    public static final String IMSI_SIM_UNSUPPORTED ="0000000000000000";

    /**
     * Subscription kinds for getSubscriberId; they are only forwarded to
     * MultiSimManagerRef.getDefaultSubscriptionId on multi-SIM devices and are ignored on
     * single-SIM devices.
     */
    public static final int TYPE_DEFAULT = 0;
    public static final int TYPE_VOICE = 1;
    public static final int TYPE_SMS = 2;
    public static final int TYPE_DATA = 3;

    private static final String TAG = "SimUtil";


    /**
     * Returns the first three characters of the operator numeric, or an empty string when the SIM
     * is not ready, the operator is empty, or reading it throws; for example an operator of
     * "310260" gives "310".
     */
    public static String getMCC() {
        String retMcc = "";

        TelephonyManager tm = (TelephonyManager) CommonApplication.getContext()
                .getSystemService(Context.TELEPHONY_SERVICE);

        // Any SIM state other than READY leaves retMcc empty, and only the 001 mapping below can
        // still apply.
        if (tm.getSimState() == TelephonyManager.SIM_STATE_READY) {

            try {
                /*
                 * For these PLMN codes the value of "gsm.sim.cdmaoperator.numeric" is used,
                 * otherwise the SIM operator is used.
                 */
                String simProvider = SystemPropertiesRef.get("gsm.sim.cdmaoperator.numeric");
                // The property value is kept only when it equals one of these three codes; any
                // other value, including an empty one, is replaced by the SIM operator.
                if (!simProvider.equals("46003")
                        && !simProvider.equals("46011")
                        && !simProvider.equals("45502")) {
                    simProvider = tm.getSimOperator();
                }

                CommonLog.d("getMCC(). simProvider:" + simProvider, TAG);

                if (!TextUtils.isEmpty(simProvider)) {
                    // An operator shorter than three characters throws here; the catch below logs
                    // it and the result stays empty.
                    retMcc = simProvider.subSequence(0, 3).toString();
                }
            } catch (Exception e) {

                CommonLog.e("getMCC error : " + e, TAG);

            }

        }
        // The 001 mapping is applied after this log line, so the log shows the unmapped value.
        CommonLog.d("getMcc:" + retMcc, TAG);
        // MCC 001 is mapped to 450
        if ("001".equals(retMcc)) {
            retMcc = "450";
        }
        return retMcc;
    }

    /**
     * Multi-SIM variant of getMCC(): for a non-empty IMSI it resolves the slot holding that IMSI
     * and reads that slot's operator. Unlike getMCC(), it has no try/catch and does not check the
     * SIM state first.
     */
    public static String getMCC(String imsi) {
        String retMcc = "";
        if (imsi == null || TextUtils.isEmpty(imsi) || !DeviceUtils.isMultiSimDevice()) {
            retMcc = getMCC();
        } else {

            String simProvider = null;
            simProvider = SystemPropertiesRef.get("gsm.sim.cdmaoperator.numeric");

            if (!simProvider.equals("46003") && !simProvider.equals("46011") && !simProvider.equals("45502")) {
                // getSubIdUsingImsi returns -1 when no active subscription matches, and that value
                // is passed to getSlotId unchanged.
                int subId = getSubIdUsingImsi(imsi);
                int slotId = MultiSimManagerRef.getSlotId(subId);
                simProvider = MultiSimManagerRef.getSimOperator(slotId);
            }
            if (!TextUtils.isEmpty(simProvider)) {
                retMcc = simProvider.subSequence(0, 3).toString();
            }
        }

        CommonLog.i("getMcc(" + CommonLog.debugStr(imsi) + ") : " + retMcc, TAG);
        // MCC 001 is mapped to 450
        if ("001".equals(retMcc)) {
            retMcc = "450";
        }
        return retMcc;
    }

    /**
     * Returns everything after the first three characters of the SIM operator, e.g. "310260" gives
     * "260", or an empty string when the SIM is not ready, the operator is empty, or reading it
     * throws.
     */
    private static String getMNC() {
        TelephonyManager tm = (TelephonyManager) CommonApplication.getContext()
                .getSystemService(Context.TELEPHONY_SERVICE);
        String retMnc = "";

        if (tm.getSimState() == TelephonyManager.SIM_STATE_READY) {

            try {
                String simProvider = tm.getSimOperator();
                if (!TextUtils.isEmpty(simProvider)) {
                    retMnc = simProvider.substring(3);
                    // The early return skips the log below, so that log only records the
                    // empty-result cases.
                    return retMnc;
                }
            } catch (Exception e) {

                CommonLog.e("getMNC error : " + e, TAG);

            }
        }
        CommonLog.d("getMNC:" + retMnc, TAG);
        return retMnc;
    }

    /**
     * Multi-SIM variant of getMNC(), resolving IMSI to subscription to slot the same way
     * getMCC(String) does, with no exception handling around substring.
     */
    public static String getMNC(String imsi) {
        String retMnc = "";

        if (imsi == null || TextUtils.isEmpty(imsi) || !DeviceUtils.isMultiSimDevice()) {
            retMnc = getMNC();
        } else {
            int subId = getSubIdUsingImsi(imsi);
            int slotId = MultiSimManagerRef.getSlotId(subId);
            String simProvider = MultiSimManagerRef.getSimOperator(slotId);
            if (!TextUtils.isEmpty(simProvider)) {
                retMnc = simProvider.substring(3);
                // As in getMNC(), a non-empty result returns before the log line, so only empty
                // results are logged.
                return retMnc;
            }
        }

        CommonLog.i("getMNC(" + CommonLog.debugStr(imsi) + ") : " + retMnc, TAG);
        return retMnc;
    }

    /**
     * Scans active subscriptions in list order and returns the first whose slot's subscriber id
     * equals the IMSI, or -1 if the list is null or nothing matches. TextUtils.equals treats two
     * nulls as equal, so a null IMSI matches a slot whose subscriber id is null.
     */
    public static int getSubIdUsingImsi(String imsi) {
        int[] subIds = MultiSimManagerRef.getActiveSubscriptionIdList();
        if (subIds != null) {
            for (int subId : subIds) {
                int slotId = MultiSimManagerRef.getSlotId(subId);
                String subscriberId = MultiSimManagerRef.getSubscriberId(slotId);
                if (TextUtils.equals(subscriberId, imsi)) {
                    return subId;
                }
            }
        }
        return -1;
    }

    public static String getImsiUsingSlotId(int slotId) {
        String subscriberId = MultiSimManagerRef.getSubscriberId(slotId);
        CommonLog.i("get x UsingSlotId(" + slotId + ") : " + CommonLog.debugStr(subscriberId), TAG);
        return subscriberId;
    }

    /**
     * On multi-SIM devices it defers to MultiSimManagerRef.isNoSIM. On single-SIM devices only
     * SIM_STATE_ABSENT counts as absent, so states such as locked or not ready report false.
     */
    public static boolean isSimAbsent() {
        boolean result = false;
        if (DeviceUtils.isMultiSimDevice()) {
            if (MultiSimManagerRef.isNoSIM()) {
                result = true;
            }
        } else {
            TelephonyManager tm = (TelephonyManager) CommonApplication.getContext()
                    .getSystemService(Context.TELEPHONY_SERVICE);

            if (tm.getSimState() == TelephonyManager.SIM_STATE_ABSENT) {
                result = true;
            }
        }
        CommonLog.d("isSimAbsent result = " + result, TAG);
        return result;
    }

    /**
     * Turns an empty line number into null, so callers of this overload only need a null check.
     */
    static String getSimMSISDN() {
        TelephonyManager tm = (TelephonyManager) CommonApplication.getContext()
                .getSystemService(Context.TELEPHONY_SERVICE);

        String msisdn = tm.getLine1Number();

        if (msisdn == null || msisdn.isEmpty()) {
            msisdn = null;
        } else {
            CommonLog.i("getSimMSIS.. :" + CommonLog.debugStr(msisdn), TAG);
        }
        return msisdn;
    }

    /**
     * On multi-SIM devices the slot's line number is returned as given, without the empty-to-null
     * step of getSimMSISDN(), so callers should handle both null and empty.
     */
    public static String getSimMSISDN(String imsi) {

        String msisdn = null;

        if (imsi == null || TextUtils.isEmpty(imsi) || !DeviceUtils.isMultiSimDevice()) {
            msisdn = getSimMSISDN();
        } else {
            int subId = getSubIdUsingImsi(imsi);
            int slotId = MultiSimManagerRef.getSlotId(subId);
            msisdn = MultiSimManagerRef.getLine1Number(slotId);
        }

        CommonLog.i("getSimMSIS..(" + CommonLog.debugStr(imsi) + ") :" + CommonLog.debugStr(msisdn), TAG);
        return msisdn;
    }

    /**
     * Returns the IMSI for the default subscription of the given type on multi-SIM devices, or
     * null when no SIM is inserted. On single-SIM devices the type is ignored, and the result is
     * null unless the SIM is READY.
     */
    public static String getSubscriberId(int type) {

        String imsi = null;
        if (DeviceUtils.isMultiSimDevice()) {

            if(MultiSimManagerRef.isNoSIM()) return imsi;

            long subId = MultiSimManagerRef.getDefaultSubscriptionId(type);

            int slotId = MultiSimManagerRef.getSlotId(subId);

            imsi = MultiSimManagerRef.getSubscriberId(slotId);

            CommonLog.i("MultiSimManagerRef.getDefaultSubId(" + type + ") = " + subId + ", slotId = " + slotId, TAG);

        } else {

            TelephonyManager tm = (TelephonyManager) CommonApplication.getContext().
                    getSystemService(Context.TELEPHONY_SERVICE);

            if (tm.getSimState() == TelephonyManager.SIM_STATE_READY) {
                imsi = tm.getSubscriberId();
                CommonLog.d("getSubscriberId - immsi = " + CommonLog.debugStr(imsi), TAG);
            }
        }

        return imsi;
    }


    /**
     * True on devices that are not SMS capable, because getIMSI then returns IMSI_SIM_UNSUPPORTED.
     * Otherwise it needs at least one READY SIM and a non-empty getIMSI result.
     */
    public static boolean isImsiAvailable() {
        return !ConnectivityUtils.isSmsCapable()
                || (isReady() && !TextUtils.isEmpty(getIMSI()));
    }

    /**
     * On multi-SIM devices one READY slot is enough, and the loop stops at the first one; a slot
     * count of zero leaves the result false.
     */
    public static boolean isReady() {
        boolean result = false;

        if (DeviceUtils.isMultiSimDevice()) {
            for (int slotId = 0; slotId < MultiSimManagerRef.getSimSlotCount(); ++slotId) {
                if (MultiSimManagerRef.getSimState(slotId) == TelephonyManager.SIM_STATE_READY) {
                    result = true;
                    break;
                }
            }
        } else {
            TelephonyManager tm = (TelephonyManager) CommonApplication.getContext()
                    .getSystemService(Context.TELEPHONY_SERVICE);
            if (tm.getSimState() == TelephonyManager.SIM_STATE_READY) {
                result = true;
            } else {
                result = false;
            }
        }

        CommonLog.i("isReady - result : " + result, TAG);
        return result;
    }

    /*
     * When the device is not SMS capable, the dummy IMSI_SIM_UNSUPPORTED is returned.
     */
    public static String getIMSI() {
        // May return null, for example on a single-SIM device whose SIM is not READY, or on a
        // multi-SIM device with no SIM.
        String imsi = null;

        if (!ConnectivityUtils.isSmsCapable()) {
            imsi = IMSI_SIM_UNSUPPORTED;
        } else if (DeviceUtils.isMultiSimDevice()) {
            // for multi Sim: the account IMSI if it is inserted, otherwise the voice subscriber id

            imsi = getAccountIMSI(CommonApplication.getContext());
            // findAccountImsi(String) returns false for a null account IMSI, so a missing account
            // also falls through to the voice default.
            if (!SimUtil.findAccountImsi(imsi)) {
                imsi = getSubscriberId(TYPE_VOICE);
            }

        } else {
            // for single Sim
             imsi = getSubscriberId(TYPE_VOICE);
        }
        return imsi;
    }


    /**
     * Returns the stored account IMSI whether or not any slot currently holds that SIM; callers
     * that need it inserted check with findAccountImsi.
     */
    public static String getAccountIMSI(Context context) {
        String imsi = null;
        if (!ConnectivityUtils.isSmsCapable()) {
            imsi = IMSI_SIM_UNSUPPORTED;
        } else {
            imsi = EasySignUpInterface.getAccountImsi();
        }
        return imsi;
    }

    /**
     * Lists, in slot order, the IMSIs of slots for which EasySignUpInterface has an access token.
     * Single-SIM devices always get an empty list.
     */
    public static List<String> getActivateImsi(Context context) {
        List<String> imsiList = new ArrayList<String>();
        if (DeviceUtils.isMultiSimDevice()) {
            int simSlotCount = MultiSimManagerRef.getSimSlotCount();

            for (int i = 0; i < simSlotCount; ++i) {
                String slotImsi = getImsiUsingSlotId(i);
                if (EasySignUpInterface.getAccessToken(context, slotImsi) != null) {
                    imsiList.add(slotImsi);
                }
            }
        }
        return imsiList;
    }


    /**
     * If IMSI activated in coreApps is inserted to specified slot, return true.
     * Otherwise, return false.
     */
    public static boolean findAccountImsi(int inputSlotId) {
        // Unlike the String overload, this checks a single slot, and a null account IMSI gives
        // false.
        String imsi = MultiSimManagerRef.getSubscriberId(inputSlotId);
        boolean ret = false;

        String coreAppsImsi = getAccountIMSI(CommonApplication.getContext());
        ret = coreAppsImsi != null && coreAppsImsi.equals(imsi);

        return ret;
    }

    /**
     * If slotIndex is found for certain imsi which is saved to coreApps, return true.
     * Otherwise, return false.
     */
    public static boolean findAccountImsi(String coreAppsImsi) {
        // Does not check isMultiSimDevice; it scans every slot reported by MultiSimManagerRef and
        // stops at the first slot whose IMSI matches.
        boolean isFound = false;

        if (coreAppsImsi != null) {
            int simSlotCount = MultiSimManagerRef.getSimSlotCount();

            for (int i = 0; i < simSlotCount; ++i) {
                String imsi = getImsiUsingSlotId(i);
                if (coreAppsImsi.equals(imsi)) {
                    isFound = true;
                    break;
                }
            }
        }
        return isFound;
    }

    /**
     * For active/not active, return all imsi list.
     */
    public static ArrayList<String> getImsiList(Context context){

        // Multi-SIM devices get every non-empty slot IMSI in slot order. Single-SIM devices get at
        // most one entry from getIMSI, which may be IMSI_SIM_UNSUPPORTED on devices that are not
        // SMS capable.
        ArrayList<String> imsiList = new ArrayList<String>();

        if(DeviceUtils.isMultiSimDevice()){
            int nSimCount = MultiSimManagerRef.getSimSlotCount();

            for(int i=0; i<nSimCount; i++){
                String imsi = getImsiUsingSlotId(i);
                if (!TextUtils.isEmpty(imsi)) {
                    imsiList.add(imsi);
                }
            }
        } else {
            String imsi = SimUtil.getIMSI();
            if (!TextUtils.isEmpty(imsi)) {
                imsiList.add(imsi);
            }
        }

        return imsiList;
    }

}
