/*
 * Describes a single content entry: its update type, local URI, tag, file name and remote URI.
 * Which fields are filled depends on the update type. Equality and hashing use only the type and
 * the key field for that type, so list lookups treat two entries as one only when both match.
 */
package com.samsung.android.sdk.enhancedfeatures.rshare.apis.request;

import android.net.Uri;

public class ContentInfo {
    public static final int REQUEST_TYPE_NEW = 0;
    public static final int REQUEST_TYPE_DELETE = 1;
    public static final int REQUEST_TYPE_UPDATE = 2;
    
    public int updateType;
    public Uri contentUri;
    public String contentTag;
    public String fileName;
    public String remoteUri;
    
    @Override
    public boolean equals(Object o) {
        boolean isEqual = false;
        if(o instanceof ContentInfo) {
            ContentInfo that = (ContentInfo) o;
            // Entries of different types never match. For new and update entries the local URIs
            // are compared, and for delete entries the remote URIs; for example two delete entries
            // with the same remoteUri but different tags are equal.
            if(this.updateType == that.updateType) {
                switch (that.updateType) {
                    case REQUEST_TYPE_NEW :
                        isEqual = this.contentUri.equals(that.contentUri);
                        break;
                    case REQUEST_TYPE_UPDATE :
                        isEqual = this.contentUri.equals(that.contentUri);
                        break;
                    case REQUEST_TYPE_DELETE :
                        isEqual = this.remoteUri.equals(that.remoteUri);
                        break;
                    default:
                        break;
                }
            }
        }
        
        return isEqual;
    }

    @Override
    public int hashCode() {
        // Hashes the same key fields that equals compares, with a null field counting as 0. For
        // example a delete entry gives 31 * 1 + remoteUri.hashCode().
        switch (updateType) {
            case REQUEST_TYPE_NEW :
            case REQUEST_TYPE_UPDATE :
                return 31 * updateType + (contentUri != null ? contentUri.hashCode() : 0);
            case REQUEST_TYPE_DELETE :
                return 31 * updateType + (remoteUri != null ? remoteUri.hashCode() : 0);
            default:
                return super.hashCode();
        }
    }
}
