/*
 * Wraps the platform MultiSimManager static API behind one lazily created instance, choosing an
 * implementation by Android version. On API levels above 21 this class calls MultiSimManager
 * directly; on API 21 a subclass replaces some calls with reflective lookups. Each method returns
 * a fixed fallback when the manager class could not be loaded.
 */
package com.samsung.android.sdk.enhancedfeatures.internal.common.util.sdl;

import android.os.Build;

import com.samsung.android.sdk.enhancedfeatures.internal.common.util.SDKLog;
import com.samsung.android.telephony.MultiSimManager;

public class MultiSimHandler {
    protected static String TAG = MultiSimHandler.class.getSimpleName();
    /**
     * Loaded by the constructor; subclasses reuse the resulting Class object for reflection.
     */
    private final String MULTI_SIM_MANAGER_CLASS_NAME = "com.samsung.android.telephony.MultiSimManager";

    /**
     * Only ClassNotFoundException clears it; the direct calls below run only when this is true.
     */
    protected boolean isSupported = false;
    protected Class<?> mMultiSimManagerCls;
    /**
     * Created by the first getInstance call and reused afterwards.
     */
    protected static MultiSimHandler sMultiSimManager = null;

    protected MultiSimHandler() {
        try {
            mMultiSimManagerCls = Class.forName(MULTI_SIM_MANAGER_CLASS_NAME);
            isSupported = true;
        } catch (ClassNotFoundException e) {
            isSupported = false;
            SDKLog.i("ClassNotFoundException. " + e.getCause(), TAG);
        }
    }

    public static MultiSimHandler getInstance() {

        if (sMultiSimManager == null) {
            // Above API 21 the base class is used, exactly API 21 gets the reflective subclass,
            // and anything lower throws.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
                sMultiSimManager = new MultiSimHandler();
            } else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP) {
                sMultiSimManager = new MultiSimHandlerSDL21();
            } else {
                // Because the singleton stays null, every call on such a device throws again.
                throw new IllegalArgumentException("MultiSimManager doesn't support Android Version " + Build.VERSION.SDK_INT);
            }
        }

        return sMultiSimManager;
    }

    public int getSimSlotCount() {
        // Without the manager the device is treated as single-SIM: slot count 1, slot id -1, and
        // null strings.
        return !isSupported ? 1 : MultiSimManager.getSimSlotCount();
    }

    public int getSlotId(int subId) {
        return !isSupported ? -1 : MultiSimManager.getSlotId(subId);
    }

    public String getSimOperator(int slotId) {
        return !isSupported ? null : MultiSimManager.getSimOperator(slotId);
    }


    public int[] getActiveSubIdList() {
        return !isSupported ? null : MultiSimManager.getActiveSubscriptionIdList();
    }

    public String getSubscriberId(int slotId) {
        return !isSupported ? null : MultiSimManager.getSubscriberId(slotId);
    }

    public int getSimState(int slotId) {
        // Zero is the fallback SIM state when the manager is missing.
        return !isSupported ? 0 : MultiSimManager.getSimState(slotId);
    }

    public void setDefaultSubId(int type, int subId) {
        if (isSupported) {
            MultiSimManager.setDefaultSubId(type, subId);
        }
    }

    public int getDefaultSubId(int type) {
        return !isSupported ? -1 : MultiSimManager.getDefaultSubscriptionId(type);
    }

    public boolean isNoSIM() {
        // Reports no SIM when the manager class is missing.
        return !isSupported ? true : MultiSimManager.isNoSIM();
    }

    public String getLine1Number(int slotId) {
        return !isSupported ? null : MultiSimManager.getLine1Number(slotId);
    }
}
