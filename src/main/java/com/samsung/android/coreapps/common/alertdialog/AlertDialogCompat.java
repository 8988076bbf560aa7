/*
 * Declares the operations callers use on a dialog returned by AlertDialogBuilderCompat's create()
 * and show(), so they work through this type rather than a concrete dialog class. Most methods
 * mirror AlertDialog calls, plus getDialog() for reaching the underlying Dialog.
 */
package com.samsung.android.coreapps.common.alertdialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

public interface AlertDialogCompat {
    public void dismiss();
    public Button getButton(int whichButton);
    /**
     * Returns a plain Dialog, for any call this interface does not declare.
     */
    public Dialog getDialog();
    public ListView getListView();
    public boolean isShowing();
    public void setButton(int whichButton, CharSequence text,
            DialogInterface.OnClickListener listener);
    public void setButton(int whichButton, CharSequence text, Message msg);
    /**
     * Deprecated button setters that pick the slot by method name rather than by a whichButton
     * argument.
     */
    @Deprecated
    public void setButton(CharSequence text, DialogInterface.OnClickListener listener);
    @Deprecated
    public void setButton(CharSequence text, Message msg);
    @Deprecated
    public void setButton2(CharSequence text, DialogInterface.OnClickListener listener);
    @Deprecated
    public void setButton2(CharSequence text, Message msg);
    @Deprecated
    public void setButton3(CharSequence text, DialogInterface.OnClickListener listener);
    @Deprecated
    public void setButton3(CharSequence text, Message msg);
    public void setMessage(CharSequence message);
    public void setInverseBackgroundForced(boolean useInverseBackground);
    /**
     * The four ints are spacing around the view; the builder's create() always passes zero for
     * each.
     */
    public void setView(View view, int viewSpacingLeft, int viewSpacingTop,
            int viewSpacingRight, int viewSpacingBottom);
    public void setView(View view);
    public void setCustomTitle(View customTitleView);
    public void setIcon(int iconId);
    public void setIcon(Drawable icon);
    public void setOnDismissListener(DialogInterface.OnDismissListener listener);
    public void setOnCancelListener(DialogInterface.OnCancelListener listener);
    public void setCancelable(boolean flag);
    public void setCanceledOnTouchOutside(boolean cancel);
    public void setOnKeyListener(DialogInterface.OnKeyListener onKeyListener);
    public void show();
}
