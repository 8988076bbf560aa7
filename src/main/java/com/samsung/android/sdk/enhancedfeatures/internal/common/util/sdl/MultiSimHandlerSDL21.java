/*
 * Reimplements four MultiSimManager calls for API 21, where they are reached by reflection and use
 * long subscription ids that are converted to and from int. Each method looks up its Method once,
 * guarded by its own init flag, then invokes it and logs reflective failures instead of throwing.
 * The calls not overridden here still go to the base class's direct MultiSimManager calls. An
 * absent class, an absent method or a failed call all produce the same fallback values the base
 * class uses.
 */
package com.samsung.android.sdk.enhancedfeatures.internal.common.util.sdl;

import com.samsung.android.sdk.enhancedfeatures.internal.common.util.SDKLog;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class MultiSimHandlerSDL21 extends MultiSimHandler {

    /**
     * Each flag is set before its lookup is tried, so a lookup that fails is never repeated and
     * its Method stays null.
     */
    private boolean mInitGetActiveSubIdListRef = false;
    private boolean mInitGetDefaultSubIdRef = false;
    private boolean mInitGetSlotIdRef = false;
    private boolean mInitSetDefaultSubIdRef = false;

    /**
     * Null either before the first call or after a failed lookup; the null check after the lookup
     * covers both.
     */
    private Method mGetActiveSubIdListRef = null;
    private Method mGetDefaultSubIdRef = null;
    private Method mGetSlotIdRef = null;
    private Method mSetDefaultSubIdRef = null;

    protected MultiSimHandlerSDL21() {
        // The superclass constructor has already loaded mMultiSimManagerCls; TAG is a shared
        // static, so this changes the tag used by both classes.
        TAG = MultiSimHandlerSDL21.class.getSimpleName();
    }

    @Override
    public int[] getActiveSubIdList() {
        int[] subIdList = null;
        // Checks the loaded Class rather than isSupported; both are set together by the superclass
        // constructor.
        if (mMultiSimManagerCls == null) {
            return null;
        }

        if (!mInitGetActiveSubIdListRef) {
            mInitGetActiveSubIdListRef = true;
            try {
                mGetActiveSubIdListRef = mMultiSimManagerCls.getMethod("getActiveSubIdList");
            } catch (NoSuchMethodException e) {
                SDKLog.i("getActiveSubIdList(). NoSuchMethodException. "
                        + e.getCause(), TAG);
            }
        }

        // Null here means the method does not exist on this platform, so the fallback is returned
        // on every call.
        if (mGetActiveSubIdListRef == null) {
            return null;
        }

        try {
            // The platform method returns long ids, which are copied element by element into an
            // int array.
            long[] activeSubIdList = (long[]) mGetActiveSubIdListRef.
                    invoke(mMultiSimManagerCls);

            if (activeSubIdList == null) {
                return null;
            }

            // Each narrowing cast keeps the low 32 bits: an id of 5 stays 5, while 4294967297
            // would become 1.
            subIdList = new int[activeSubIdList.length];
            for (int n = 0; n < subIdList.length; n++) {
                subIdList[n] = (int) activeSubIdList[n];
            }

        } catch (IllegalAccessException e) {
            SDKLog.i("getActiveSubIdList(). IllegalAccessException. "
                    + e.getCause(), TAG);
        } catch (InvocationTargetException e) {
            SDKLog.i("getActiveSubIdList(). InvocationTargetException. "
                    + e.getCause(), TAG);
        }

        // Still null if invocation threw, so callers see the same result as when the manager is
        // missing.
        return subIdList;
    }

    @Override
    public int getDefaultSubId(int subscription) {
        // Stays -1 when invocation fails, matching the base class fallback.
        int subId = -1;

        if (mMultiSimManagerCls == null) {
            return -1;
        }

        if (!mInitGetDefaultSubIdRef) {
            mInitGetDefaultSubIdRef = true;
            try {
                mGetDefaultSubIdRef = mMultiSimManagerCls.getMethod(
                        "getDefaultSubId", int.class);
            } catch (NoSuchMethodException e) {
                SDKLog.i("getDefaultSubId(). NoSuchMethodException. "
                        + e.getCause(), TAG);
            }
        }

        if (mGetDefaultSubIdRef == null) {
            return -1;
        }

        try {
            // The boxed Long result is unboxed and then narrowed to int, as in getActiveSubIdList.
            subId = (int) (long) (Long) mGetDefaultSubIdRef.
                    invoke(mMultiSimManagerCls, subscription);
        } catch (IllegalAccessException e) {
            SDKLog.i("getDefaultSubId(). IllegalAccessException. "
                    + e.getCause(), TAG);
        } catch (InvocationTargetException e) {
            SDKLog.i("getDefaultSubId(). InvocationTargetException. "
                    + e.getCause(), TAG);
        }
        return subId;
    }

    @Override
    public int getSlotId(int subId) {
        int slotId = -1;
        if (mMultiSimManagerCls == null) {
            return -1;
        }

        if (!mInitGetSlotIdRef) {
            mInitGetSlotIdRef = true;
            try {
                // Looked up with a long parameter, so the int subId has to be widened at the call.
                mGetSlotIdRef = mMultiSimManagerCls.getMethod("getSlotId", long.class);
            } catch (NoSuchMethodException e) {
                SDKLog.i("getSlotId(). NoSuchMethodException. "
                        + e.getCause(), TAG);
            }
        }

        if (mGetSlotIdRef == null) {
            return -1;
        }

        try {
            // An int subId of 3 is passed as 3L; the result comes back as an Integer and is
            // unboxed.
            slotId = (Integer) mGetSlotIdRef.invoke(mMultiSimManagerCls, (long) subId);
        } catch (IllegalAccessException e) {
            SDKLog.i("getSlotId(). IllegalAccessException. "
                    + e.getCause(), TAG);
        } catch (InvocationTargetException e) {
            SDKLog.i("getSlotId(). InvocationTargetException. "
                    + e.getCause(), TAG);
        }
        return slotId;
    }

    @Override
    public void setDefaultSubId(int subscription, int subId) {
        if (mMultiSimManagerCls == null) {
            return;
        }

        // Same lookup-once pattern as the getters; a missing setter makes every later call a
        // no-op.
        if (!mInitSetDefaultSubIdRef) {
            mInitSetDefaultSubIdRef = true;
            try {
                mSetDefaultSubIdRef = mMultiSimManagerCls.getMethod(
                        "setDefaultSubId", int.class, long.class);
            } catch (NoSuchMethodException e) {
                SDKLog.i("setDefaultSubId(). NoSuchMethodException. "
                        + e.getCause(), TAG);
            }
        }

        if (mSetDefaultSubIdRef == null) {
            return;
        }

        try {
            // The subscription type goes through as an int while subId is widened to long to match
            // the looked-up signature.
            mSetDefaultSubIdRef.invoke(mMultiSimManagerCls,
                    subscription, (long) subId);
        } catch (IllegalAccessException e) {
            SDKLog.i("setDefaultSubId(). IllegalAccessException. "
                    + e.getCause(), TAG);
        } catch (InvocationTargetException e) {
            SDKLog.i("setDefaultSubId(). InvocationTargetException. "
                    + e.getCause(), TAG);
        }
    }
}
