/*
 * Builds dialogs for platforms below Honeycomb. Each setter stores its argument in a
 * package-visible field and returns this, and nothing is built until create(). create() hands the
 * whole builder to AlertDialogImpl, whose apply() reads these fields, and then attaches any custom
 * view. show() calls create() and shows the resulting Dialog. Resource-id overloads resolve their
 * strings and arrays during the setter call, and the button setters choose positive or negative
 * fields by platform version.
 */
package com.samsung.android.coreapps.common.alertdialog;

import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

class AlertDialogBuilderImpl extends AlertDialogBuilderCompat {
    
    /**
     * Package-visible so AlertDialogImpl can read them. Unset fields keep Java defaults (null,
     * false, 0), except mIsCancelable, which the constructor sets to true.
     */
    Context mContext;
    int mTheme;
    View mCustomTitle;
    CharSequence mMessage;
    CharSequence mTitle;
    CharSequence mPositiveButtonText;
    DialogInterface.OnClickListener mPositiveButtonListener;
    CharSequence mNegativeButtonText;
    DialogInterface.OnClickListener mNegativeButtonListener;
    CharSequence mNeutralButtonText;
    DialogInterface.OnClickListener mNeutralButtonListener;
    boolean mIsCancelable;
    DialogInterface.OnCancelListener mOnCancelListener;
    DialogInterface.OnKeyListener mOnKeyListener;
    /**
     * Written by setItems and by the array-based single- and multi-choice setters, so the last of
     * these calls decides the list; the cursor and adapter variants leave it untouched.
     */
    CharSequence[] mItems;
    View mView;
    ListAdapter mAdapter;
    /**
     * Shared by setItems and every setSingleChoiceItems overload, so a later call replaces the
     * listener given by an earlier one.
     */
    DialogInterface.OnClickListener mOnClickListener;
    Cursor mCursor;
    String mLabelColumn;
    boolean[] mCheckedItems;
    boolean mIsMultipleChoice;
    /**
     * No method here ever clears either choice flag, so calling both a single-choice and a
     * multi-choice setter leaves both true.
     */
    boolean mIsSingleChoice;
    /**
     * Stays 0 unless a setSingleChoiceItems overload supplies a value.
     */
    int mCheckedItem;
    DialogInterface.OnMultiChoiceClickListener mOnCheckboxClickListener;
    String mIsCheckedColumn;
    boolean mForceInverseBackground;    
    AdapterView.OnItemSelectedListener mOnItemSelectedListener;    
    
    AlertDialogBuilderImpl(Context context) {
        // With no theme given, the theme comes from the context's alertDialogTheme attribute.
        this(context, resolveDialogTheme(context));        
    }

    AlertDialogBuilderImpl(Context context, int theme) {
        super(context, theme);
        
        mContext = context;
        mTheme = theme;
        
        mIsCancelable = true;
    }    
    
    /**
     * Looks up alertDialogTheme in the context's current theme, following references to the final
     * resource. If the attribute cannot be resolved, the fresh TypedValue keeps resourceId 0, and
     * that 0 becomes the theme.
     */
    private static int resolveDialogTheme(Context context) {
        TypedValue outValue = new TypedValue();
        context.getTheme().resolveAttribute(
            android.R.attr.alertDialogTheme, outValue, true);
        return outValue.resourceId;
    }    
    
    @Override    
    public AlertDialogCompat create() {          
        AlertDialogImpl dialog = new AlertDialogImpl(this);      
        // apply() runs first and reads this builder's fields; a custom view is then attached with
        // spacing 0 on every side.
        dialog.apply();        
        
        if (mView != null) {
            dialog.setView(mView, 0, 0, 0, 0);             
        }
                                               
        return dialog;      
    }

    @Override    
    public AlertDialogCompat show() {   
        AlertDialogCompat dialog = create();                
        // Shows the Dialog held by the wrapper and returns the wrapper, so each show() call
        // creates a new dialog from the current settings.
        dialog.getDialog().show();
        return dialog;
    }    
        
    @Override
    public AlertDialogBuilderCompat setTitle(CharSequence title) {
        this.mTitle = title;
        return this;
    }

