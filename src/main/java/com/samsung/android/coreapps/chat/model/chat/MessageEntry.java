package com.samsung.android.coreapps.chat.model.chat;

/**
 * This is a data entry used to pass message related data across different classes.
 */
public class MessageEntry {
	/**
	 * Plain holder with public fields; nothing here checks their values.
	 */
	public long senderId;
	public int msgType;
}
