/*
 * Exposes the multi-SIM operations as static calls by forwarding each one to
 * MultiSimHandler.getInstance(), so the version-specific implementation is chosen on first use.
 * Any call on a device below API 21 throws IllegalArgumentException from getInstance.
 */
package com.samsung.android.sdk.enhancedfeatures.internal.common.util.sdl;

public class MultiSimManagerRef {

    /**
     * Slot indices are zero-based: the first slot is 0 and the second is 1.
     */
    public static final int SIMSLOT1 = 0;
    public static final int SIMSLOT2 = 1;
    public static final int TYPE_SMS = 2;

    /**
     * Returns 1 when the platform manager class is missing, through the handler's fallback.
     */
    public static int getSimSlotCount() {
        return MultiSimHandler.getInstance().getSimSlotCount();
    }

    public static int getSlotId(int subId) {
        return MultiSimHandler.getInstance().getSlotId(subId);
    }

    public static String getSimOperator(int slotId) {
        return MultiSimHandler.getInstance().getSimOperator(slotId);
    }


    public static int[] getActiveSubIdList() {
        return MultiSimHandler.getInstance().getActiveSubIdList();
    }

    public static String getSubscriberId(int slotId) {
        return MultiSimHandler.getInstance().getSubscriberId(slotId);
    }

    public static int getSimState(int slotId) {
        return MultiSimHandler.getInstance().getSimState(slotId);
    }

    public static void setDefaultSubId(int type, int subId) {
        MultiSimHandler.getInstance().setDefaultSubId(type, subId);
    }

    public static int getDefaultSubId(int type) {
        return MultiSimHandler.getInstance().getDefaultSubId(type);
    }

    public static boolean isNoSIM() {
        return MultiSimHandler.getInstance().isNoSIM();
    }

    public static String getLine1Number(int slotId) {
        return MultiSimHandler.getInstance().getLine1Number(slotId);
    }
}
