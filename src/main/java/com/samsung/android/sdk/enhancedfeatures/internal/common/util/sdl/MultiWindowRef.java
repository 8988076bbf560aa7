/*
 * Sets a multi-window flag on a window through reflection on a field of
 * WindowManager.LayoutParams, then applies the changed attributes to the window.
 */
package com.samsung.android.sdk.enhancedfeatures.internal.common.util.sdl;

import android.view.Window;
import android.view.WindowManager.LayoutParams;

import java.lang.reflect.Field;

/**
 * MultiWindow API reference
 */
public class MultiWindowRef {

    private static final String TAG = MultiWindowRef.class.getSimpleName();

    /**
     * Single bit OR-ed into the existing multiWindowFlags value.
     */
    private static final int SUPPORT_DISABLE_FLOATING_WINDOW = 0x00000080;

    /**
     * Sets the disable-floating-window bit in the window's multiWindowFlags via reflection.
     *
     * @param window the window to update
     */
    public static void disableFloatingWindow(Window window) {
        LayoutParams lparams = window.getAttributes();

        try {
            Field windowPubcFlags = Class.forName(
                    LayoutParams.class.getName()).
                    getDeclaredField("multiWindowFlags");

            if (windowPubcFlags == null) {
                return;
            }

            // Existing bits are kept: flags of 0x01 become 0x81, and a value that already has 0x80
            // is unchanged.
            int pubMultiWindowFlags = windowPubcFlags.getInt(lparams);
            pubMultiWindowFlags |= SUPPORT_DISABLE_FLOATING_WINDOW;
            windowPubcFlags.setInt(lparams, pubMultiWindowFlags);

        } catch (Throwable t) {
            // Any failure returns before setAttributes, so the window keeps its previous
            // attributes.
            t.printStackTrace();
            return;
        }

        // Pushes the modified params back so the window picks up the new flag.
        window.setAttributes(lparams);
    }
}
