package com.samsung.android.coreapps.easysignup.widget;

import android.view.View;

/**
 * Source of drawable state change callbacks
 */
public interface IDrawableStateObservable {

    public interface OnDrawableStateChanged {
        void onDrawableStateChanged(View view, int[] state);
    }

    /**
     * Set OnDrawableStateChange callback
     * @param callback : OnDrawableStateChanged callback
     */
    public void setOnDrawableStateChanged(OnDrawableStateChanged callback);
}
