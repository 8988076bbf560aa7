/*
 * Length filter that shows a short toast each time the parent ObservableLengthFilter reports that
 * input has hit its maximum.
 */
package com.samsung.android.coreapps.easysignup.util;

import android.content.Context;
import android.widget.Toast;

import com.samsung.android.coreapps.easysignup.R;

public class EasySignupLengthFilter extends ObservableLengthFilter {

    private OnMaxLengthReachListener mListener;
    private Toast toast;

    /**
     * The message is the default max-length string, and the toast is built once and reused for
     * every hit.
     */
    public EasySignupLengthFilter(Context context, int max) {
        super(max);
        toast = Toast.makeText(context, R.string.toast_text_max_Length, Toast.LENGTH_SHORT);
        mListener = new OnMaxLengthReachListener() {
            @Override
            public void onMaxLengthReachListener(int max) {
                if(toast != null) {
                    // While the toast's view is on screen the call is skipped, so typing
                    // repeatedly at the limit does not stack up toasts.
                    if (!toast.getView().isShown()) {
                        toast.show();
                    }
                }
            }
        };
        setOnMaxLengthReachListener(mListener);
    }

    /**
     * Same as the other constructor, except the toast text comes from the caller's string resource
     * id.
     */
    public EasySignupLengthFilter(Context context, int resourceId, int max) {
        super(max);
        toast = Toast.makeText(context, resourceId, Toast.LENGTH_SHORT);
        mListener = new OnMaxLengthReachListener() {
            @Override
            public void onMaxLengthReachListener(int max) {
                if(toast != null) {
                    if (!toast.getView().isShown()) {
                        toast.show();
                    }
                }
            }
        };
        setOnMaxLengthReachListener(mListener);
    }

}
