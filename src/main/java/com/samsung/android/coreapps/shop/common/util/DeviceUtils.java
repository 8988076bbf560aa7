/*
 * Returns the current epoch time and the display's full pixel size. The size is looked up through
 * the application context's WindowManager and then cached in static fields.
 */
package com.samsung.android.coreapps.shop.common.util;

import android.content.Context;
import android.graphics.Point;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

import com.samsung.android.coreapps.common.CommonApplication;

public class DeviceUtils {

	// ------------------------------------------------------------
	// Static Field
	// ------------------------------------------------------------
	private static final String METHOD_IS_PRODUCT_SHIP = "isProductShip";

	/**
	 * Gets the current time in GMT
	 *
	 * @return gmt time
	 */
	public static long getGMTTime() {
		// currentTimeMillis() already counts from the epoch in UTC, whatever the default zone.
		long u_time = System.currentTimeMillis();
		return u_time;
	}

	/**
	 * Zero in either field means not yet measured; both getters measure again until both fields
	 * are nonzero.
	 */
	private static int mRawDisplayWidth;
	private static int mRawDisplayHeight;

	/**
	 * @return display width
	 */
	public static int getRawDisplayWidth() {
		if (mRawDisplayWidth == 0 || mRawDisplayHeight == 0) {
			initializeRawDisplaySize();
		}
		return mRawDisplayWidth;
	}

	/**
	 * @return display height
	 */
	public static int getRawDisplayHeight() {
		if (mRawDisplayWidth == 0 || mRawDisplayHeight == 0) {
			initializeRawDisplaySize();
		}
		return mRawDisplayHeight;
	}

	private static void initializeRawDisplaySize() {
		WindowManager wm = (WindowManager) CommonApplication.getContext().getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();

		Point realSize = new Point(0, 0);
		// getRealSize gives the whole display, including areas taken by system bars.
		display.getRealSize(realSize);

		// Only an unmeasured cache is overwritten.
		if (mRawDisplayWidth == 0 || mRawDisplayHeight == 0) {
			mRawDisplayWidth = realSize.x;
			mRawDisplayHeight = realSize.y;
		}

		// At rotation 90 or 270 the stored values are swapped, so a 1080 by 2340 reading is kept
		// as width 2340 and height 1080. The cache is not refreshed when the rotation changes
		// later.
		switch (display.getRotation()) {
			case Surface.ROTATION_0:
			case Surface.ROTATION_180:

				break;
			case Surface.ROTATION_90:
			case Surface.ROTATION_270:
				int tempInt = mRawDisplayWidth;
				mRawDisplayWidth = mRawDisplayHeight;
				mRawDisplayHeight = tempInt;
				break;
		}
	}
}
