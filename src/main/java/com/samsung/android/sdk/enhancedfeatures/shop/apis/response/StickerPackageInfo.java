/*
 * Describes one sticker package: list position, package id, install value, update and downloading
 * flags, title, character name and its stickers. The two constructors fill different fields, and
 * fields they skip keep Java defaults (0, false, null). Each constructor logs through Log.d.
 */
package com.samsung.android.sdk.enhancedfeatures.shop.apis.response;

import android.util.Log;

import java.util.ArrayList;

public class StickerPackageInfo {
    private static final String TAG = StickerPackageInfo.class.getSimpleName();
    public int itemPosition;
    public String packageId;
    public String characterName;
    public long install;
    public boolean needUpdate;
    public String title;
    public boolean isDownloading;
    /**
     * Starts as an empty list, so a package built with the first constructor can have stickers
     * added without a null check.
     */
    public ArrayList<StickerInfo> stickers = new ArrayList<>();

    /**
     * Leaves title, characterName and isDownloading unset.
     */
    public StickerPackageInfo(int itemPosition, String packageId, long install, boolean needUpdate) {
        this.itemPosition = itemPosition;
        this.packageId = packageId;
        this.install = install;
        this.needUpdate = needUpdate;

        Log.d(TAG, "itemPosition: " + itemPosition + ", packageId: " + packageId);
    }

    /**
     * Assigns the package id and stickers, replacing the empty default list, so stickers becomes
     * null when null is passed.
     */
    public StickerPackageInfo(String packageID, ArrayList<StickerInfo> stickers) {
        this.packageId = packageID;
        this.stickers = stickers;

        Log.d(TAG, "packageID: " + packageID);
    }
}
