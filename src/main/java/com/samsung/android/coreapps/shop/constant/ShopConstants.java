/*
 * Numeric request tokens and the item-type enum with its int codes. ShopAgentContracts uses these
 * codes to build category URIs.
 */
package com.samsung.android.coreapps.shop.constant;

public class ShopConstants {
    /**
     * The five TOKEN_ values are distinct, 0 through 4, so any two of them can be told apart in a
     * switch.
     */
    public static final int TOKEN_GETITEMLIST = 0;
    public static final int TOKEN_DOWNLOADITEMPACKAGE = 1;
    public static final int TOKEN_DOWNLOADSTICKER = 2;
    public static final int TOKEN_GETAUTH = 3;
    public static final int TOKEN_LOGIN_SERVICE = 4;

    public enum ItemType {
    Sticker(1),

    Unknown(99);

        private int mValue;

        private ItemType(int value) {
            mValue = value;
        }

        public int getValue() {
            return mValue;
        }

        /**
         * Maps a stored code back to an enum constant. 1 gives Sticker, and every other value
         * gives Unknown, including 99, 0 and negative numbers, so an unexpected code never throws.
         */
        public static ItemType getItemType(int value) {
            ItemType itemType;
            switch (value) {
                case 1:
                    itemType = Sticker;
                    break;
                default:
                    itemType = Unknown;
            }
            return itemType;
        }
    }
}
