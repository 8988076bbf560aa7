package com.samsung.android.coreapps.common.alertdialog;

import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/**
 * Helper class for creating AlertDialog 
 * (A subset of methods are supported in pre-honeycomb versions).
 */
public abstract class AlertDialogBuilderCompat {
	
	/**
     * Create instance of AlertDialogBuilderCompat
     *
     * @param context Context to display the alert dialog.
     * @return AlertDialogBuilderCompat Instance of dialog builder.
     *
     * @see AlertDialogBuilderCompat
     */  	
    public static AlertDialogBuilderCompat createBuilder(Context context) {
        // Below HONEYCOMB the Impl builder is used. It drops icon settings and swaps button slots
        // itself, so callers get the same calls on every version.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB) {
            // With no theme given, the Impl resolves one from the context theme's alertDialogTheme
            // attribute.
            return new AlertDialogBuilderImpl(context);
        } else {
            return new AlertDialogBuilderWrapper(context);
        }
    }
    
    /**
     * Create instance of AlertDialogBuilderCompat
     *
     * @param context Context to display the alert dialog.
     * @param theme   Dialog theme
     * @return AlertDialogBuilderCompat Instance of dialog builder.
     *
     * @see AlertDialogBuilderCompat
     */  	    
    public static AlertDialogBuilderCompat createBuilder(Context context, int theme) {
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB) {
            return new AlertDialogBuilderImpl(context, theme);
        } else {
            return new AlertDialogBuilderWrapper(context, theme);
        }
    }
    
    /**
     * The base constructors keep nothing. Each subclass stores its own context and theme. They are
     * package-private, so only classes in this package can extend the builder.
     */
    AlertDialogBuilderCompat(Context context) {
        
    }

    AlertDialogBuilderCompat(Context context, int theme) {

    }

    /**
     * Get an instance of the AlertDialogCompat created with the current configuration.
     *
     * @return AlertDialogCompat A configured instance of the AlertDialogCompat
     * @see AlertDialogCompat
     */ 
    public abstract AlertDialogCompat create();
    	
    
    /**
     * Show the AlertDialogCompat created with this builder.
     *
     * @see AlertDialogBuilderCompat#create()
     */   
    public abstract AlertDialogCompat show();    
    
    /**
     * Set the alert dialog's title.
     *
     * @param title The CharSequence that to be set as the dialog title.
     *
     * @return AlertDialogBuilderCompat This Builder object to allow for chaining of calls to set methods.
     */    
    public abstract AlertDialogBuilderCompat setTitle(CharSequence title);
    
    /**
     * Set the alert dialog's title.
     *
     * @param titleId The resourceId that to be set as the dialog title.
     *
     * @return AlertDialogBuilderCompat This Builder object to allow for chaining of calls to set methods.
     */      
    public abstract AlertDialogBuilderCompat setTitle(int titleId);
    
    /**
     * Set the alert dialog's custom title view.
     *
     * @param view A View for the dialog title.
     *
     * @return AlertDialogBuilderCompat This Builder object to allow for chaining of calls to set methods.
     */      
    public abstract AlertDialogBuilderCompat setCustomTitle(View view);
    
    /**
     * Set the alert dialog's message
     *
     * @param message A CharSequence that is set for the alert dialog's message
     *
     * @return AlertDialogBuilderCompat This Builder object to allow for chaining of calls to set methods.
     */     
    public abstract AlertDialogBuilderCompat setMessage(CharSequence message);
    
    /**
     * Set the alert dialog's message
     *
     * @param resourceId Message's resourceId that to be set as dialog message.
     *
     * @return AlertDialogBuilderCompat This Builder object to allow for chaining of calls to set methods.
     */        
    public abstract AlertDialogBuilderCompat setMessage(int resourceId);
    
    /**
     * Set the alert dialog's icon.
     *
     * @param resourceId Alert dialog icon resourceId to be displayed.
     *
     * @return AlertDialogBuilderCompat This Builder object to allow for chaining of calls to set methods.
     */       
    public abstract AlertDialogBuilderCompat setIcon(int resourceId);
    
    /**
     * Set the alert dialog's icon.
     *
     * @param icon A Drawable for alert dialog icon.
     *
     * @return AlertDialogBuilderCompat This Builder object to allow for chaining of calls to set methods.
     */      
    public abstract AlertDialogBuilderCompat setIcon(Drawable icon);    
        
    /**
     * Set the alert dialog's icon
     *
     * @param attrId Icon's resourceId that to be set as dialog icon.
     *
     * @return AlertDialogBuilderCompat This Builder object to allow for chaining of calls to set methods.
     */     	
	public abstract AlertDialogBuilderCompat setIconAttribute(int attrId);	
	
	/**
     * Set a list of items to be displayed in the dialog as the content,
     * you will be notified of the selected item via the supplied listener.
     * This should be an array type i.e. android:entries.
     *
     * @param itemsId   Array of items to be set.
     * @param listener  Listener to be set for the content items.
     *
     * @return AlertDialogBuilderCompat This Builder object to allow for chaining of calls to set methods.
     */     	
	public abstract AlertDialogBuilderCompat setItems(int itemsId, DialogInterface.OnClickListener listener);
		
	/**
     * Set a list of items to be displayed in the dialog as the content,
     * you will be notified of the selected item via the supplied listener.
     *
     * @param items     Array of items to be set.
     * @param listener  Listener to be set for the content items.
     *
     * @return AlertDialogBuilderCompat This Builder object to allow for chaining of calls to set methods.
     */ 
	public abstract AlertDialogBuilderCompat setItems(CharSequence[] items, DialogInterface.OnClickListener listener);
				
	/**
     * Set a list of items, which are supplied by the given {@link ListAdapter},
     * to be displayed in the dialog as the content, you will be notified of the
     * selected item via the supplied listener.
     *
     * @param adapter     The {@link ListAdapter} to supply the list of items
     * @param checkedItem Item to be checked.
	 * @param listener    Listener to be set for the content items.
     *
     * @return AlertDialogBuilderCompat This Builder object to allow for chaining of calls to set methods.
     */ 
	public abstract AlertDialogBuilderCompat setSingleChoiceItems(ListAdapter adapter, int checkedItem, 
			DialogInterface.OnClickListener listener);
			
	/**
     * Set a list of items to be displayed in the dialog as the content,
     * you will be notified of the selected item via the supplied listener.
     *
     * @param items       Array of items to be set.
     * @param checkedItem Item to be checked.
	 * @param listener    Listener to be set for the content items.
     *
     * @return AlertDialogBuilderCompat This Builder object to allow for chaining of calls to set methods.
     */ 
	public abstract AlertDialogBuilderCompat setSingleChoiceItems(CharSequence[] items, int checkedItem,
			DialogInterface.OnClickListener listener);
			
	/**
     * Set a list of items to be displayed in the dialog as the content,
     * you will be notified of the selected item via the supplied listener.
     * The list will have a check mark displayed to the right of the text 
	 * for the checked item. This should be an array type i.e.
	 * R.array.foo
     *
     * @param itemsId     Array of items to be set.
     * @param checkedItem Item to be checked.
	 * @param listener    Listener to be set for the content items.
     *
     * @return AlertDialogBuilderCompat This Builder object to allow for chaining of calls to set methods.
     */ 
	public abstract AlertDialogBuilderCompat setSingleChoiceItems(int itemsId, int checkedItem,
			DialogInterface.OnClickListener listener);
			
	/**
     * Set a list of items to be displayed in the dialog, 
	 * you will be notified of the selected item via the supplied listener.
	 * The list of items is taken from the given cursor, and the specified column.
	 *
     * @param cursor       Cursor pointing to data set.
	 * @param checkedIndex Item to be checked.
	 * @param labelColumn  The column that holds the text to be 
	 *					   displayed as the items label.
	 * @param listener     Listener to be set for the content items.
     *
     * @return AlertDialogBuilderCompat This Builder object to allow for chaining of calls to set methods.
     */     
	public abstract AlertDialogBuilderCompat setSingleChoiceItems(Cursor cursor, int checkedIndex, String labelColumn, 
			DialogInterface.OnClickListener listener);
		
	/**
     * Set a list of items to be displayed in the dialog as the content, 
	 * you will be notified of the selected item via the supplied listener.
	 * You can selected multiple items with multiple choices.
     *
     * @param items        Array of items to be set.
	 * @param checkedItems Array to be set as checked for the given items
	 *					   where the length of the content items and checkedItems
	 *					   should be the same. Checked items can be null.
	 * @param listener     Listener to be set for the content items.
     *
     * @return AlertDialogBuilderCompat This Builder object to allow for chaining of calls to set methods.
     */     	
	public abstract AlertDialogBuilderCompat setMultiChoiceItems(CharSequence[] items, boolean[] 
		checkedItems, DialogInterface.OnMultiChoiceClickListener listener);
				
	/**
     * Set a list of items to be displayed in the dialog, 
	 * you will be notified of the selected item via the supplied listener.
	 * You can selected multiple items with multiple choices.
	 * The list of items and whether they are checked or not come from the 
	 * supplied cursor.
     *
     * @param cursor            Cursor pointing to data set.
	 * @param isCheckedColumn   The column in the cursor that determines 
	 *						    whether the corresponding item is checked or not.
     * @param labelColumn 	    The column in the cursor that contains the 
	 *						    text to be displayed by the label for the corresponding item.
	 * @param listener          Listener to be set for the content items.
     *
     * @return AlertDialogBuilderCompat This Builder object to allow for chaining of calls to set methods.
     */     			
	public abstract AlertDialogBuilderCompat setMultiChoiceItems(Cursor cursor, String isCheckedColumn, 
			String labelColumn, DialogInterface.OnMultiChoiceClickListener listener);			    
	
	/**
     * Set a list of items to be displayed in the dialog as the content, 
	 * you will be notified of the selected item via the supplied listener.
	 * You can selected multiple items with multiple choices.This should 
	 * be an array type i.e. R.array.foo. The list of items will be displayed
	 * in array type.
     *
     * @param itemsId			Array of items to be set.
	 * @param checkedItems      Array to be set as checked for the given items
	 *					        where the length of the content items and checkedItems
	 *					        should be the same. Checked items can be null.
	 * @param listener          Listener to be set for the content items.
     *
     * @return AlertDialogBuilderCompat This Builder object to allow for chaining of calls to set methods.
     */     		    
	public abstract AlertDialogBuilderCompat setMultiChoiceItems(int itemsId, boolean[] checkedItems, 
			DialogInterface.OnMultiChoiceClickListener listener);				
	
	/**
     * Set a listener to be notified when an item in the content list
	 * is selected.
     *
     * @param listener  Listener to be set for selected items.
     *
     * @return AlertDialogBuilderCompat This Builder object to allow for chaining of calls to set methods.
     */     				
	public abstract AlertDialogBuilderCompat setOnItemSelectedListener(AdapterView.OnItemSelectedListener listener);

	/**
     * Set the AlertDialogCompat to have an inverse background. 
	 * This can be used if the dialog is 
	 * being shown in a non-standard way.
     *
     * @param useInverseBackground  Use inverse background.
     *
     * @return AlertDialogBuilderCompat This Builder object to allow for chaining of calls to set methods.
     */  
	public abstract AlertDialogBuilderCompat setInverseBackgroundForced(boolean useInverseBackground);	
	
	/**
     * Set a custom AlertDialogCompat's content view.
	 * Note: This will clean the default content of the AlertDialogCompat.
     *
     * @param view  AlertDialogCompat view to be set.
     *
     * @return AlertDialogBuilderCompat This Builder object to allow for chaining of calls to set methods.
     */    
	public abstract AlertDialogBuilderCompat setView(View view);
	
	/**
     * Set the text for the alert dialog button.
	 * Note: In Honeycomb versions onward, the positive button will be mapped
	 * to the negative button and vice versa. (e.g. setNegativeButton for 
	 * HC+ versions will be mapped to the positive button)
     *
     * @param text      Text to be used for the alert dialog button.
	 * @param listener  Listener to be used for the alert dialog button.
     *
     * @return AlertDialogBuilderCompat This Builder object to allow for chaining of calls to set methods.
     */ 	
	public abstract AlertDialogBuilderCompat setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener);

	/**
     * Set the text for the alert dialog button.
	 * Note: In Honeycomb versions onward, the positive button will be mapped
	 * to the negative button and vice versa. (e.g. setNegativeButton for 
	 * HC+ versions will be mapped to the positive button)
     *
     * @param textId    Resource string identifier of alert dialog button.
	 * @param listener  Listener to be used for the alert dialog button.
     *
     * @return AlertDialogBuilderCompat This Builder object to allow for chaining of calls to set methods.
     */ 	
	public abstract AlertDialogBuilderCompat setNegativeButton(int textId, DialogInterface.OnClickListener listener);

	/**
     * Set the text for the alert dialog button.
	 * Note: In IceCreamSandwich versions onward, the positive button will be mapped
	 * to the negative button and vice versa. (e.g. setPositiveButton for 
	 * ICS+ versions will be mapped to the negative button)
     *
     * @param text      Text to be used for the alert dialog button.
	 * @param listener  Listener to be used for the alert dialog button.
     *
     * @return AlertDialogBuilderCompat This Builder object to allow for chaining of calls to set methods.
     */ 	
	public abstract AlertDialogBuilderCompat setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener);
	
	/**
     * Set the text for the alert dialog button.
	 * Note: In IceCreamSandwich versions onward, the positive button will be mapped
	 * to the negative button and vice versa. (e.g. setPositiveButton for 
	 * ICS+ versions will be mapped to the negative button)
     *
     * @param textId    Resource string identifier of alert dialog button.
	 * @param listener  Listener to be used for the alert dialog button.
     *
     * @return AlertDialogBuilderCompat This Builder object to allow for chaining of calls to set methods.
     */ 	
	public abstract AlertDialogBuilderCompat setPositiveButton(int textId, DialogInterface.OnClickListener listener);

	/**
     * Set the text for the alert dialog button.
     *
     * @param text      Text to be used for the alert dialog button.
	 * @param listener  Listener to be used for the alert dialog button.
     *
     * @return AlertDialogBuilderCompat This Builder object to allow for chaining of calls to set methods.
     */ 	
	public abstract AlertDialogBuilderCompat setNeutralButton(CharSequence text, DialogInterface.OnClickListener listener);

	/**
     * Set the text for the alert dialog button.
     *
     * @param textId    Resource string identifier of alert dialog button.
	 * @param listener  Listener to be used for the alert dialog button.
     *
     * @return AlertDialogBuilderCompat This Builder object to allow for chaining of calls to set methods.
     */ 	
	public abstract AlertDialogBuilderCompat setNeutralButton(int textId, DialogInterface.OnClickListener listener);

	/**
     * Sets a listener to be invoked when the alert dialog is canceled.
	 * Note: This listener may be invoked in case the back button is pressed. 
	 * The return key button.
     *
     * @param listener  Listener to be invoked when alert dialog is canceled.
     *
     * @return AlertDialogBuilderCompat This Builder object to allow for chaining of calls to set methods.
     */ 	
	public abstract AlertDialogBuilderCompat setOnCancelListener(DialogInterface.OnCancelListener listener);
	
	/**
     * Sets a listener to be invoked when a key is dispatched to the alert dialog.
     *
     * @param listener  Listener to be invoked.
     *
     * @return AlertDialogBuilderCompat This Builder object to allow for chaining of calls to set methods.
     */ 	
	public abstract AlertDialogBuilderCompat setOnKeyListener(DialogInterface.OnKeyListener listener);

	/**
     * Sets a flag whether alert dialog is cancelable or not.
	 * Note: The return key button.
     *
     * @param cancelable    true=cancelable, false=not cancelable
     *
     * @return AlertDialogBuilderCompat This Builder object to allow for chaining of calls to set methods.
     */ 	
	public abstract AlertDialogBuilderCompat setCancelable(boolean cancelable);
}
