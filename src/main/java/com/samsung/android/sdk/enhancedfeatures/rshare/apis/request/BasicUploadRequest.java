/*
 * Represents a share or upload request as two lists of recipient and content entries, plus push,
 * network and metadata settings. Each entry carries an update type: new, delete or update. The
 * nested Builder collects values in its own fields. build() then checks the runtime class of the
 * request object in mRequest, sets a share type and enforces that class's rules, and copies every
 * value onto that object. The getters split the entry lists by update type, so callers read
 * additions, removals and updates separately.
 */
package com.samsung.android.sdk.enhancedfeatures.rshare.apis.request;

import android.net.Uri;
import android.os.Bundle;

import com.samsung.android.sdk.enhancedfeatures.rshare.internal.util.RLog;

import java.util.ArrayList;
import java.util.List;

public class BasicUploadRequest {

    /**
     * ContentInfo declares the same three values, and the getters compare ContentInfo.updateType
     * against these constants, so both sets must stay equal.
     */
    public static final int REQUEST_TYPE_NEW = 0;
    public static final int REQUEST_TYPE_DELETE = 1;
    public static final int REQUEST_TYPE_UPDATE = 2;

    protected boolean isWifOnly = false;
    protected boolean notifyRecipients = true;
    protected boolean wifiDontCare;
    /**
     * Holds recipient entries of every update type mixed together in insertion order; the getters
     * below filter them.
     */
    protected ArrayList<ContactInfo> mContacts;
    /**
     * Holds content entries of every update type mixed together; the same list object the Builder
     * filled is stored here by build().
     */
    protected ArrayList<ContentInfo> mContents;
    protected String mShareToken;
    /**
     * Keeps this default unless the Builder was given a non-null name through setSharingAppName.
     */
    protected String mAppName = "remoteshare";
    protected Bundle mUserData;
    protected String mGroupID;
    protected PushType mPushType;
    protected GcmType mGcmType;
    protected MuploadType muploadType;
    protected long requestToken;
    protected String mLockKey;
    /**
     * Holds the decimal text of the long passed to setDurationTime; for example 3600 becomes
     * "3600".
     */
    protected String mDurationTime;
    protected String mDirName;
    protected String description;
    protected boolean mSilencePush = false;
    
    /**
     * Returns null, not an empty list, when no content was ever added; otherwise a new list of the
     * update-type entries in insertion order, which may be empty.
     */
    public List<ContentInfo> getContentsToUpdate() {
        ArrayList<ContentInfo> result = null;
        if(mContents == null) {
        } else {
            result = new ArrayList<ContentInfo>();
            for(ContentInfo info : mContents) {
                if(info.updateType == BasicUploadRequest.REQUEST_TYPE_UPDATE) {
                    result.add(info);
                }
            }
        }
        
        return result;
    }

    /**
     * Same filtering as getContentsToUpdate but for new entries; for example contents [new A,
     * delete r1, new B] give [A, B].
     */
    public List<ContentInfo> getContentsToAdd() {
        ArrayList<ContentInfo> result = null;
        if(mContents == null) {
        } else {
            result = new ArrayList<ContentInfo>();
            for(ContentInfo info : mContents) {
                if(info.updateType == BasicUploadRequest.REQUEST_TYPE_NEW) {
                    result.add(info);
                }
            }
        }

        return result;
    }

    /**
     * Unlike the other content getters, this returns the remote URI strings of delete entries
     * rather than the entries themselves.
     */
    public List<String> getContentsToRemove() {
        ArrayList<String> result = null;
        if(mContents == null) {
        } else {
            result = new ArrayList<String>();
            for(ContentInfo info : mContents) {
                if(info.updateType == BasicUploadRequest.REQUEST_TYPE_DELETE) {
                    result.add(info.remoteUri);
                }
            }
        }

        return result;
    }

