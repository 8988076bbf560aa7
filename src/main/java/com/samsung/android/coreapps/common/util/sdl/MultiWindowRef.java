/*
 * Changes a single multi-window flag bit on a window's layout parameters. It reads the window's
 * attributes, looks up the multiWindowFlags field by reflection, ORs in one bit and then hands the
 * attributes back with setAttributes. Any failure in the reflective part returns early, so the
 * window's attributes are then never reapplied.
 */
package com.samsung.android.coreapps.common.util.sdl;

import android.view.Window;
import android.view.WindowManager;

import com.samsung.android.coreapps.common.util.CommonLog;

import java.lang.reflect.Field;

public class MultiWindowRef {
    private static final String TAG = MultiWindowRef.class.getSimpleName();
    private static boolean isSupported = false;

    /**
     * Sets the 0x80 bit of the window's multiWindowFlags via reflection to disable floating window.
     */
    public static void disableFloatingWindow(Window window) {
        CommonLog.d("disableFloatingWindow", TAG);

        WindowManager.LayoutParams layoutParams = window.getAttributes();

        try {
            Class<?> classLayoutParams = Class.forName(WindowManager.LayoutParams.class.getName());
            Field multiWindowFlagsField = classLayoutParams
                    .getDeclaredField("multiWindowFlags");
            if (multiWindowFlagsField == null) {
                return;
            }
            // Reading the current value first and ORing keeps every bit already set; for example,
            // 0x01 becomes 0x81.
            int flags = multiWindowFlagsField.getInt(layoutParams);
            int FLAG_DISABLE_MULTIWINDOW_TASKING = 0x00000080;
            flags |= FLAG_DISABLE_MULTIWINDOW_TASKING;
            multiWindowFlagsField.setInt(layoutParams, flags);
        } catch (Throwable e) {
            e.printStackTrace();
            return;
        }

        // Reached only after the reflective update succeeded, and it applies the changed
        // attributes to the window.
        window.setAttributes(layoutParams);
    }
}
