/*
 * Stand-in for the vendor framework's com.samsung.android.telephony.MultiSimManager (not served
 * by any registry): a device with one SIM slot (slot 0), answered from the platform's
 * TelephonyManager and SubscriptionManager.
 */
package com.samsung.android.telephony;

import android.app.ActivityThread;
import android.content.Context;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

public class MultiSimManager {

    private static TelephonyManager telephony() {
        return (TelephonyManager) ActivityThread.currentApplication()
                .getSystemService(Context.TELEPHONY_SERVICE);
    }

    public static int getSimSlotCount() {
        return 1;
    }

    public static int getSlotId(int subId) {
        return subId == SubscriptionManager.getDefaultSubscriptionId() ? 0 : -1;
    }

    public static String getSimOperator(int slotId) {
        return slotId == 0 ? telephony().getSimOperator() : null;
    }

    public static int[] getActiveSubscriptionIdList() {
        return isNoSIM() ? new int[0] : new int[] { SubscriptionManager.getDefaultSubscriptionId() };
    }

    public static String getSubscriberId(int slotId) {
        return slotId == 0 ? telephony().getSubscriberId() : null;
    }

    public static int getSimState(int slotId) {
        return slotId == 0 ? telephony().getSimState() : TelephonyManager.SIM_STATE_ABSENT;
    }

    /** One slot: every type already goes to its subscription. */
    public static void setDefaultSubId(int type, int subId) {
    }

    public static int getDefaultSubscriptionId(int type) {
        return SubscriptionManager.getDefaultSubscriptionId();
    }

    public static boolean isNoSIM() {
        return telephony().getSimState() == TelephonyManager.SIM_STATE_ABSENT;
    }

    public static String getLine1Number(int slotId) {
        return slotId == 0 ? telephony().getLine1Number() : null;
    }
}