    /**
     * Collects contactUri of each new contact. Entries made by addRecipients carry only a phone
     * number, so each of them contributes a null element here.
     */
    public List<Uri> getRecipientsToAdd() {
        ArrayList<Uri> result = null;
        if(mContacts == null) {
        } else {
            result = new ArrayList<Uri>();
            for(ContactInfo info : mContacts) {
                if(info.updateType == BasicUploadRequest.REQUEST_TYPE_NEW) {
                    result.add(info.contactUri);
                }
            }
        }

        return result;
    }

    /**
     * Returns the phone numbers of new contacts that have one, so URI-only contacts are skipped.
     * The result is null when the contact list was never created.
     */
    public List<String> getRecipientPhoneNumber(){
    	ArrayList<String> phoneNums = null;
    	if (mContacts == null){
    		
    	} else {
    		phoneNums = new ArrayList<String>();
    		for(ContactInfo info: mContacts){
    			if ((info.updateType == BasicUploadRequest.REQUEST_TYPE_NEW ) && (info.getPhoneNumber() != null)){
    				phoneNums.add(info.phoneNumber);
    			}
    		}
    	}
    	return phoneNums;
    }
    
    /**
     * Collects contactUri of delete entries, which come from removeRecipients and removeRecipient.
     */
    public List<Uri> getRecipientToRemove() {
        ArrayList<Uri> result = null;
        if(mContacts == null) {
        } else {
            result = new ArrayList<Uri>();
            for(ContactInfo info : mContacts) {
                if(info.updateType == BasicUploadRequest.REQUEST_TYPE_DELETE) {
                    result.add(info.contactUri);
                }
            }
        }

        return result;
    }

    /**
     * A single recipient entry, identified either by a contact URI or by a phone number, together
     * with its update type.
     */
    private static class ContactInfo {

        public int updateType;
        public Uri contactUri;
      	public String phoneNumber;
      	
      	/**
      	 * Two entries match when their update types are equal and either the other entry's
      	 * non-null URI or its non-null phone number equals this one's. addRecipients relies on
      	 * this through contains() to skip repeats; no hashCode is defined alongside it.
      	 */
      	@Override
        public boolean equals(Object o) {
            boolean isEqual = false;
            if(o instanceof ContactInfo) {
                ContactInfo that = (ContactInfo) o;
                if(this.updateType == that.updateType) {
                    if((that.contactUri != null && this.contactUri.equals(that.contactUri)) || (that.phoneNumber != null && this.phoneNumber.equals(that.phoneNumber))) {
                        isEqual = true;
                    }
                }
            }

            return isEqual;
        }

		public String getPhoneNumber() {
			return phoneNumber;
		}
    }
    
    /**
     * <p>The types of pushes to be used in GCM.</p>
     *
     *
     */
    public enum PushType {
        NONE("none"), 
        ONLYONE("onlyone"),
        EVERYTIME("everytime");

        /**
         * Holds the lowercase text that getName returns, such as "onlyone" for ONLYONE.
         */
        private String name;

        PushType(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
        
        public PushType getPushType() {
        	return this;
        }
    }

    
    public enum MuploadType {
        SINGLE("singular"),
        PLURAL("plural");

        /**
         * Holds the text getPriority returns; SINGLE maps to "singular" and PLURAL to "plural".
         */
        private String priority;

        MuploadType(String priority) {
            this.priority = priority;
        }

        public String getPriority() {
            return priority;
        }
        
        public MuploadType getMuploadType(){
        	return this;
        }
    }
    
    /**
     * The Builder accepts this type only in its deprecated constructor and in setType, and both
     * ignore the value.
     */
    public enum Type {
        CREATE("create"),
        UPDATE("update"),
        FOLDER("folder"),
        UPLOAD("upload");
        
        private String name;

        Type(String name){
            this.name = name;
        }
        
        public String getName(){
            return name;
        }
        
        public Type getType() {
        	return this;
        }
    };
    /**
     * Set only by build(): 0 for private and share-contents requests, 2 for UploadContentsRequest,
     * 3 for the pin-code requests; stays 0 until then.
     */
    private int mShareType;
    
