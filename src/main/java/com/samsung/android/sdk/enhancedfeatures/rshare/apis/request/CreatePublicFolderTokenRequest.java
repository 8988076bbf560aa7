package com.samsung.android.sdk.enhancedfeatures.rshare.apis.request;

import android.net.Uri;
import android.os.Bundle;

import com.samsung.android.sdk.enhancedfeatures.rshare.internal.util.RLog;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * Request for creating a public folder token. Instances are created through {@code Builder}.
 */
public final class CreatePublicFolderTokenRequest {

    /**
     * Push type enum.
     */
    public enum PushType {

        /**
         * No Push.
         */
        NONE("none"),

        /**
         * Push once.
         */
        ONLYONE("onlyone"),

        /**
         * Push always.
         */
        EVERYTIME("everytime");

        /**
         * String form returned by getName(); the constant ONLYONE gives "onlyone".
         */
        private String name;

        private PushType(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }

        /**
         * Returns the constant itself, so PushType.NONE.getPushType() is PushType.NONE.
         */
        public PushType getPushType() {
            return this;
        }
    }

    /**
     * Upload type: single or multiple items.
     */
    public enum MuploadType {

        /**
         * Upload single item.
         */
        SINGLE("singular"),

        /**
         * Upload multiple items.
         */
        PLURAL("plural");

        /**
         * String form returned by getPriority(). It does not match the constant names: SINGLE
         * gives "singular" and PLURAL gives "plural".
         */
        private String priority;

        private MuploadType(String priority) {
            this.priority = priority;
        }

        public String getPriority() {
            return priority;
        }

        public MuploadType getMuploadType() {
            return this;
        }
    }

    private Bundle mUserData;
    private boolean useTransaction = false;

    /**
     * Check if the transaction is enabled.
     */
    public boolean isUseTransactionEnabled() {
        return useTransaction;
    }

    /**
     * Set the transaction.
     */
    public void setUseTransaction(boolean set) {
        this.useTransaction = set;
    }

    /**
     * Values for updateType on ContentInfo and ContactInfo. ContentInfo.equals picks which field
     * to compare based on these values.
     */
    public final static int REQUEST_TYPE_NEW = 0;
    public final static int REQUEST_TYPE_DELETE = 1;
    public final static int REQUEST_TYPE_UPDATE = 2;

    /**
     * Get content uri & flag for upload
     */
    public List<ContentInfo> getContentsToAdd() {
        // Returns null, not an empty list, when no contents were added. Only REQUEST_TYPE_NEW
        // entries are kept, in their original order. DELETE and UPDATE entries are filtered out.
        List<ContentInfo> newContentList = null;
        if (mContents != null) {
            newContentList = new ArrayList<>();
            for (ContentInfo info : mContents) {
                if (info.updateType == REQUEST_TYPE_NEW) {
                    newContentList.add(info);
                }
            }
        }
        return newContentList;
    }

    /**
     * Getting the name of the upload directory
     *
     * @return the name of dir to be created
     */
    public String getUploadDirectory() {
        return mDirName;
    }

    /**
     * Get the data associated with this request.
     */
    public Bundle getData() {
        return mUserData;
    }

    private boolean notifyRecipients = true;
    private String mShareToken;
    private String mGroupID;
    /**
     * Default used when the builder's app name stays null, because build overwrites it only with a
     * non-null value.
     */
    private String mAppName = "remoteshare";
    private ArrayList<ContentInfo> mContents;
    private PushType mPushType;
    private MuploadType muploadType;
    private GcmType mGcmType;
    private String mDirName;
    private long requestToken;
    private String mLockKey;


    /**
     * Getting the name of the sharing app.
     *
     * @return the name of app which is allowed to access the shared content
     */

    public String getAppName() {
        return mAppName;
    }

    /***
     * Gets the sharing description which was set in the builder.
     *
     * @return the description of the content which is shared in this
     */
    public String getDescription() {
        return description;
    }

    private String description;

    /***
     * Gets the flag which tells if the recipients must be notified
     *
     * @return the notify recipients flag
     */
    public boolean isNotifyRecipientsEnabled() {
        return notifyRecipients;
    }

