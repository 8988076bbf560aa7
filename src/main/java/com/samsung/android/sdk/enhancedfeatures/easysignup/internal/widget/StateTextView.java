/*
 * Switches a TextView's text appearance to follow its drawable state, choosing from up to five
 * appearances read from styled attributes. StateTextView forwards each drawable state change to a
 * StateTextViewHelper. The helper reads the pressed, focused, selected, normal and disabled
 * resource ids once, at construction. On every dispatch it then applies the one appearance that
 * matches the current state.
 */
package com.samsung.android.sdk.enhancedfeatures.easysignup.internal.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.StateSet;
import android.widget.TextView;

import com.samsung.android.sdk.enhancedfeatures.R;

public class StateTextView extends AdaptableTextView {

	private StateTextViewHelper mHelper;

	public StateTextView(Context context) {
		this(context, null);
	}

	public StateTextView(Context context, AttributeSet attrs) {
		this(context, attrs, R.attr.stateTextViewStyle);
	}

	public StateTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mHelper = new StateTextViewHelper(this, attrs, defStyle);
	}

	@Override
	protected void drawableStateChanged() {
		super.drawableStateChanged();
		// mHelper is assigned only after super returns, so a state change raised inside the
		// superclass constructor sees null and is skipped.
		if (mHelper != null) {
			mHelper.dispatchDrawableStateChanged();
		}
	}

	public static final class StateTextViewHelper {

		private TextView mOwnerTextView;

		/**
		 * Each id stays -1 when its attribute is absent, and -1 means no appearance for that
		 * state.
		 */
		private int mDisabledTextAppearanceResId;
		private int mNormalTextAppearanceResId;
		private int mSelectedTextAppearanceResId;
		private int mFocusedTextAppearanceResId;
		private int mPressedTextAppearanceResId;

		public StateTextViewHelper(TextView ownerTextView,
				AttributeSet attrs, int defStyle) {
			mOwnerTextView = ownerTextView;

			TypedArray attributes = ownerTextView.getContext()
					.obtainStyledAttributes(attrs, R.styleable.StateTextView,
							defStyle, 0);
			mNormalTextAppearanceResId = attributes.getResourceId(
					R.styleable.StateTextView_normalTextAppearance, -1);
			mSelectedTextAppearanceResId = attributes.getResourceId(
					R.styleable.StateTextView_selectedTextAppearance, -1);
			mPressedTextAppearanceResId = attributes.getResourceId(
					R.styleable.StateTextView_pressedTextAppearance, -1);
			mFocusedTextAppearanceResId = attributes.getResourceId(
					R.styleable.StateTextView_focusedTextAppearance, -1);
			mDisabledTextAppearanceResId = attributes.getResourceId(
					R.styleable.StateTextView_disabledTextAppearance, -1);
			attributes.recycle();

			// Applies the appearance for the initial state, because state changes made before the
			// helper existed were skipped.
			dispatchDrawableStateChanged();
		}

		public void dispatchDrawableStateChanged() {
			int[] drawableState = mOwnerTextView.getDrawableState();
			// Checks run in priority order and the first match wins; pressed, focused and selected
			// each also require enabled, so a disabled pressed view skips all three.
			if (mPressedTextAppearanceResId != -1
					&& StateSet.stateSetMatches(PRESSED_ENABLED_STATE_SET,
							drawableState)) {
				mOwnerTextView.setTextAppearance(mOwnerTextView.getContext(),
						mPressedTextAppearanceResId);
			} else if (mFocusedTextAppearanceResId != -1
					&& StateSet.stateSetMatches(ENABLED_FOCUSED_STATE_SET,
							drawableState)) {
				mOwnerTextView.setTextAppearance(mOwnerTextView.getContext(),
						mFocusedTextAppearanceResId);
			} else if (mSelectedTextAppearanceResId != -1
					&& StateSet.stateSetMatches(ENABLED_SELECTED_STATE_SET,
							drawableState)) {
				mOwnerTextView.setTextAppearance(mOwnerTextView.getContext(),
						mSelectedTextAppearanceResId);
			} else if (StateSet.stateSetMatches(ENABLED_STATE_SET, drawableState)) {
				// An enabled view with no normal appearance keeps its last one, so a pressed
				// appearance stays after release.
				if (mNormalTextAppearanceResId != -1) {
					mOwnerTextView.setTextAppearance(mOwnerTextView.getContext(),
							mNormalTextAppearanceResId);
				}
			} else if (mDisabledTextAppearanceResId != -1) {
				mOwnerTextView.setTextAppearance(mOwnerTextView.getContext(),
						mDisabledTextAppearanceResId);
			} else if (mNormalTextAppearanceResId != -1) {
				mOwnerTextView.setTextAppearance(mOwnerTextView.getContext(),
						mNormalTextAppearanceResId);
			}
		}
	}
}