    public int getShareType() {
        return mShareType;
    }
    
        /**
         * Private, but the nested Builder may still call it on mRequest because nested classes can
         * reach the outer class's private members.
         */
        private void setShareType(int sharetype) {
         mShareType = sharetype;
    }
    
    public String getUploadDirectory() {
    	return mDirName;
    }
    
    public Bundle getData() {
        return mUserData;
    }
    
    public String getAppName(){
    	return mAppName;
    }
    
    public String getDescription() {
    	return description;
    }
    
    public boolean isNotifyRecipientsEnabled() {
        return notifyRecipients;
    }

    public String getShareToken() {
        return mShareToken;
    }

    public String getGroupID(){
    	return mGroupID;
    }

    /**
     * Returns the stored list itself, so changes made through it also change what the filtering
     * getters return.
     */
    public ArrayList<ContactInfo> getContacts() {
        return mContacts;
    }

    public ArrayList<ContentInfo> getContents() {
        return mContents;
    }

    public boolean isWifiDontCareEnabled() {
        return wifiDontCare;
    }

    public boolean isWifiOnlyEnabled(){
        return isWifOnly;
    }
    
    public PushType getPushType() {
        return mPushType;
    }
    
    public GcmType getGCMType() {
        return mGcmType;
    }
    
    public MuploadType getMuploadType(){
    	return muploadType;
    }

    public long getRequestToken() {
        return this.requestToken;
    }
    
    public String getLockKey() {
    	return this.mLockKey;
    }
    public String getDurationTime(){
    	return this.mDurationTime;
    }
    /**
     * Whether the push message is sent silently.
     */
    public boolean isSilencePush()
    {
        return mSilencePush;
    }
    
    /**
     * Values stay in the Builder's own fields and reach the request object only when build()
     * succeeds.
     */
    public static class Builder {

    	public Builder() {}

    	@Deprecated
    	public Builder(Type type) {}
    	// for internal use only please ignore
    	protected BasicUploadRequest mRequest = null;

        private ArrayList<ContactInfo> mContacts;
        private ArrayList<ContentInfo> mContents;
        private String mShareToken;
        private PushType mPushType;
        private GcmType mGcmType;
        private MuploadType muploadType;
        private Bundle mUserData;
        private String mGroupID;
        private String mLockKey;
        private String mDurationTime;
        private String   mDirName;
        private String 	 mDescription;

        private boolean wifiDontCare;
        private String TAG = "BasicRequest." + Builder.class.getSimpleName();
        private boolean isWifOnly = false;
        private boolean notifyRecipients = true;
        private String mAppName;
        /**
         * Stays -1 when setRequestToken is never called.
         */
        private long requestToken = -1L;
        private String mContentsTag = null;
        private boolean mSilencePush = false;
        
        public Builder setUploadDirectory (String path) {
        	this.mDirName  = path;
        	return this;
        }
        
        /**
         * Only addContents(Uri[]) applies this tag, and only to entries added after it is set; the
         * addContent overloads take their own tag.
         */
        public Builder setContentsTag(final String category){
        	mContentsTag = category;
        	return this;
        }
        
        public Builder setData(Bundle data){
        	this.mUserData = data;
        	return this;
        }
        
        public Builder setSilencePush(boolean setSilencePush) {
            this.mSilencePush = setSilencePush;
            return this;
        }
        
        public Builder setDescription(String description) {
        	this.mDescription = description;
            return this;
        }
        
        @Deprecated
        public Builder setType(Type type) {
            return this;
        }
        
        public Builder setPushType(PushType type){
            mPushType = type;
            return this;
        }

        public Builder setGcmType(GcmType type) {
            mGcmType = type;
            return this;
        }

        public Builder setMuploadType(MuploadType type) {
            muploadType = type;
            return this;
        }
        /**
         * <p>Client can set own App name for Push Message</p>
         * 
         */
        public Builder setSharingAppName(String name) {
        	mAppName = name;
		    return this;
        }
        