    @Override
    public AlertDialogBuilderCompat setTitle(int resourceId) {
        // Resolves the string now and passes it to the CharSequence overload, so an unknown id
        // throws Resources.NotFoundException here rather than in create().
        setTitle(mContext.getString(resourceId));        
        return this;
    }

    @Override
    public AlertDialogBuilderCompat setCustomTitle(View view) {
        mCustomTitle = view;
        return this;
    }

    @Override
    public AlertDialogBuilderCompat setMessage(CharSequence message) {
        mMessage = message;
        return this;
    }
    
    @Override
    public AlertDialogBuilderCompat setMessage(int resourceId) {
        // Resolved immediately, as in setTitle(int).
        setMessage(mContext.getString(resourceId));
        return this;
    }
    
    @Override
    public AlertDialogBuilderCompat setView(View view) {
        mView = view;
        return this;
    }
    
    /**
     * Ignores the argument and only returns this so call chains keep working.
     */
    @Override
    public AlertDialogBuilderCompat setIcon(int resourceId) {
        /* Not supported in 10 below versions. */
        return this;
    }
    
    @Override
    public AlertDialogBuilderCompat setIcon(Drawable icon) {
        /* Not supported in 10 below versions. */
        return this;
    }    
    
	@Override
	public AlertDialogBuilderCompat setIconAttribute(int attrId) {
        /* Not supported in 10 below versions. */
        return this;
	}		

    @Override
    public AlertDialogBuilderCompat setItems(int itemsId, DialogInterface.OnClickListener listener) {
        // The array resource is read once, at this call, and the result is stored for create().
        mItems = mContext.getResources().getTextArray(itemsId);
        mOnClickListener = listener;
        
        return this;        
    }
    
    @Override
    public AlertDialogBuilderCompat setItems(CharSequence[] items, DialogInterface.OnClickListener listener) {
        mItems = items;
        mOnClickListener = listener;
        
        return this;        
    }    
    
    @Override
    public AlertDialogBuilderCompat setSingleChoiceItems(CharSequence[] items, int checkedItem, 
    		android.content.DialogInterface.OnClickListener listener) {
        mItems = items;
        mCheckedItem = checkedItem;
        mOnClickListener = listener;
        mIsSingleChoice = true;  
        
        return this;        
	}    

    @Override
    public AlertDialogBuilderCompat setSingleChoiceItems(ListAdapter adapter, 
    		int checkedItem,android.content.DialogInterface.OnClickListener listener) {
        // Stores the adapter without clearing mItems, so an earlier array-based items call stays
        // recorded alongside it.
        mAdapter = adapter;  
        mCheckedItem = checkedItem;
        mOnClickListener = listener;    
        mIsSingleChoice = true;

        return this;        
	}    
    
    @Override
    public AlertDialogBuilderCompat setSingleChoiceItems(int itemsId,
    		int checkedItem, android.content.DialogInterface.OnClickListener listener) {
        mItems = mContext.getResources().getTextArray(itemsId);
        mCheckedItem = checkedItem;
        mOnClickListener = listener;    
        mIsSingleChoice = true;  
        
        return this;
	}

    @Override
	public AlertDialogBuilderCompat setSingleChoiceItems(Cursor cursor, int checkedIndex, 
			String labelColumn, android.content.DialogInterface.OnClickListener listener) {
    	mCursor = cursor;
    	// The cursor index goes into the same mCheckedItem that the array variants use.
    	mCheckedItem = checkedIndex;
    	mLabelColumn = labelColumn;
    	mOnClickListener = listener;
    	mIsSingleChoice = true;
    	
        return this;
	}

    @Override
	public AlertDialogBuilderCompat setMultiChoiceItems(CharSequence[] items, boolean[] 
			checkedItems, android.content.DialogInterface.OnMultiChoiceClickListener listener) {
    	mItems = items;
    	// Keeps the caller's array reference as given, so changes the caller makes to it before
    	// create() are seen; it may be null.
    	mCheckedItems = checkedItems;
    	mOnCheckboxClickListener = listener;
    	mIsMultipleChoice = true;
    	
        return this;
	}

