/*
 * Sets up a platform SearchView as an always-expanded search field with a hint, and on API 23 and
 * later gives it a custom background and elevation. While the device is locked at creation, it
 * also blocks long press on the query text. Only the constructor taking an AttributeSet runs init,
 * so the other two constructors leave a plain SearchView.
 */
package com.samsung.android.sdk.enhancedfeatures.easysignup.internal.ui;

import android.app.KeyguardManager;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.SearchView;
import android.widget.TextView;

import com.samsung.android.sdk.enhancedfeatures.R;

public class TwSearchView extends SearchView {

    private static final String TAG = TwSearchView.class.getSimpleName();

    public TwSearchView(Context context) {
        super(context);
    }

    public TwSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TwSearchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
    
    private void init(Context context) {
        // Looks up the platform's internal query text view by resource name; init requires
        // SearchView to contain it, since the result is used without a null check.
        TextView queryTextView = (TextView) findViewById(getResources().getIdentifier("search_src_text", "id", "android"));
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            queryTextView.getRootView().setBackground(getResources().getDrawable(R.drawable.country_search_textfield));
            queryTextView.getRootView().setElevation(getResources().getDimensionPixelOffset(R.dimen.tw_search_view_elevation));
        }
        
        setIconifiedByDefault(false);
        setIconified(false);        
        setQueryHint(context.getResources().getString(R.string.search));
        setFocusable(false);
        // Expands the view and then drops focus, so the text field is shown without being focused
        // on creation.
        onActionViewExpanded();
        clearFocus();
        final KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        
        // While the device is locked, long press (and with it the text popup menu) is disabled
        if (keyguardManager != null && keyguardManager.isKeyguardLocked()) {            
            // Returning true consumes the long click. The keyguard is checked only once, here, so
            // a later lock or unlock does not add or remove this listener.
            queryTextView.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    return true;
                }
            });
        }
    }    
}
