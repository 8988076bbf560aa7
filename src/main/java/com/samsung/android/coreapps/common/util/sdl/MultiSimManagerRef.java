/*
 * Wraps the static calls of the telephony MultiSimManager class behind one flag, isSupported,
 * which the static initializer sets once at class load by looking the class up by name. When the
 * class cannot be found, each method skips the platform call and returns a fixed fallback instead:
 * 1 slot, -1, null, 0, true, or nothing for the setter. Because the flag is settled before any
 * static method can run, callers need no setup step. Only the slot count is remembered between
 * calls; every other method queries the platform each time.
 */
package com.samsung.android.coreapps.common.util.sdl;

import com.samsung.android.coreapps.common.util.CommonLog;
import com.samsung.android.telephony.MultiSimManager;

public class MultiSimManagerRef {

    private final static String TAG = MultiSimManagerRef.class.getSimpleName();

    private static final String MULTI_SIM_MANAGER_CLASS_NAME = "com.samsung.android.telephony.MultiSimManager";
    /**
     * Written only by the static initializer below, and it stays false when the class lookup
     * fails.
     */
    private static boolean isSupported = false;

    /**
     * Public constants for callers, with slots numbered from zero; none of the three is read
     * inside this class.
     */
    public final static int SIMSLOT1 = 0;
    public final static int SIMSLOT2 = 1;
    public final static int TYPE_SMS = 2;

    /**
     * The default of 1 is the same single-slot answer given when unsupported, and it is replaced
     * by the platform value on the first supported call.
     */
    private static int nSimSlotCountRef = 1;
    /**
     * Flips to true just before the first platform query, so later calls return the cached count
     * without querying again.
     */
    private static boolean bInitSimSlotCountRef = false;

    public static int getSimSlotCount() {
        CommonLog.d("getSimSlotCount", TAG);
        if (!isSupported) {
            return 1;
        }

        // the slot count is queried once and cached
        if (!bInitSimSlotCountRef) {
            bInitSimSlotCountRef = true;
            nSimSlotCountRef = MultiSimManager.getSimSlotCount();
        }

        return nSimSlotCountRef;
    }

    /**
     * Maps a subscription id to its slot, with -1 as the fallback when unsupported.
     */
    public static int getSlotId(int SubId) {
        CommonLog.d("getSlotId: " + SubId, TAG);
        if (!isSupported) {
            return -1; //as invalid slot id
        }

        return MultiSimManager.getSlotId(SubId);
    }

    public static int getSlotId(long SubId) {
        CommonLog.d("getSlotId: " + SubId, TAG);
        // Narrowing keeps only the low 32 bits, so ids outside int range map to another value; for
        // example, 4294967297L becomes 1 before the int overload runs.
        return getSlotId((int) SubId);
    }

    public static String getSimOperator(int simId) {
        CommonLog.d("getSimOperator: " + simId, TAG);
        if (!isSupported) {
            return null;
        }

        return MultiSimManager.getSimOperator(simId);
    }

    /**
     * When unsupported this returns null rather than an empty array, so callers must check for
     * null before iterating.
     */
    public static int[] getActiveSubscriptionIdList() {
        CommonLog.d("getActiveSubscriptionIdList", TAG);
        if (!isSupported) {
            return null;
        }

        return MultiSimManager.getActiveSubscriptionIdList();
    }

    public static String getSubscriberId(int simId) {
        CommonLog.d("getSubscriberId: " + simId, TAG);
        if (!isSupported) {
            return null;
        }

        return MultiSimManager.getSubscriberId(simId);
    }

    public static int getSimState(int simId) {
        CommonLog.d("getSimState: " + simId, TAG);
        if (!isSupported) {
            return 0;
        }

        return MultiSimManager.getSimState(simId);
    }

    public static void setDefaultSubId(int type, int SubId) {
        CommonLog.d("setDefaultSubId: " + type + ", " + SubId, TAG);
        if (!isSupported) {
            return;
        }

        MultiSimManager.setDefaultSubId(type, SubId);
        return;
    }

    /**
     * Returns a long while setDefaultSubId takes an int id, and -1 is the fallback when
     * unsupported.
     */
    public static long getDefaultSubscriptionId(int type) {
        CommonLog.d("getDefaultSubscriptionId: " + type, TAG);
        if (!isSupported) {
            return -1;
        }

        return MultiSimManager.getDefaultSubscriptionId(type);
    }

    public static boolean isNoSIM() {
        CommonLog.d("isNoSIM", TAG);
        if (!isSupported) {
            // With no platform class, the device is reported as having no SIM, which matches the
            // single-slot count above.
            return true;
        }

        return MultiSimManager.isNoSIM();
    }

    public static String getLine1Number(int simId) {
        CommonLog.d("getLine1Number: " + simId, TAG);
        if (!isSupported) {
            return null;
        }

        return MultiSimManager.getLine1Number(simId);
    }

    static {
        // Only ClassNotFoundException is caught, so a failed lookup just leaves every method on
        // its fallback path.
        try {
            Class.forName(MULTI_SIM_MANAGER_CLASS_NAME);
            isSupported = true;
        } catch (ClassNotFoundException e) {
            isSupported = false;
            CommonLog.i("ClassNotFoundException. " + e.getCause(), TAG);
        }
    }
}
