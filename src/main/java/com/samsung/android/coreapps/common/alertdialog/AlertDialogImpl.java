/*
 * Builds a platform AlertDialog from the fields an AlertDialogBuilderImpl recorded and wraps it in
 * AlertDialogWrapper. The constructor creates the dialog with its list content already set.
 * apply() then sets the title, message, buttons and cancel behaviour through the wrapper's
 * setters, reading the same builder.
 */
package com.samsung.android.coreapps.common.alertdialog;

import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * The dialog that AlertDialogBuilderImpl creates: a platform AlertDialog made from the settings
 * the builder recorded. The list settings go in when the dialog is made, the rest in apply().
 */
class AlertDialogImpl extends AlertDialogWrapper {

    private final AlertDialogBuilderImpl mBuilder;

    AlertDialogImpl(AlertDialogBuilderImpl builder) {
        // The dialog must exist before the super call returns, so it is built in a static helper,
        // which cannot use mBuilder.
        super(createWithList(builder));
        mBuilder = builder;
    }

    private static AlertDialog createWithList(AlertDialogBuilderImpl b) {
        AlertDialog.Builder platform = new AlertDialog.Builder(b.mContext, b.mTheme);
        // Precedence runs multiple choice, then single choice, then a plain list. Within each, a
        // cursor wins over an adapter, which wins over the item array. Multiple choice has no
        // adapter form, so an adapter recorded with it is not used.
        if (b.mIsMultipleChoice) {
            if (b.mCursor != null) {
                platform.setMultiChoiceItems(b.mCursor, b.mIsCheckedColumn, b.mLabelColumn, b.mOnCheckboxClickListener);
            } else {
                platform.setMultiChoiceItems(b.mItems, b.mCheckedItems, b.mOnCheckboxClickListener);
            }
        } else if (b.mIsSingleChoice) {
            if (b.mCursor != null) {
                platform.setSingleChoiceItems(b.mCursor, b.mCheckedItem, b.mLabelColumn, b.mOnClickListener);
            } else if (b.mAdapter != null) {
                platform.setSingleChoiceItems(b.mAdapter, b.mCheckedItem, b.mOnClickListener);
            } else {
                platform.setSingleChoiceItems(b.mItems, b.mCheckedItem, b.mOnClickListener);
            }
        } else if (b.mCursor != null) {
            platform.setCursor(b.mCursor, b.mOnClickListener, b.mLabelColumn);
        } else if (b.mAdapter != null) {
            platform.setAdapter(b.mAdapter, b.mOnClickListener);
        } else if (b.mItems != null) {
            platform.setItems(b.mItems, b.mOnClickListener);
        }
        if (b.mOnItemSelectedListener != null) {
            platform.setOnItemSelectedListener(b.mOnItemSelectedListener);
        }
        return platform.create();
    }

    /** Applies the title, message, buttons and behaviour the builder recorded. */
    void apply() {
        AlertDialogBuilderImpl b = mBuilder;
        // A custom title view takes the place of the text title; if both were recorded, only the
        // view is applied.
        if (b.mCustomTitle != null) {
            setCustomTitle(b.mCustomTitle);
        } else if (b.mTitle != null) {
            getDialog().setTitle(b.mTitle);
        }
        if (b.mMessage != null) {
            setMessage(b.mMessage);
        }
        if (b.mPositiveButtonText != null) {
            setButton(DialogInterface.BUTTON_POSITIVE, b.mPositiveButtonText, b.mPositiveButtonListener);
        }
        if (b.mNegativeButtonText != null) {
            setButton(DialogInterface.BUTTON_NEGATIVE, b.mNegativeButtonText, b.mNegativeButtonListener);
        }
        if (b.mNeutralButtonText != null) {
            setButton(DialogInterface.BUTTON_NEUTRAL, b.mNeutralButtonText, b.mNeutralButtonListener);
        }
        // These three run unconditionally, so the builder's default values apply, and a null
        // cancel listener replaces any listener set earlier.
        setInverseBackgroundForced(b.mForceInverseBackground);
        setCancelable(b.mIsCancelable);
        setOnCancelListener(b.mOnCancelListener);
        if (b.mOnKeyListener != null) {
            setOnKeyListener(b.mOnKeyListener);
        }
    }
}
