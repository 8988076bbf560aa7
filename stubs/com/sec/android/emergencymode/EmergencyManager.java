/*
 * Stand-in for the vendor framework's com.sec.android.emergencymode.EmergencyManager (not served
 * by any registry): a device that has no emergency (ultra power saving) mode, so it is never on.
 */
package com.sec.android.emergencymode;

import android.content.Context;

public class EmergencyManager {

    public static boolean isEmergencyMode(Context context) {
        return false;
    }
}
