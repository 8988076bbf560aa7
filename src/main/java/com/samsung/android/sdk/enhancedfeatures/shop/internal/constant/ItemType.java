/*
 * Gives each shop item category the integer written to content_type, with Sticker as 1.
 */
package com.samsung.android.sdk.enhancedfeatures.shop.internal.constant;

public enum ItemType {
	Sticker(1), Unknown(99);

	private int mValue;

	private ItemType(int value) {
		this.mValue = value;
	}

	public int getValue() {
		return mValue;
	}
}