        /**
         * A null or empty token throws before any field changes, so the builder keeps its earlier
         * token.
         */
        public Builder setShareToken(String shareToken) throws IllegalArgumentException {

            if(shareToken == null || shareToken.equals("")) {
                throw new IllegalArgumentException("share token invalid");
            } else {
                mShareToken = shareToken;
            }
            return this;
        }

        public Builder basetNotifyRecipients(boolean provided) {
            this.notifyRecipients = provided;
            return this;
        }

        /**
         * A null list is only logged and null numbers are skipped. A number already present as a
         * new entry is not added again, so ["a", "a", null] adds one entry. An empty list still
         * creates the contact list, which build() then counts as contacts being chosen.
         */
        public Builder addRecipients(final ArrayList<String> receipients) {
            if(receipients == null) {
                RLog.i("phone Numbers are null", TAG);
            } else {
            	if(mContacts == null) {
                    mContacts = new ArrayList<BasicUploadRequest.ContactInfo>();
                }
                
                for(String pn : receipients){
                	if(pn != null){
                		ContactInfo rep = new ContactInfo();
                		rep.phoneNumber = pn;
                		rep.updateType = BasicUploadRequest.REQUEST_TYPE_NEW;
                		if(mContacts.contains(rep)) {
                			RLog.i("contact already added to addition", TAG);
                		} else {
                			mContacts.add(rep);
                		}                		
                	}
                }
                RLog.i("added recipients phone number, new size " + mContacts.size(), TAG);
            }
            
            return this;
        }
        
        /**
         * Replaces any earlier group; the request holds one group ID.
         */
        public Builder addGroupId(final String group) {
        	this.mGroupID = group;
        	return this;
        }

        /**
         * Null URIs are skipped, and unlike addRecipients no duplicate check is made, so the same
         * URI can appear twice as a delete entry.
         */
        public Builder removeRecipients(Uri[] contacts) {
            if(contacts == null) {
                RLog.i("supplied uris are null", TAG);
            } else {
                if(mContacts == null) {
                    mContacts = new ArrayList<BasicUploadRequest.ContactInfo>();
                }

                for(Uri uri : contacts) {
                    if(uri != null) {
                        ContactInfo rep = new ContactInfo();
                        rep.contactUri = uri;
                        rep.updateType = BasicUploadRequest.REQUEST_TYPE_DELETE;
                        mContacts.add(rep);
                    }
                }
                RLog.i("marked contacts for removal, new size " + mContacts.size(), TAG);
            }
            return this;
        }

        /**
         * Unlike removeRecipients, the URI is not checked, so a null contact is stored as a delete
         * entry.
         */
        public Builder removeRecipient(Uri contact) {
            if(mContacts == null) {
                mContacts = new ArrayList<BasicUploadRequest.ContactInfo>();
            }

            ContactInfo rep = new ContactInfo();
            rep.contactUri = contact;
            rep.updateType = BasicUploadRequest.REQUEST_TYPE_DELETE;
            mContacts.add(rep);
            RLog.i("marked contact for removal, new size " + mContacts.size(), TAG);
            return this;
        }

        /**
         * A null array is only logged, and null URIs are skipped. Entries get the tag set by
         * setContentsTag, no file name, and are not checked for duplicates.
         */
        public Builder addContents(Uri[] contents) {
            if(contents == null) {
                RLog.i("supplied uris is null", TAG);
            } else {
                if(mContents == null) {
                    mContents = new ArrayList<ContentInfo>();
                }

                for(Uri uri : contents) {
                    if(uri != null) {
                        ContentInfo content = new ContentInfo();
                        content.contentUri = uri;
                        content.contentTag = mContentsTag;
                        content.updateType = BasicUploadRequest.REQUEST_TYPE_NEW;
                        mContents.add(content);
                    }
                }
                RLog.i("added contents for upload, new size " + mContents.size(), TAG);
            }
            return this;
        }

