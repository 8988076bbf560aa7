/*
 * Packs a service id into bits 10 to 15 of a numeric duid and extracts or removes it again, with
 * long and decimal-string overloads. FULL_SERVICE (64512) is the mask of those six bits. The
 * string overloads parse with Long.valueOf and, on unparsable input, log and return 0 or null.
 */
package com.samsung.android.coreapps.chat.util;

import com.samsung.android.coreapps.common.util.FLog;

public class DuidMasker {
    private static final String TAG = DuidMasker.class.getSimpleName();

    public static final long FREE_MESSAGE_SERVICE = 1024L;
    public static final long MVOIP_SERVICE = 6144L;
    public static final long FULL_SERVICE = 64512L;
    public static final int NUM_SHARDING_BIT = 10;

    public static long getServiceId(long duid) {
        // Example: masked duid 1029 & 64512 is 1024, and shifting right by 10 gives service id 1;
        // results always fall within 0 to 63.
        return ((duid & FULL_SERVICE) >> NUM_SHARDING_BIT);
    }

    public static long getServiceId(String maskingDuid) {
        long serviceId = 0;
        try {
            long duid = Long.valueOf(maskingDuid);
            serviceId = (duid & FULL_SERVICE) >> NUM_SHARDING_BIT;
        } catch (NumberFormatException e) {
            FLog.e("getServiceId. maskingDuid : " + maskingDuid, TAG, e);
        }
        return serviceId;
    }

    public static long maskingServiceId(long duid, int svcId) {
        long maskingDuid = 0;
        // The id is ORed in, not replaced, so bits already set in 10 to 15 stay set, and ids above
        // 63 spill past the mask; duid 5 with svcId 1 gives 5 | 1024 = 1029.
        maskingDuid = duid | ((long) svcId << NUM_SHARDING_BIT);
        return maskingDuid;
    }

    public static String maskingServiceId(String duid, int svcId) {
        long duidLong;
        try {
            duidLong = Long.valueOf(duid);
        } catch (NumberFormatException e) {
            FLog.e("maskingServiceId. duid : " + duid, TAG, e);
            return null;
        }

        long maskingDuid = 0;
        maskingDuid = duidLong | ((long) svcId << NUM_SHARDING_BIT);
        return String.valueOf(maskingDuid);
    }

    public static long unmaskingServiceId(long duid) {
        // Clears bits 10 to 15 and keeps the rest, so 1029 becomes 5 again.
        return duid & (~FULL_SERVICE);
    }

    public static String unmaskingServiceId(String maskingDuid) {
        long maskingDuidLong = 0;
        try {
            maskingDuidLong = Long.valueOf(maskingDuid);
        } catch (NumberFormatException e) {
            FLog.e("unmaskingServiceId. maskingDuid : " + maskingDuid, TAG, e);
            return null;
        }

        return String.valueOf(maskingDuidLong & (~FULL_SERVICE));
    }
}