    @Override
	public AlertDialogBuilderCompat setMultiChoiceItems(Cursor cursor, String isCheckedColumn, 
			String labelColumn, android.content.DialogInterface.OnMultiChoiceClickListener listener) {
    	// Sets the cursor and column names but leaves mCheckedItems as it was.
    	mCursor = cursor;
    	mIsCheckedColumn = isCheckedColumn;
    	mLabelColumn = labelColumn;
    	mOnCheckboxClickListener = listener;
    	mIsMultipleChoice = true;
    	
        return this;
	}

    @Override
	public AlertDialogBuilderCompat setMultiChoiceItems(int itemsId, boolean[] checkedItems,
			android.content.DialogInterface.OnMultiChoiceClickListener listener) {
    	mItems = mContext.getResources().getTextArray(itemsId);
    	mCheckedItems = checkedItems;
    	mOnCheckboxClickListener = listener;
    	mIsMultipleChoice = true;
    	
        return this;
	}

    @Override
	public  AlertDialogBuilderCompat setOnItemSelectedListener(AdapterView.OnItemSelectedListener listener) {
    	mOnItemSelectedListener = listener;
    	
        return this;
	}

    @Override
	public AlertDialogBuilderCompat setInverseBackgroundForced(boolean useInverseBackground) {
    	mForceInverseBackground = useInverseBackground;
    	
        return this;
	}

    @Override
	public AlertDialogBuilderCompat setNegativeButton(CharSequence text,
			android.content.DialogInterface.OnClickListener listener) {
    	
        // createBuilder constructs this class only below Honeycomb, so this first branch is the
        // one taken there; from Honeycomb on, this call fills the positive fields instead.
        // Example: on API 10, setNegativeButton("Cancel", l) sets mNegativeButtonText to "Cancel".
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB) {
            mNegativeButtonText = text;
            mNegativeButtonListener = listener;
        } else {
            mPositiveButtonText = text;
            mPositiveButtonListener = listener;
        }
        
        return this;
	}

    @Override
	public AlertDialogBuilderCompat setNegativeButton(int textId, android.content.DialogInterface.OnClickListener listener) {
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB) {
            mNegativeButtonText = mContext.getString(textId);
            mNegativeButtonListener = listener;
        } else {
            mPositiveButtonText = mContext.getString(textId);
            mPositiveButtonListener = listener;
        }
        
        return this;
	}

    @Override
	public AlertDialogBuilderCompat setNeutralButton(CharSequence text, android.content.DialogInterface.OnClickListener listener) {
    	// No version check here: the neutral fields are always the ones filled.
    	mNeutralButtonText = text;
    	mNeutralButtonListener = listener;
    	
        return this;
	}

    @Override
	public AlertDialogBuilderCompat setNeutralButton(int textId, android.content.DialogInterface.OnClickListener listener) {
    	mNeutralButtonText = mContext.getString(textId);
    	mNeutralButtonListener = listener;
    	
        return this;
	}

    @Override
	public AlertDialogBuilderCompat setPositiveButton(CharSequence text, android.content.DialogInterface.OnClickListener listener) {
        // The threshold here is Ice Cream Sandwich, not Honeycomb; below it the positive fields
        // are filled, and from it on the negative ones. Example: on API 10,
        // setPositiveButton("OK", l) sets mPositiveButtonText to "OK".
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            mPositiveButtonText = text;
            mPositiveButtonListener = listener;
        } else {
            mNegativeButtonText = text;
            mNegativeButtonListener = listener;
        }    	    	        
        
        return this;
	}

    @Override
	public AlertDialogBuilderCompat setPositiveButton(int textId, android.content.DialogInterface.OnClickListener listener) {
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            mPositiveButtonText = mContext.getString(textId);
            mPositiveButtonListener = listener;
        } else {
            mNegativeButtonText = mContext.getString(textId);
            mNegativeButtonListener = listener;
        }    	    	    
        
        return this;
	}
       
    @Override
    public AlertDialogBuilderCompat setOnCancelListener(DialogInterface.OnCancelListener onCancelListener) {
        mOnCancelListener = onCancelListener;
        return this;
    }

    @Override
    public AlertDialogBuilderCompat setOnKeyListener(DialogInterface.OnKeyListener onKeyListener) {
        mOnKeyListener = onKeyListener;
        return this;
    }
    
    @Override
    public AlertDialogBuilderCompat setCancelable(boolean cancelable) {
        // Replaces the true set in the constructor.
        mIsCancelable = cancelable;
        return this;
    }
}