        /**
         * Adds a new entry with no file name and no tag; the builder's contents tag is not applied
         * here.
         */
        public Builder addContent(Uri content) {
            return addContent(content, null, null);
        }

        /**
         * The second argument is the tag; the file name is left null.
         */
        public Builder addContent(Uri content, String tag) {
            return addContent(content, null, tag);
        }
        
        /**
         * A null URI is only logged. Entries are not checked for duplicates, so adding the same
         * URI twice yields two new entries.
         */
        public Builder addContent(Uri content, String filename, String tag) {
            if(content == null) {
                RLog.i("supplied uri is null", TAG);
            } else {
                if(mContents == null) {
                    mContents = new ArrayList<ContentInfo>();
                }

                ContentInfo cont = new ContentInfo();
                cont.contentUri = content;
                cont.updateType = BasicUploadRequest.REQUEST_TYPE_NEW;
                cont.contentTag = tag;
                cont.fileName = filename;
                mContents.add(cont);
                RLog.i("added content for upload, new size " + mContents.size(), TAG);
            }
            return this;
        }

        /**
         * A null array throws at once. Otherwise each string becomes a delete entry keyed by its
         * remote URI, which getContentsToRemove later returns.
         */
        public Builder removeContents(String[] contents) throws IllegalArgumentException {
            if(contents == null) {
                // cannot accept uri null here
                throw new IllegalArgumentException("remote uris cannot be null");
            } else {
                if(mContents == null) {
                    mContents = new ArrayList<ContentInfo>();
                }

                for(String remoteUri : contents) {
                    if(contents.length == 0) {
                        throw new IllegalArgumentException("one or multiple suppliedremote uris are invalid");
                    } else {
                        ContentInfo content = new ContentInfo();
                        content.remoteUri = remoteUri;
                        content.updateType = BasicUploadRequest.REQUEST_TYPE_DELETE;
                        mContents.add(content);
                    }
                }
                RLog.i("marked contents for removal, new size " + mContents.size(), TAG);
            }
            return this;
        }

        /**
         * Null or empty input throws before the content list is created or changed.
         */
        public Builder removeContent(String remoteUri) throws IllegalArgumentException {
            if(remoteUri == null || remoteUri.equals("")) {
                // cannot accept uri null here
                throw new IllegalArgumentException("remove uri cannot be empty or null");
            } else {
                if(mContents == null) {
                    mContents = new ArrayList<ContentInfo>();
                }

                ContentInfo content = new ContentInfo();
                content.remoteUri = remoteUri;
                content.updateType = BasicUploadRequest.REQUEST_TYPE_DELETE;
                mContents.add(content);
            }
            RLog.i("marked content for removal, new size " + mContents.size(), TAG);
            return this;
        }

        /**
         * Adds an update entry unless one with the same URI is already present, because
         * ContentInfo.equals compares the type and URI. Calling twice with the same URI therefore
         * leaves one entry.
         */
        public Builder addContentForUpdate(Uri contentForUpdate) {
            
            if(mContents == null) {
                mContents = new ArrayList<ContentInfo>();
            }

            ContentInfo content = new ContentInfo();
            content.contentUri = contentForUpdate;
            content.updateType = BasicUploadRequest.REQUEST_TYPE_UPDATE;
            if(mContents.contains(content)) {
                RLog.i("content already added", TAG);
            } else {
                mContents.add(content);
                RLog.i("added content for update, new size " + mContents.size(), TAG);
            }
            
            return this;
        }

        public Builder setRequestToken(long token) {
            this.requestToken = token;
            return this;
        }
        
        public Builder setLockKey(String key) {
        	 mLockKey = key;
             return this;
        }
        
        /**
         * Stores the value as decimal text; pin-code requests fail in build() without it.
         */
        public Builder setDurationTime(long time){
        	this.mDurationTime = Long.toString(time);
        	return this;
        }

