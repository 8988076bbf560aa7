package com.samsung.android.coreapps.easysignup.util;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * A LengthFilter that tells its listener when input was cut at the maximum length.
 */
public class ObservableLengthFilter extends InputFilter.LengthFilter {

    public interface OnMaxLengthReachListener {
        void onMaxLengthReachListener(int max);
    }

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
        if (result != null && mOnMaxLengthReachListener != null) {
            mOnMaxLengthReachListener.onMaxLengthReachListener(getMax());
        }
        return result;
    }
}
