/*
 * Parcelable record for one shared file, holding its path, type, size, status text and code,
 * numeric id, content URI and name. Equality depends on contentId alone. The parcel carries path,
 * type, size, status and contentUri, and they are read back in the order they were written.
 */
package com.samsung.android.coreapps.rshare.util;

import android.os.Parcel;
import android.os.Parcelable;

public class ContentData implements Parcelable {

    private String path;

    private String type;

    private long size;

    private String status;

    private int statusCode;

    private int contentId;

    private String contentUri;

    private String name;

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();

        sb.append(" [path=").append(path).append("\\ntype=").append(type).append("\\nsize=").append(size)
                .append("\\nstatus=").append(status).append("\\nstatusCode=").append(statusCode).append("\\ncontentId=")
                .append(contentId).append("\\ncontentUri=").append(contentUri).append("\\nname=").append(name)
                .append("]");
        return sb.toString();
    }

    /**
     * Sets only contentId, which is the only field equals compares.
     */
    public ContentData(int id) {
        setContentID(id);
    }

    public ContentData() {
    }

    @Override
    public boolean equals(Object o) {
        // Two objects with contentId 3 are equal whatever their paths. Null or a non-ContentData
        // argument gives false.
        if (o != null && o instanceof ContentData) {
            return this.contentId == ((ContentData) o).contentId;
        } else {
            return false;
        }
    }

    /** Reconstruct the object from a parcel. */
    public static final Creator<ContentData> CREATOR =
            new Creator<ContentData>() {
                public ContentData createFromParcel(Parcel source) {
                    return new ContentData(source);
                }

                public ContentData[] newArray(int size) {
                    return new ContentData[size];
                }
            };

    public ContentData(Parcel src) {
        readFromParcel(src);
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. Fields that are not in the
     * parcel keep their defaults, null or 0.
     */
    private void readFromParcel(Parcel in) {
        path = in.readString();
        type = in.readString();
        size = in.readLong();
        status = in.readString();
        contentUri = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Adding or reordering a field here requires the same change in readFromParcel.
        dest.writeString(path);
        dest.writeString(type);
        dest.writeLong(size);
        dest.writeString(status);
        dest.writeString(contentUri);
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(int status) {
        statusCode = status;
    }

    public int getContentID() {
        return contentId;
    }

    public void setContentID(int id) {
        contentId = id;
    }

    public String getFileContentUri() {
        return contentUri;
    }

    public void setFileContentUri(String contentUri) {
        this.contentUri = contentUri;
    }

    /**
     * The status starts as "Waiting". When path is null, the content URI is used as the path.
     */
    public ContentData(String path, String name, String type, long size, String contentUri) {
        this.path = path;
        this.type = type;
        this.size = size;
        setName(name);
        this.contentUri = contentUri;
        status = "Waiting";
        if (path == null) {
            this.path = contentUri;
        }
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
