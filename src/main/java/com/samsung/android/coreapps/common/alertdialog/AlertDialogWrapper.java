/*
 * Adapts a platform AlertDialog to the AlertDialogCompat interface by forwarding every call, with
 * its arguments unchanged, to the one dialog given to the constructor. The wrapper keeps no state
 * beyond that reference. Code using the wrapper and code holding the dialog directly therefore see
 * the same listeners, buttons and content.
 */
package com.samsung.android.coreapps.common.alertdialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

class AlertDialogWrapper implements AlertDialogCompat {
    /**
     * Set only by the constructor and never replaced; every method dereferences it, so a null
     * dialog passed in fails with NullPointerException on the first call.
     */
    private AlertDialog mDialog;

    public AlertDialogWrapper(AlertDialog dialog) {
        this.mDialog = dialog;
    }

    /**
     * Returns the wrapped dialog itself, typed as Dialog, for callers that need dialog methods not
     * offered here.
     */
    public Dialog getDialog() {
        return mDialog;
    }

    public void show() {
        mDialog.show();
    }

    public void dismiss() {
        mDialog.dismiss();
    }

    public boolean isShowing() {
        return mDialog.isShowing();
    }

    public void setCancelable(boolean flag) {
        mDialog.setCancelable(flag);
    }

    public void setCanceledOnTouchOutside(boolean cancel) {
        mDialog.setCanceledOnTouchOutside(cancel);
    }

    public void setOnCancelListener(DialogInterface.OnCancelListener listener) {
        mDialog.setOnCancelListener(listener);
    }

    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        mDialog.setOnDismissListener(listener);
    }

    public void setOnKeyListener(DialogInterface.OnKeyListener onKeyListener) {
        mDialog.setOnKeyListener(onKeyListener);
    }

    /**
     * whichButton takes DialogInterface.BUTTON_POSITIVE, BUTTON_NEGATIVE or BUTTON_NEUTRAL; the
     * platform builds the buttons when the dialog is created, so before that this can return null.
     */
    public Button getButton(int whichButton) {
        return mDialog.getButton(whichButton);
    }

    public ListView getListView() {
        return mDialog.getListView();
    }

    public void setCustomTitle(View customTitleView) {
        mDialog.setCustomTitle(customTitleView);
    }

    public void setMessage(CharSequence message) {
        mDialog.setMessage(message);
    }

    public void setView(View view) {
        mDialog.setView(view);
    }

    /**
     * The four spacing values are pixel padding placed around the custom view.
     */
    public void setView(View view, int viewSpacingLeft, int viewSpacingTop, int viewSpacingRight, int viewSpacingBottom) {
        mDialog.setView(view, viewSpacingLeft, viewSpacingTop, viewSpacingRight, viewSpacingBottom);
    }

    /**
     * With the Message form the platform sends msg when the button is clicked; the overload below
     * takes a click listener instead.
     */
    public void setButton(int whichButton, CharSequence text, Message msg) {
        mDialog.setButton(whichButton, text, msg);
    }

    public void setButton(int whichButton, CharSequence text, DialogInterface.OnClickListener listener) {
        mDialog.setButton(whichButton, text, listener);
    }

    /**
     * Deprecated platform shortcuts: setButton, setButton2 and setButton3 fill the positive,
     * negative and neutral slots, the same as setButton(int, ...) with those constants.
     */
    @Deprecated
    public void setButton(CharSequence text, Message msg) {
        mDialog.setButton(text, msg);
    }

    @Deprecated
    public void setButton2(CharSequence text, Message msg) {
        mDialog.setButton2(text, msg);
    }

    @Deprecated
    public void setButton3(CharSequence text, Message msg) {
        mDialog.setButton3(text, msg);
    }

    @Deprecated
    public void setButton(CharSequence text, DialogInterface.OnClickListener listener) {
        mDialog.setButton(text, listener);
    }

    @Deprecated
    public void setButton2(CharSequence text, DialogInterface.OnClickListener listener) {
        mDialog.setButton2(text, listener);
    }

    @Deprecated
    public void setButton3(CharSequence text, DialogInterface.OnClickListener listener) {
        mDialog.setButton3(text, listener);
    }

    public void setIcon(int resId) {
        mDialog.setIcon(resId);
    }

    public void setIcon(Drawable icon) {
        mDialog.setIcon(icon);
    }

    public void setInverseBackgroundForced(boolean forceInverseBackground) {
        mDialog.setInverseBackgroundForced(forceInverseBackground);
    }
}
