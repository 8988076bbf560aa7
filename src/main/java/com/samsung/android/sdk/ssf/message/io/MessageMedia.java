/*
 * Models the media part of a message: its kind (file, sticker or location), a list of FileContent
 * entries, shop content ids, a URL, and latitude and longitude strings. FileContent holds one
 * file's URL, type string, name and size. Type converts between the enum and the int codes 0, 1
 * and 2 through getValue and valueOf(int).
 */
package com.samsung.android.sdk.ssf.message.io;

import java.util.ArrayList;

public class MessageMedia {

    /******************************************************************************
     * FileContent type in content
     *****************************************************************************/
    public static class FileContent {
        /**
         * These fields are protected, so subclasses can change them after construction. There are
         * no checks on size or on the strings.
         */
        protected String url;
        protected String type;
        protected String name;
        protected long size;

        public FileContent(String url, String type, String name, long size) {
            super();
            this.url = url;
            this.type = type;
            this.name = name;
            this.size = size;
        }

        public String getUrl() {
            return url;
        }

        public String getType() {
            return type;
        }

        public String getName() {
            return name;
        }

        public long getSize() {
            return size;
        }
    }

   /******************************************************************************
   * MessageMedia type in messageroom file message
   *****************************************************************************/
    public enum Type {
        /**
         * The arguments name static fields of this same enum. Because they are compile-time
         * constants they are inlined, so each value is correct even though enum constants are
         * initialized before ordinary static fields.
         */
        FILE     (MessageMedia.Type.FILE_VALUE),
        STICKER  (MessageMedia.Type.STICKER_VALUE),
        LOCATION (MessageMedia.Type.LOCATION_VALUE);

        public static final int FILE_VALUE     = 0;
        public static final int STICKER_VALUE  = 1;
        public static final int LOCATION_VALUE = 2;

        private final int value;

        Type(int value) {
            this.value = value;
        }

        /**
         * Maps an int code back to its constant; for example, 2 gives LOCATION. Any code outside 0
         * to 2 yields null rather than an exception. The cases use literals, so they must be kept
         * in step with the FILE_VALUE, STICKER_VALUE and LOCATION_VALUE constants.
         */
        public static Type valueOf(int val) {
            Type ret = null;

            switch(val) {
            case 0:
                ret = Type.FILE;
                break;
            case 1:
                ret = Type.STICKER;
                break;
            case 2:
                ret = Type.LOCATION;
                break;
            default:
                break;
            }

            return ret;
        }

        public final int getValue() {
            return value;
        }
    }

    private Type type;
    private ArrayList<FileContent> fileContents;
    private ArrayList<String> shopContentIds;
    private String url;
    private String latitude;
    private String longitude;

    public MessageMedia(Type type,
            ArrayList<FileContent> fileContents, ArrayList<String> shopContentIds,
            String url, String latitude, String longitude) {
        super();
        this.type = type;
        this.fileContents = fileContents;
        this.shopContentIds = shopContentIds;
        this.url = url;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public Type getType() {
        return type;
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
