/*
 * A TextView subclass whose only constructor is the three-argument one, passed straight to
 * TextView. It adds no behaviour of its own.
 */
package com.samsung.android.sdk.enhancedfeatures.easysignup.internal.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Base of the SDK's text views.
 */
public class AdaptableTextView extends TextView {

	public AdaptableTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