    /***
     * Gets the share token which was set in the builder.
     *
     * @return the share token which represents this shareable content
     */
    public String getShareToken() {
        return mShareToken;
    }

    /***
     * Gets the group id which is sharing given contents
     *
     * @return the group ID which will share the content
     */
    public String getGroupID() {
        return mGroupID;
    }


    /***
     * Gets the contents which this share will be sharing
     *
     * @return the contents of the shareable items
     */
    public ArrayList<ContentInfo> getContents() {
        return mContents;
    }

    /***
     * Gets the push type which was set in the builder
     * Used to determine whether Push would be sent to recipients
     *
     * @return the push type
     */
    public PushType getPushType() {
        return mPushType;
    }

    /***
     * Gets the priority which was set in the builder
     * In case of upload single item and upload multiple items, accordingly the
     * priority can be set to PLURAL or SINGLE.
     *
     * @return the notification type i.e PLURAL or SINGLE.
     */
    public MuploadType getMuploadType() {
        return muploadType;
    }

    /***
     * Gets the GCM priority which was set in the builder,
     * NORMAL if none was set
     *
     * @return the gcm priority
     */
    public GcmType getGCMType() {
        return mGcmType;
    }

    /**
     * Get the request token
     */
    public long getRequestToken() {
        return requestToken;
    }

    public String getLockKey() {
        return mLockKey;
    }


    /**
     * Equality depends on updateType. NEW and UPDATE compare contentUri, and DELETE compares
     * remoteUri. contentTag is never compared, so the same uri with a different tag counts as a
     * duplicate.
     */
    public static class ContentInfo {
        public int updateType;
        public Uri contentUri;
        public String remoteUri;
        public String contentTag;

        @Override
        public boolean equals(Object o) {
            if (o instanceof ContentInfo) {
                ContentInfo compare = (ContentInfo) o;
                if (this.updateType == compare.updateType) {
                    // An argument whose key field is null never matches. The receiver's key field
                    // is dereferenced directly.
                    if (updateType == REQUEST_TYPE_NEW && compare.contentUri != null) {
                        return this.contentUri.equals(compare.contentUri);
                    } else if (updateType == REQUEST_TYPE_DELETE && compare.remoteUri != null) {
                        return this.remoteUri.equals(compare.remoteUri);
                    } else if (updateType == REQUEST_TYPE_UPDATE && compare.contentUri != null) {
                        return this.contentUri.equals(compare.contentUri);
                    } else {
                        return false;
                    }
                } else {
                    return false;
                }
            } else {
                return false;
            }
        }
    }

    /**
     * Equal when updateType matches and either the contact uri or the phone number matches. Two
     * entries that share only a phone number are therefore duplicates.
     */
    private static class ContactInfo {
        public int updateType;
        public Uri contactUri;
        public String phoneNumber;

        @Override
        public boolean equals(Object o) {
            if (o instanceof ContactInfo) {
                ContactInfo compare = (ContactInfo) o;
                if (this.updateType == compare.updateType) {
                    // equal if either the contact uri or the phone number matches
                    return (compare.contactUri != null && this.contactUri.equals(compare.contactUri))
                            || (compare.phoneNumber != null && this.phoneNumber.equals(compare.phoneNumber));
                } else {
                    return false;
                }
            } else {
                return false;
            }
        }

        public String getPhoneNumber() {
            return phoneNumber;
        }
    }

    /***
     *
     * Builder class for creating a sharing request
     * in order to create new token for the user.
     * The builder helps the client to set various attributes required for creating
     * a sharing request which will be interpreted by our SDK
     * accordingly
     *
     */
    public static class Builder {
        private String TAG = "SharingRequest." + Builder.class.getSimpleName();
        private String mShareToken;
        private ArrayList<ContactInfo> mContacts;
        private boolean isWifOnly = false;
        private String mDirName;
        private boolean wifiDontCare;
        private Bundle mUserData;
        private String mDescription;
        /**
         * Recipients are notified unless basetNotifyRecipients(false) is called. The request's own
         * field also defaults to true.
         */
        private boolean notifyRecipients = true;
        private String mAppName;
        private String mGroupID;
        private ArrayList<ContentInfo> mContents;
        /**
         * Stays -1 when setRequestToken is never called.
         */
        private long requestToken = -1;
        private PushType mPushType;
        private MuploadType muploadType;
        private GcmType mGcmType;
        private String mLockKey;
        private String mContentsTag = null;


