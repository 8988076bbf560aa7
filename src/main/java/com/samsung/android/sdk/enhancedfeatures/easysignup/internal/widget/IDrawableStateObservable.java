/*
 * Declares a listener that receives a view with its drawable state array, plus a setter for
 * registering that listener.
 */
package com.samsung.android.sdk.enhancedfeatures.easysignup.internal.widget;

import android.view.View;

public interface IDrawableStateObservable {
	interface OnDrawableStateChanged {
		void onDrawableStateChanged(View observable, int[] drawableState);
	}
	
	void setOnDrawableStateChanged(OnDrawableStateChanged listener);
}
