/*
 * Runs the normal LengthFilter check. A non-null result means LengthFilter had to shorten or
 * reject the input, and that triggers the listener with the maximum length.
 */
package com.samsung.android.sdk.enhancedfeatures.easysignup.internal.util;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * A length filter that tells its listener whenever it cuts input at the limit.
 */
public class ObservableLengthFilter extends InputFilter.LengthFilter {

    public interface OnMaxLengthReachListener {
        void onMaxLengthReachListener(int maxLength);
    }

    /**
     * Null until set. With no listener, this acts as a plain length filter.
     */
    private OnMaxLengthReachListener mOnMaxLengthReachListener;

    public ObservableLengthFilter(int max) {
        super(max);
    }

    public void setOnMaxLengthReachListener(OnMaxLengthReachListener listener) {
        mOnMaxLengthReachListener = listener;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        CharSequence result = super.filter(source, start, end, dest, dstart, dend);
        // Null from LengthFilter means the input fits unchanged, so there is no callback. A full
        // field that rejects more typing returns empty text, which still calls the listener.
        if (result != null && mOnMaxLengthReachListener != null) {
            mOnMaxLengthReachListener.onMaxLengthReachListener(getMax());
        }
        return result;
    }
}
