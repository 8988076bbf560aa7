/*
 * Identifies one sticker by its own id and the id of the package holding it.
 */
package com.samsung.android.sdk.enhancedfeatures.shop.apis.response;

public class StickerInfo {
    public String packageId;
    public String stickerId;

    public StickerInfo(String packageId, String stickerId) {
        this.packageId = packageId;
        this.stickerId = stickerId;
    }
}