        /**
         * Sets the target upload directory
         *
         * @param dirName the name of shared directory
         * @return the builder
         */
        public Builder setUploadDirectory(String dirName) {
            this.mDirName = dirName;
            return this;
        }

        public Builder setContentsTag(String contentsTag) {
            mContentsTag = contentsTag;
            return this;
        }

        /**
         * Set any data which corresponds to this request.
         */
        public Builder setData(Bundle data) {
            this.mUserData = data;
            return this;
        }

        /***
         * Sets the description of the content which is shared in this request
         *
         * @param description the description which is shared by the user
         * @return the builder
         */
        public Builder setDescription(String description) {
            this.mDescription = description;
            return this;
        }

        /***
         * Sets the push type which determines how the push will be push
         * push directory update with/without notifier.
         *
         * @param pushType the push type which will clarify the qty of push needs to send.
         * @return the builder
         */
        public Builder setPushType(PushType pushType) {
            this.mPushType = pushType;
            return this;
        }

        /***
         * Sets the push notification priority which is used for Push delivery
         * In case of high priority it sets HIGH GCM or NORMAL GCM.
         *
         * @param pushType the GCM priority
         * @return the builder
         */
        public Builder setGcmType(GcmType pushType) {
            this.mGcmType = pushType;
            return this;
        }

        /**
         * Sets the push notification type for upload single or
         * upload multiple item. While uploading multiple item pass
         * PLURAL or while uploading single item pass SINGLE.
         *
         * @param multipleupload the upload type
         * @return the builder
         */
        public Builder setMuploadType(MuploadType multipleupload) {
            this.muploadType = multipleupload;
            return this;
        }


        /***
         * Sets the app's name
         *
         * @param appName the sharable contents's application name
         * @return the builder
         */
        public Builder setSharingAppName(String appName) {
            this.mAppName = appName;
            return this;
        }

        /***
         * Sets the share token
         *
         * @param shareToken the sharable contents's identifying token
         * @return the builder
         * @throws IllegalArgumentException the illegal argument exception
         */
        public Builder setShareToken(String shareToken) throws IllegalArgumentException {
            // Rejects null and "" only. A whitespace-only token is accepted.
            if (shareToken == null || shareToken.equals(""))
                throw new IllegalArgumentException("share token invalid");
            else {
                this.mShareToken = shareToken;
            }
            return this;
        }

        /***
         * Sets flag to whether notify the recipients in case of content updates
         *
         * @param notifyRecipients whether the recipients must be notified
         * @return the builder
         */
        public Builder basetNotifyRecipients(boolean notifyRecipients) {
            this.notifyRecipients = notifyRecipients;
            return this;
        }

        /***
         * Will add the specified recipients
         *
         * @param phoneNumbers the phone number of the user which must be added to receive the sharable contents
         * @return the builder.
         */
        public Builder addRecipients(ArrayList<String> phoneNumbers) {
            // A null list is logged and ignored, and the builder is returned unchanged. Null
            // numbers inside the list are skipped.
            if (phoneNumbers == null) {
                RLog.i("phone Numbers are null", TAG);
            } else {
                if (mContacts == null) {
                    mContacts = new ArrayList<>();
                }
                for (String phoneNumber : phoneNumbers) {
                    if (phoneNumber != null) {
                        ContactInfo info = new ContactInfo();
                        info.phoneNumber = phoneNumber;
                        info.updateType = CreatePublicFolderTokenRequest.REQUEST_TYPE_NEW;
                        // contains() relies on ContactInfo.equals, so a number already added as
                        // NEW is skipped. Each check is a linear scan, so adding n numbers costs
                        // about n*n comparisons.
                        if (mContacts.contains(info)) {
                            RLog.i("contact already added to addition", TAG);
                        } else {
                            mContacts.add(info);
                        }
                    }
                }
                RLog.i("added recipients phone number, new size " + mContacts.size(), TAG);
            }
            return this;
        }

