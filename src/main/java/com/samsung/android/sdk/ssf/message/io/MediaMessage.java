/*
 * Holds a media message as plain values: a type code, optional text, file entries of
 * MessageMedia.FileContent, shop content ids, a URL, and a latitude and longitude kept as strings.
 * The constructor sets every field once, and only getters follow.
 */
package com.samsung.android.sdk.ssf.message.io;

import java.util.ArrayList;

public class MediaMessage {

    /**
     * This is a raw int rather than MessageMedia.Type. MessageMedia.Type.valueOf can map it, but
     * returns null for any code other than 0, 1 or 2.
     */
    private int type;       // 0: file
    private String message;
    private ArrayList<MessageMedia.FileContent> fileContents;
    private ArrayList<String> shopContentIds;
    private String url;
    private String latitude;
    private String longitude;

    public MediaMessage(int type, String message,
            ArrayList<MessageMedia.FileContent> fileContents,
            ArrayList<String> shopContentIds, String url, String latitude,
            String longitude) {
        super();
        this.type = type;
        this.message = message;
        // The lists are stored by reference, so later changes the caller makes to them show
        // through the getters.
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

    public ArrayList<MessageMedia.FileContent> getFileContents() {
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
