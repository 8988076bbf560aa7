/*
 * Stand-in for the QuickScroll view of the custom copy of the QuickScroll library
 * (com.andraskindler.quickscroll) that the SDK's country list uses; no registry serves that copy.
 * A touch on the alphabet track scrolls the list to the first row whose indicator starts with the
 * touched letter, and highlights that letter until the finger lifts. It draws no indicator
 * bubble.
 */
package com.andraskindler.quickscroll;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

public class QuickScroll extends View {

    private ListView mList;
    private Scrollable mScrollable;
    private TextView[] mAlphabet;
    private int mHighlighted = -1;

    public QuickScroll(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void init(int type, ListView list, ViewGroup root, Scrollable scrollable, int style,
            TextView[] alphabet, Context context) {
        mList = list;
        mScrollable = scrollable;
        mAlphabet = alphabet;
    }

    /** Size of the indicator bubble, which this stand-in does not draw. */
    public void setFixedSize(int size) {
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mList == null) {
            return false;
        }
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            clearHighlight();
            mScrollable.selectedAlphabet(null);
            return true;
        }
        int index = (int) (event.getY() * mAlphabet.length / Math.max(1, getHeight()));
        String letter = mAlphabet[Math.max(0, Math.min(mAlphabet.length - 1, index))].getText().toString();
        for (int pos = 0; pos < mList.getCount(); pos++) {
            if (mScrollable.getIndicatorForPosition(pos, 0).startsWith(letter)) {
                mList.setSelection(mScrollable.getScrollPosition(pos, 0));
                if (pos != mHighlighted) {
                    clearHighlight();
                    mScrollable.setHighlight(pos);
                    mHighlighted = pos;
                }
                mScrollable.selectedAlphabet(letter);
                break;
            }
        }
        return true;
    }

    private void clearHighlight() {
        if (mHighlighted >= 0) {
            mScrollable.disableHighlight(mHighlighted);
            mHighlighted = -1;
        }
    }
}
