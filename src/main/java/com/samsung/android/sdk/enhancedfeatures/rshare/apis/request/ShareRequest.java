/*
 * Holds everything needed to start a new share: recipients' numbers, group id, share and content
 * items, upload directory, description, duration, app name, size and count figures, a share id and
 * a request token. The nested Builder collects these values and copies them into a fresh request
 * on build, which also fixes the share type. Most fields are protected, so classes in the same
 * package and subclasses can write them directly as well. A private ContactInfo type compares
 * contact entries by update type plus URI or phone number.
 */
package com.samsung.android.sdk.enhancedfeatures.rshare.apis.request;

import android.net.Uri;

import com.samsung.android.sdk.enhancedfeatures.rshare.apis.response.data.ContentItem;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.response.data.ShareItem;
import com.samsung.android.sdk.enhancedfeatures.rshare.internal.util.RLog;

import java.util.ArrayList;

public class ShareRequest {

    /**
     * build stamps every request with this type, and setShareType is private, so getShareType
     * returns 0 for any request built here.
     */
    public static final int REQUEST_TYPE_NEW = 0;

    protected long mShareId;

    protected int mMediaSize = 0;

    protected int mContentCount = 0;

    protected String mDirName;

    protected String mGroupID;

    protected String mDescription;
    protected String mDurationTime;
    /**
     * Default app name; a built request keeps it whenever the builder's name is null.
     */
    protected String mAppName = "remoteshare";

    private int mShareType;

    protected String[] mNumberArray;
    protected ArrayList<ShareItem> mShareItems;
    protected ArrayList<ContentItem> mContentItems;
    protected boolean mSilencePush = false;

    protected long requestToken;

    public int getShareType() {
        return mShareType;
    }

    private void setShareType(int sharetype) {
        mShareType = sharetype;
    }

    public String getUploadDirectory() {
        return mDirName;
    }

    /**
     * Gets Sharing App Information
     *
     * @return
     */
    public String getAppName() {
        return mAppName;
    }

    /**
     * Gets the SharingGroup
     *
     * @return
     */
    public String getGroupID() {
        return mGroupID;
    }

    /**
     * Gets Phone Number List
     *
     * @return
     */
    public String[] getContacts() {
        return mNumberArray;
    }

    /**
     * ShareId List containing all the contents share details
     *
     * @return
     */
    public ArrayList<ShareItem> getShareItems() {
        return mShareItems;
    }

    public ArrayList<ContentItem> getContentItems() {
        return mContentItems;
    }

    public long getRequestToken() {
        return requestToken;
    }

    public String getDescription() {
        return mDescription;
    }

    public String getDurationTime() {
        return mDurationTime;
    }

    public boolean isSilencePush() {
        return mSilencePush;
    }

    public int getMediaSize() {
        return mMediaSize;
    }

    public int getContentCount() {
        return mContentCount;
    }

    public long getShareId() {
        return mShareId;
    }

    public static class Builder {
        private long mShareId;
        private int mMediaSize;
        private int mContentCount;
        private String mDirName;
        private String mAppName = "remoteshare";
        private String mGroupID;
        private String mDescription;
        /**
         * Stays null until setDurationTime is called; after that the request carries the value as
         * a decimal string.
         */
        private String mDurationTime = null;
        private boolean mSilencePush = false;
        /**
         * The request being built. Every build starts a new instance, so setter calls after a build
         * do not change a request already handed out.
         */
        protected ShareRequest mRequest = new ShareRequest();
        private String[] mNumberArray;
        private ArrayList<ShareItem> mShareItems;
        private ArrayList<ContentItem> mContentItems;
        private long requestToken;
        private String TAG = ShareRequest.class.getSimpleName() + "."
                + Builder.class.getSimpleName();

        public Builder setShareId(long shareId) {
            this.mShareId = shareId;
            return this;
        }

        public Builder setContentCount(int contentCount) {
            this.mContentCount = contentCount;
            return this;
        }

        public Builder setMediaSize(int mediaSize) {
            this.mMediaSize = mediaSize;
            return this;
        }

        public Builder setUploadDirectory(String uploadDirectory) {
            this.mDirName = uploadDirectory;
            return this;
        }

        public Builder setSilencePush(boolean silencePush) {
            this.mSilencePush = silencePush;
            return this;
        }

        public Builder setDescription(String description) {
            this.mDescription = description;
            return this;
        }

        public Builder setSharingAppName(String appName) {
            this.mAppName = appName;
            return this;
        }

        /**
         * Replaces any earlier array instead of appending to it; the same holds for addShareItems
         * and addContentItems.
         */
        public Builder addRecipients(String[] numberArray) {
            this.mNumberArray = numberArray;
            return this;
        }

        public Builder addGroupId(String groupID) {
            this.mGroupID = groupID;
            return this;
        }

        public Builder addShareItems(ArrayList<ShareItem> shareItems) {
            this.mShareItems = shareItems;
            return this;
        }

        public Builder addContentItems(ArrayList<ContentItem> contentItems) {
            this.mContentItems = contentItems;
            return this;
        }

        public Builder setRequestToken(long requestToken) {
            this.requestToken = requestToken;
            return this;
        }

        /**
         * Example: 3600 becomes "3600", and a negative value keeps its minus sign.
         */
        public Builder setDurationTime(long durationTime) {
            this.mDurationTime = Long.toString(durationTime);
            return this;
        }

        public ShareRequest build() throws IllegalArgumentException {

            mRequest = new ShareRequest();
            RLog.i("shared id is of type : " + mRequest.toString(), TAG);
            mRequest.setShareType(ShareRequest.REQUEST_TYPE_NEW);
            // Arrays and lists are assigned, not copied, so the request shares them with the
            // builder and the caller; changing their contents after build changes what the getters
            // return.
            mRequest.mNumberArray = mNumberArray;
            mRequest.mShareItems = mShareItems;
            mRequest.mContentItems = mContentItems;
            mRequest.mGroupID = mGroupID;
            mRequest.requestToken = requestToken;
            mRequest.mDurationTime = mDurationTime;
            mRequest.mSilencePush = mSilencePush;
            // Example: setSharingAppName(null) leaves the request with "remoteshare", while any
            // non-null name replaces it.
            if (null != mAppName) {
                RLog.i("user has set app value", TAG);
                mRequest.mAppName = mAppName;
            }

            mRequest.mDirName = mDirName;
            mRequest.mDescription = mDescription;
            mRequest.mMediaSize = mMediaSize;
            mRequest.mContentCount = mContentCount;
            mRequest.mShareId = mShareId;

            RLog.i("request has been built", TAG);
            return mRequest;
        }
    }

    /**
     * Entries are equal when their update types match and either the other entry's URI is non-null
     * and equal to this one's, or its phone number is non-null and equal; for example, the same
     * type with different URIs but the same number counts as equal.
     */
    private static class ContactInfo {
        public int updateType;
        public String phoneNumber;
        public Uri contactUri;

        @Override
        public boolean equals(Object obj) {
            if (obj instanceof ContactInfo) {
                ContactInfo query = (ContactInfo) obj;
                return this.updateType == query.updateType
                        && (query.contactUri != null && this.contactUri.equals(query.contactUri) || query.phoneNumber != null
                                && this.phoneNumber.equals(query.phoneNumber));
            }
            return false;
        }

        public String getPhoneNumber() {
            return phoneNumber;
        }
    }

}
