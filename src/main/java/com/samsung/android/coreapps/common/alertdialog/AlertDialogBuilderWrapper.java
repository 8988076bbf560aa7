/*
 * Builds platform AlertDialogs behind the AlertDialogBuilderCompat API by forwarding almost every
 * setter to one internal AlertDialog.Builder and returning this for chaining. The custom content
 * view is the exception: it is held in mView and only applied in create(), after the platform
 * dialog exists, with zero spacing on every side. create() also installs a one-time show listener
 * that removes the system title divider, then wraps the dialog in AlertDialogWrapper. From API 11
 * the positive and negative setters write to each other's slots, while the neutral button passes
 * straight through.
 */
package com.samsung.android.coreapps.common.alertdialog;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class AlertDialogBuilderWrapper extends AlertDialogBuilderCompat {
    
    /**
     * Entry name looked up in the "android" package's "id" resources at show time; if the running
     * platform has no such view, the null check in onShow makes the lookup a no-op.
     */
    private static final String RES_NAME_TITLE_DIVIDER = "titleDivider";
    
    /**
     * Collects all configuration except the custom view; each create() call asks it for a fresh
     * AlertDialog, so one builder can produce several dialogs with the same settings.
     */
    private AlertDialog.Builder mBuilder;
    /**
     * Null until setView is called, and create() skips the view step while it stays null.
     */
    private View mView;
    
    AlertDialogBuilderWrapper(Context context) {
        super(context);
        mBuilder = new AlertDialog.Builder(context);
    }
    
    /**
     * The same theme goes to both the superclass and the platform builder, so the dialogs this
     * builder creates use it.
     */
    AlertDialogBuilderWrapper(Context context, int theme) {
        super(context, theme);
        mBuilder = new AlertDialog.Builder(context, theme);
    }

    @Override
    public AlertDialogCompat create() {
        final AlertDialog dialog = mBuilder.create();
        // The divider can only be found once the dialog's window content exists, which is why the
        // lookup waits for the show callback rather than running here.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            
            @Override
            public void onShow(DialogInterface d) {
                final AlertDialog _dialog = (AlertDialog)d;
                
                // Removing the listener on the first call keeps the lookup from running again when
                // the same dialog is shown a second time.
                _dialog.setOnShowListener(null);

                // Hide the platform's title divider once the dialog is shown
                int titleDividerId = Resources.getSystem().getIdentifier(
                        RES_NAME_TITLE_DIVIDER, "id", "android");
                View view = _dialog.findViewById(titleDividerId);
                if (view != null) {
                    view.setVisibility(View.GONE);
                }
            }
        });
        // Callers only ever receive this wrapper; the raw AlertDialog stays inside it.
        AlertDialogCompat dialogCompat = new AlertDialogWrapper(dialog);
        
        if (mView != null) {
            // Passing 0 for left, top, right and bottom sets the view with no spacing around it,
            // instead of the spacing a plain setView(View) call could leave.
            dialogCompat.setView(mView, 0, 0, 0, 0);
        }
        
        return dialogCompat;
    }

    @Override
    public AlertDialogCompat show() {
        // Each call builds a new dialog through create(), so calling show() twice gives two
        // separate dialogs.
        AlertDialogCompat dialog = create();
        dialog.show();
        return dialog;
    }

    @Override
    public AlertDialogBuilderCompat setTitle(CharSequence title) {
        mBuilder.setTitle(title);
        return this;
    }

    @Override
    public AlertDialogBuilderCompat setTitle(int resId) {
        mBuilder.setTitle(resId);
        return this;
    }

    @Override
    public AlertDialogBuilderCompat setCustomTitle(View customTitleView) {
        mBuilder.setCustomTitle(customTitleView);
        return this;
    }

    @Override
    public AlertDialogBuilderCompat setMessage(CharSequence message) {
        mBuilder.setMessage(message);
        return this;
    }

    @Override
    public AlertDialogBuilderCompat setMessage(int messageId) {
        mBuilder.setMessage(messageId);
        return this;
    }

    @Override
    public AlertDialogBuilderCompat setView(View view) {
        // Only the reference is stored; a view set after create() does not reach the dialog
        // already built, and passing null means no custom view is applied.
        mView = view;
        return this;
    }

    @Override
    public AlertDialogBuilderCompat setIcon(Drawable icon) {
        mBuilder.setIcon(icon);
        return this;
    }

    @Override
    public AlertDialogBuilderCompat setIcon(int resId) {
        mBuilder.setIcon(resId);
        return this;
    }

    @Override
    public AlertDialogBuilderCompat setIconAttribute(int attrId) {
        mBuilder.setIconAttribute(attrId);
        return this;
    }

    @Override
    public AlertDialogBuilderCompat setItems(int itemsId,
            DialogInterface.OnClickListener listener) {
        mBuilder.setItems(itemsId, listener);
        return this;
    }

    @Override
    public AlertDialogBuilderCompat setItems(CharSequence[] items,
            DialogInterface.OnClickListener listener) {
        mBuilder.setItems(items, listener);
        return this;
    }

    @Override
    public AlertDialogBuilderCompat setSingleChoiceItems(CharSequence[] items,
            int checkedItem, DialogInterface.OnClickListener listener) {
        mBuilder.setSingleChoiceItems(items, checkedItem, listener);
        return this;
    }

    @Override
    public AlertDialogBuilderCompat setSingleChoiceItems(ListAdapter adapter,
            int checkedItem, DialogInterface.OnClickListener listener) {
        mBuilder.setSingleChoiceItems(adapter, checkedItem, listener);
        return this;
    }

    @Override
    public AlertDialogBuilderCompat setSingleChoiceItems(int itemsId,
            int checkedItem, DialogInterface.OnClickListener listener) {
        mBuilder.setSingleChoiceItems(itemsId, checkedItem, listener);
        return this;
    }

    @Override
    public AlertDialogBuilderCompat setSingleChoiceItems(Cursor cursor,
            int checkedItem, String labelColumn, DialogInterface.OnClickListener listener) {
        mBuilder.setSingleChoiceItems(cursor, checkedItem, labelColumn, listener);
        return this;
    }

    @Override
    public AlertDialogBuilderCompat setMultiChoiceItems(CharSequence[] items,
            boolean[] checkedItems, DialogInterface.OnMultiChoiceClickListener listener) {
        mBuilder.setMultiChoiceItems(items, checkedItems, listener);
        return this;
    }

    @Override
    public AlertDialogBuilderCompat setMultiChoiceItems(Cursor cursor,
            String isCheckedColumn, String labelColumn,
            DialogInterface.OnMultiChoiceClickListener listener) {
        mBuilder.setMultiChoiceItems(cursor, isCheckedColumn, labelColumn, listener);
        return this;
    }

    @Override
    public AlertDialogBuilderCompat setMultiChoiceItems(int itemsId,
            boolean[] checkedItems, DialogInterface.OnMultiChoiceClickListener listener) {
        mBuilder.setMultiChoiceItems(itemsId, checkedItems, listener);
        return this;
    }

    @Override
    public AlertDialogBuilderCompat setInverseBackgroundForced(
            boolean useInverseBackground) {
        mBuilder.setInverseBackgroundForced(useInverseBackground);
        return this;
    }

    // From API 11 the negative and positive button slots are swapped
    @Override
    public AlertDialogBuilderCompat setNegativeButton(CharSequence text,
            DialogInterface.OnClickListener listener) {
        // For example, on API 11 or later setNegativeButton("Cancel", l) lands in the platform's
        // positive slot, while a matching setPositiveButton("OK", l) lands in the negative slot,
        // so the two buttons trade places on screen.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            mBuilder.setNegativeButton(text, listener);
        } else {
            mBuilder.setPositiveButton(text, listener);
        }
        return this;
    }

    @Override
    public AlertDialogBuilderCompat setNegativeButton(int textId,
            DialogInterface.OnClickListener listener) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            // Same version split as the CharSequence overload, so a resource-id label and a text
            // label end up in the same slot.
            mBuilder.setNegativeButton(textId, listener);
        } else {
            mBuilder.setPositiveButton(textId, listener);
        }
        return this;
    }

    @Override
    public AlertDialogBuilderCompat setNeutralButton(CharSequence text,
            DialogInterface.OnClickListener listener) {
        // No version check here: the neutral slot does not move, so its label and listener go to
        // the platform builder as given.
        mBuilder.setNeutralButton(text, listener);
        return this;
    }

    @Override
    public AlertDialogBuilderCompat setNeutralButton(int textId,
            DialogInterface.OnClickListener listener) {
        mBuilder.setNeutralButton(textId, listener);
        return this;
    }

    @Override
    public AlertDialogBuilderCompat setPositiveButton(CharSequence text,
            DialogInterface.OnClickListener listener) {
        // Mirror of setNegativeButton: below API 11 the call passes through, and from API 11 it
        // fills the platform's negative slot.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            mBuilder.setPositiveButton(text, listener);
        } else {
            mBuilder.setNegativeButton(text, listener);
        }
        return this;
    }

    @Override
    public AlertDialogBuilderCompat setPositiveButton(int textId,
            DialogInterface.OnClickListener listener) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            mBuilder.setPositiveButton(textId, listener);
        } else {
            // From API 11 this fills the platform negative slot, so the text behind textId shows
            // where the negative button would otherwise sit.
            mBuilder.setNegativeButton(textId, listener);
        }
        return this;
    }

    @Override
    public AlertDialogBuilderCompat setOnCancelListener(
            DialogInterface.OnCancelListener onCancelListener) {
        mBuilder.setOnCancelListener(onCancelListener);
        return this;
    }
    
    @Override
    public AlertDialogBuilderCompat setOnItemSelectedListener(
            AdapterView.OnItemSelectedListener listener) {
        mBuilder.setOnItemSelectedListener(listener);
        return this;
    }
    
    @Override
    public AlertDialogBuilderCompat setCancelable(boolean cancelable) {
        mBuilder.setCancelable(cancelable);
        return this;
    }
    
    @Override
    public AlertDialogBuilderCompat setOnKeyListener(
            DialogInterface.OnKeyListener onKeyListener) {
        mBuilder.setOnKeyListener(onKeyListener);
        return this;
    }
}
