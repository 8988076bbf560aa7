/*
 * Length filter that shows a short toast whenever its ObservableLengthFilter parent reports that
 * the maximum length was reached, using either a default message or one given by resource id.
 */
package com.samsung.android.sdk.enhancedfeatures.easysignup.internal.util;

import android.content.Context;
import android.widget.Toast;

import com.samsung.android.sdk.enhancedfeatures.R;

public class EasySignupLengthFilter extends ObservableLengthFilter { 
    
    private Toast toast;
    private OnMaxLengthReachListener mListener;

    public EasySignupLengthFilter(Context context, int maxLength) {
        super(maxLength);
        toast = Toast.makeText(context, R.string.toast_text_max_Length, Toast.LENGTH_SHORT);   
        mListener = new OnMaxLengthReachListener() {
            
            @Override
            public void onMaxLengthReachListener(int maxLength) {
                // Shows the toast only when its view is not already on screen, so repeated
                // over-length input does not show it again while it is still visible.
                if(toast != null && !toast.getView().isShown()) {
                    toast.show();
                }
            }
        };
        setOnMaxLengthReachListener(mListener);
    }
    
    public EasySignupLengthFilter(Context context, int resId, int maxLength) {
        super(maxLength);
        toast = Toast.makeText(context, resId, Toast.LENGTH_SHORT);   
        mListener = new OnMaxLengthReachListener() {                
            @Override
            public void onMaxLengthReachListener(int maxLength) {
                if(toast != null && !toast.getView().isShown()) {
                    toast.show();
                }
            }
        };
        setOnMaxLengthReachListener(mListener);
    }
}