        /**
         * Checks run in a fixed order: contents first, then the class-specific rules, then the
         * copy. Share type is set before the class rules throw, so a failed build can still leave
         * it changed on mRequest.
         */
        public BasicUploadRequest build() throws IllegalArgumentException {
            RLog.i("shared id is of type : " + mRequest.toString(), TAG);

            // Delete and update entries count as contents too, so a request that only removes
            // content still passes this check.
            if(mContents == null || mContents.size() == 0) {
                // fail building case
                RLog.i("nothing to share", TAG);
                throw new IllegalArgumentException("cannot build empty contents share request, select some data first to share");
            }
            
            // Branches are tried in this order and the first instanceof match decides the share
            // type and rules; a class that matches none is rejected.
            if (mRequest instanceof UploadContentsPrivateRequest) {
	        	   mRequest.setShareType(0);
	        } else if (mRequest instanceof UploadContentsRequest) {		
	               mRequest.setShareType(2);	            
	               // For this class a group ID is required, and contacts are not checked.
	               if (mGroupID == null) {
	        		    RLog.i("no group to share", TAG);
	        			throw new IllegalArgumentException("cannot build share request for folder sync, select some contact or group to share");
		             }
	         } else if (mRequest instanceof UploadShareContentsRequest) {
	             mRequest.setShareType(0);	 
	             
	             // Exactly one of contacts or group must be set. For example contacts set with a
	             // null group passes, while both set or both null throws.
	             if (mContacts != null &&  mGroupID != null ){
	        		  RLog.i("can be shared at once only with group or contacts", TAG);
	        	      throw new IllegalArgumentException("cannot build share request, select either contact or group to share");
		             }
	             if ((mContacts == null) && (mGroupID == null)){
	                  RLog.i("nobody to share", TAG);
     		          throw new IllegalArgumentException("cannot build share request, select some contact or group to share");
     	         }
	            
	        }  else if ( (mRequest instanceof UploadPinCodeShareContentsRequest)||(mRequest instanceof UploadPinCodeContentsRequest)) {		
	               mRequest.setShareType(3);	
	               // Contacts and group may not both be set, but unlike the share-contents case
	               // neither is required.
	               if (mContacts != null &&  mGroupID != null ){
	        		  RLog.i("can be shared at once only with group or contacts", TAG);
	        	      throw new IllegalArgumentException("cannot build share request, select either contact or group to share");
		             }
	               if (mDurationTime == null) {
		                  RLog.i(" duration time can not be null", TAG);
	     		          throw new IllegalArgumentException("cannot build share request, duration time can not be null");
	     	         }
	               
	         }  else {
	             throw new IllegalArgumentException("request class is invalid");
	         }
            
            // The lists are handed over by reference, so later calls on this Builder also change
            // the lists of the request already built.
            mRequest.mContacts = mContacts;
            mRequest.mContents = mContents;
            mRequest.isWifOnly = isWifOnly;
            mRequest.wifiDontCare = wifiDontCare;
            mRequest.notifyRecipients = notifyRecipients;
            mRequest.mShareToken = mShareToken;
            mRequest.mPushType = mPushType;
            mRequest.muploadType = muploadType;
            // Falls back to NORMAL when no GcmType was given.
            if (mGcmType == null){
            	mRequest.mGcmType = GcmType.NORMAL;
            } else {
            	mRequest.mGcmType = mGcmType;
            }
            mRequest.mUserData = mUserData;
            mRequest.mGroupID = mGroupID;
            mRequest.requestToken = requestToken;
            mRequest.mLockKey = this.mLockKey;
            mRequest.mDurationTime = this.mDurationTime;
            mRequest.mSilencePush = mSilencePush;
            // A null name leaves the request's default app name in place.
            if (mAppName != null) {
            	RLog.i("user has set app value", TAG);
    			mRequest.mAppName = mAppName;
    		}
            mRequest.mDirName = mDirName;
           
            mRequest.description = mDescription; 
            RLog.i("request has been built", TAG);
            return mRequest;
        }
    }
}