        /***
         * Sets the group id which is share our contents
         * This is a required parameter
         *
         * @param groupID the group id which identifies the users to share the contents with
         * @return the builder
         */
        public Builder addGroupId(String groupID) {
            this.mGroupID = groupID;
            return this;
        }

        /**
         * Sets uris for uploading
         *
         * @param uris content uris to upload
         * @return the builder
         */
        public Builder addContents(Uri uris[]) {
            // A null array is logged and ignored. Null elements are skipped, and uris already
            // present as NEW entries are not added twice.
            if (uris == null) {
                RLog.i("supplied uris is null", TAG);
            } else {
                if (mContents == null) {
                    mContents = new ArrayList<>();
                }

                for (Uri uri : uris) {
                    if (uri != null) {
                        // Entries added here get the tag set by setContentsTag, or null if none.
                        ContentInfo info = new ContentInfo();
                        info.contentUri = uri;
                        info.contentTag = mContentsTag;
                        info.updateType = CreatePublicFolderTokenRequest.REQUEST_TYPE_NEW;
                        if (mContents.contains(info)) {
                            RLog.i("content already added", TAG);
                        } else {
                            mContents.add(info);
                        }
                    }
                }
                RLog.i("added contents for upload, new size " + mContents.size(), TAG);
            }
            return this;
        }

        /**
         * Supports only 1 uri addition
         */
        public void addContent(Uri uri) {
            // Delegates with a null tag. Unlike the two-argument form it returns nothing, so it
            // cannot be chained.
            addContent(uri, null);
        }

        public Builder addContent(Uri uri, String tag) {
            if (uri == null) {
                RLog.i("supplied uri is null", TAG);
            } else {
                if (mContents == null) {
                    mContents = new ArrayList<>();
                }
                ContentInfo info = new ContentInfo();
                info.contentUri = uri;
                info.updateType = CreatePublicFolderTokenRequest.REQUEST_TYPE_NEW;
                info.contentTag = tag;
                // Duplicate detection ignores the tag. Re-adding a uri with a new tag keeps the
                // first entry and its tag.
                if (mContents.contains(info)) {
                    RLog.i("content already added", TAG);
                } else {
                    mContents.add(info);
                    RLog.i("added content for upload, new size " + mContents.size(), TAG);
                }
            }
            return this;
        }

        /**
         * Sets the request token
         *
         * @param requestToken the request token
         * @return the builder
         */
        public Builder setRequestToken(long requestToken) {
            this.requestToken = requestToken;
            return this;
        }

        public void setLockKey(String lockKey) {
            this.mLockKey = lockKey;
        }

        /**
         * Build a request given the user parameters set in builder
         */
        public CreatePublicFolderTokenRequest build() throws IllegalArgumentException {
            // The group id is the only mandatory field. Share token, contents, push and upload
            // types may all be null in the built request.
            if (mGroupID == null) {
                RLog.i("mGroupID is null", TAG);
                throw new IllegalArgumentException("cannot build request,mGroupID is null");
            } else {
                CreatePublicFolderTokenRequest request = new CreatePublicFolderTokenRequest();
                // The list is shared by reference. Adding contents through this builder after
                // build() changes the built request too.
                request.mContents = mContents;
                request.notifyRecipients = notifyRecipients;
                request.mShareToken = mShareToken;
                request.mPushType = mPushType;
                request.muploadType = muploadType;
                // GCM type defaults to GcmType.NORMAL when none was set.
                if (mGcmType == null) {
                    request.mGcmType = GcmType.NORMAL;
                } else {
                    request.mGcmType = mGcmType;
                }
                request.mUserData = mUserData;
                request.mGroupID = mGroupID;
                request.requestToken = requestToken;
                request.mLockKey = mLockKey;
                // A null app name leaves the request's default "remoteshare" in place.
                if (mAppName != null) {
                    RLog.i("user has set app value", TAG);
                    request.mAppName = mAppName;
                }
                request.mDirName = mDirName;
                request.description = mDescription;
                RLog.i("request has been built", TAG);
                return request;
            }
        }
    }


}
