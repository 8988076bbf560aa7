/*
 * Packs a 6-bit service id into bits 10–15 of a numeric DUID (mask 0xfc00), reads it back, and
 * clears it; the String overloads parse and print decimal values. For example, maskingServiceId(5,
 * 1) gives (1 << 10) | 5 = 1029, getServiceId(1029) returns 1, and unmaskingServiceId(1029)
 * returns 5.
 */
package com.samsung.android.sdk.ssf.message.util;

public class DuidMasker {

    public static final int SERVICE_ID_FREE_MESSAGE = 1;
    public static final int SERVICE_ID_MVOIP = 6;

    public static final long FULL_SERVICE = 0xfc00L;
    public static final long FREE_MESSAGE_SERVICE = 0x0400L;
    public static final long MVOIP_SERVICE = 0x1800;

    public static final int NUM_SHARDING_BIT = 10;

    public static long getServiceId(long lMaskingDuid) {
        return (lMaskingDuid & DuidMasker.FULL_SERVICE) >> DuidMasker.NUM_SHARDING_BIT;
    }

    public static long getServiceId(String maskingDuid) {
        long lMaskingDuid = Long.valueOf(maskingDuid);
        return (lMaskingDuid & DuidMasker.FULL_SERVICE) >> DuidMasker.NUM_SHARDING_BIT;

    }

    public static long maskingServiceId(long lDuid, int svcId) {
        // ORs without clearing first, so bits 10–15 already set in lDuid merge with svcId, and an
        // svcId above 63 spills past bit 15 where getServiceId cannot see it.
        return ((long)svcId << DuidMasker.NUM_SHARDING_BIT) | lDuid;
    }

    public static String maskingServiceId(String duid, int svcId) {
        long lDuid = Long.valueOf(duid);
        return String.valueOf(((long)svcId << DuidMasker.NUM_SHARDING_BIT) | lDuid);
    }

    public static long unmaskingServiceId(long lMaskingDuid) {
        return lMaskingDuid & ~(DuidMasker.FULL_SERVICE);
    }

    public static String unmaskingServiceId(String maskingDuid) {
        long lMaskingDuid = Long.valueOf(maskingDuid);
        return String.valueOf(lMaskingDuid & ~(DuidMasker.FULL_SERVICE));
    }
}
