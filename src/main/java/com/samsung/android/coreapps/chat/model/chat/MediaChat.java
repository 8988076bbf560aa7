/*
 * Holds the parts of one media chat item, namely its type, text, attached files, shop content ids,
 * a url, and a location as latitude and longitude strings, set once by the constructor and read
 * through getters.
 */
package com.samsung.android.coreapps.chat.model.chat;

import com.samsung.android.coreapps.chat.model.file.FileContent;

import java.util.ArrayList;

public class MediaChat {

    private int type;
    private String message;
    private ArrayList<FileContent> fileContents;
    private ArrayList<String> shopContentIds;
    private String url;
    private String latitude;
    private String longitude;

    /**
     * Stores every argument as is, with no checks, so any of them may be null. The getters return
     * these same list objects, so a caller that changes a list changes this item.
     */
    public MediaChat(int type, String message, ArrayList<FileContent> fileContents, ArrayList<String> shopContentIds,
            String url, String latitude, String longitude) {
        this.type = type;
        this.message = message;
        this.fileContents = fileContents;
        this.shopContentIds = shopContentIds;
        this.url = url;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public int getType() {
        return type;
    }

    public String getMessage() {
        return message;
    }

    public ArrayList<FileContent> getFileContents() {
        return fileContents;
    }

    public ArrayList<String> getShopContentIds() {
        return shopContentIds;
    }

    public String getUrl() {
        return url;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

}
