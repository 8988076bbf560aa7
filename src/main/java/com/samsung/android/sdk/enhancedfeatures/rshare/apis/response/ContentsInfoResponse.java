package com.samsung.android.sdk.enhancedfeatures.rshare.apis.response;

import com.samsung.android.sdk.enhancedfeatures.rshare.apis.response.data.ContentItem;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.response.data.ReceivedContentTokenMeta;
import com.samsung.android.sdk.ssf.share.io.ContentsTokenDetail;

import java.util.ArrayList;
import java.util.List;

/**
 *Response for SDK Get contents Info api
 *<ul>
 * <li>Creating this type object  is not supported</li>
 * </ul>
 */
public class ContentsInfoResponse {

    /**
     * Plain holder for the get-contents-info result. contents, toList and contentItems start as
     * empty lists, contentTokenMetaList and updatedToList start null, and the numeric fields
     * default to 0.
     */
    private int contentsTotal;
    private long modifiedAfter;
    private String contentRange;
    private String toMulti;
    private String fromMsisdn;
    private String type;
    /**
     * The getters return these lists themselves, not copies, so a caller that adds to a returned
     * list changes this object.
     */
    private ArrayList<ContentsTokenDetail> contents = new ArrayList<ContentsTokenDetail>();
    private String description;
    private ArrayList<String> toList = new ArrayList<String>();
    private String contentsToken;
    private String folderToken;
    private String url;
    /**
     * Boxed, so null means no last time stamp was set, unlike the primitive time fields, which
     * read 0.
     */
    private Long lastTimeStamp;
    private ArrayList<ReceivedContentTokenMeta> contentTokenMetaList;
    private long expiredTime;
    private long updatedTime;
    private List<UpdateList> updatedToList;
    /**
     * The accessor docs give 1 as none, 2 as link and 3 as M2M. No check is made, so any int is
     * kept as given.
     */
    private int shareType;
    private String shareCode;
    private ArrayList<ContentItem> contentItems = new ArrayList<ContentItem>();
    /**
     * Returns last index of contents
     *
     */
    public Long getLastTimeStamp() {
        return lastTimeStamp;
    }

    /**
    * Sets last index of contents
     */
    public void setLastTimeStamp(Long lastTimeStamp) {
        this.lastTimeStamp = lastTimeStamp;
    }

    /**
     * Returns receivedContents Lists
     *
     */
    public ArrayList<ReceivedContentTokenMeta> getReceivedContents() {
        // Returns null until setReceivedContents has been called.
        return contentTokenMetaList;
    }

    /**
     * Sets receivedContents Lists
     */
    public void setReceivedContents(ArrayList<ReceivedContentTokenMeta> contentTokenMetaList) {
        this.contentTokenMetaList = contentTokenMetaList;
    }

    /**
     *Returns List of to Users Updated in this Folder
     */
    public List<UpdateList> getUpdatedToList() {
        // Returns null until setUpdatedToList has been called.
        return updatedToList;
    }

    /**
     *Sets List of to Users Updated in this Folder
     */
    public void setUpdatedToList(List<UpdateList> updatedToList) {
        this.updatedToList = updatedToList;
    }

    /**
     *Returns Last modified time of this Folder
     */
    public long getModifiedAfter() {
        return modifiedAfter;
    }

    /**
     * Sets Last modified time of this Folder
     */
    public void setModifiedAfter(long modifiedAfter) {
        this.modifiedAfter = modifiedAfter;
    }

    /**
     * Returns Folder creation type
     *
     */
    public String getType() {
        return type;
    }

    /**
     * Sets Folder creation type
     */
    public void setType(String type) {
        this.type = type;
    }

    /**
     * Returns Folder creation device
     *
     */
    public String getFromMsisdn() {
        return fromMsisdn;
    }

    /**
     *Sets Folder creation device
     */
    public void setFromMsisdn(String fromMsisdn) {
        this.fromMsisdn = fromMsisdn;
    }

    /**
     *Gets Contents Expired time
     */
    public long getExpiredTime() {
        return expiredTime;
    }

    /**
     * sets the contents Expiry Time
     */
    public void setExpiredTime(long expiredTime) {
        this.expiredTime = expiredTime;
    }

    /**
     * Returns Contents Link Token
     */
    public String getContentsToken() {
        return contentsToken;
    }

    /**
     * sets the to contents Link Token
     */
    public void setContentsToken(String contentsToken) {
        this.contentsToken = contentsToken;
    }

    /**
     *Returns Folder URL token
    */
    public String getFolderToken() {
        return folderToken;
    }

    /**
     * sets the Folder URL token
     */
    public void setFolderToken(String folderToken) {
        this.folderToken = folderToken;
    }
    /**
     * Gets Contents URL
     */
    public String getUrl() {
        return url;
    }

    /**
     * Sets the URL of the Contents
     */
    public void setUrl(String url) {
        this.url = url;
    }
    /**
     * Gets The Contents Details
     */
    public ArrayList<ContentsTokenDetail> getContents() {
        return contents;
    }

    /**
     * Sets The Contents Details
     */
    public void setContents(ArrayList<ContentsTokenDetail> contents) {
        // Any list, including null, replaces the default empty list, and getContents then returns
        // exactly what was passed.
        this.contents = contents;
    }

    /**
     * Gets The Description of the Contents
     */
    public String getDescription() {
        return description;
    }
    /**
     * Sets The Description of the Contents
     */
    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Gets The Receivers MSISDN of the Contents
     */
    public ArrayList<String> getToList() {
        return toList;
    }

    /**Sets The Receivers MSISDN of the Contents
     */
    public void setToList(ArrayList<String> toList) {
        this.toList = toList;
    }
     /**
     * Gets The number of contents available in Folder
      * */
    public int getContentsTotal() {
        return contentsTotal;
    }
    /**
     * Sets The number of contents available in Folder
     * */
    public void setContentsTotal(int contentsTotal) {
        this.contentsTotal = contentsTotal;
    }

     /**
      * Gets The revisions for this content
     */
    public String getContentRange() {
        return contentRange;
    }

    /**
     * Sets The revisions for this content
     */
    public void setContentRange(String contentRange) {
        this.contentRange = contentRange;
    }

    /**
     *Returns Folder sharing Type 1:1 or 1:M
     */
    public String getToMulti() {
        return toMulti;
    }

     /**
     *sets Folder sharing Type 1:1 or 1:M
     */
    public void setToMulti(String toMulti) {
        this.toMulti = toMulti;
    }

    /**
     *Returns The time this folder was updated
     */
    public long getUpdatedTime() {
        return updatedTime;
    }

    /**
     *Sets The time this folder was updated
     */
    public void setUpdatedTime(long updatedTime) {
        this.updatedTime = updatedTime;
    }
    /**
     * Returns ShareType of folder 1:None 2:Link 3:M2M
     */
    public int getShareType() {
        return shareType;
    }
    /**
     * sets ShareType of folder 1:None 2:Link 3:M2M
     */
    public void setShareType(int shareType) {
        this.shareType = shareType;
    }

    /**
     * Returns  Share Code to invite M2M Contacts
     *
     */
    public String getShareCode() {
        return shareCode;
    }

    /**
     * sets Share Code to invite M2M Contacts
     */
    public void setShareCode(String shareCode) {
        this.shareCode = shareCode;
    }

    /**
     * Returns Content Details
     */
    public ArrayList<ContentItem> getContentItems() {
        return contentItems;
    }

    /**
     *Sets Content Details
     */
    public void setContentItems(ArrayList<ContentItem> contentItems) {
        this.contentItems = contentItems;
    }
    /**
     * UpdateList contains details about the updated list
     */
    public static class UpdateList {
        /**
         * Device Msisdn
         */
        private String msisdn;
        /**
         * Update Type 0:Add and 1:Delete
         */
        private Long update_type;
        /**
         *Updater Device Msisdn
         */
        private String updateer_msisdn;


        /**
         *Constructor
         *
         *@param msisdn Device msisdn
         *@param update_type 0:Add and 1:Delete
         *@param updateer_msisdn Updater Device Msisdn
         */
        public UpdateList(String msisdn, Long update_type, String updateer_msisdn) {
            // All three values are stored as given. update_type is a boxed Long, so it can be
            // null, and getUpdateType then returns null rather than 0 or 1.
            this.msisdn = msisdn;
            this.update_type = update_type;
            this.updateer_msisdn = updateer_msisdn;
        }
        /**
         * Returns device Msisdn
         */
        public String getMsisdn() {
            return msisdn;
        }

        /**
         * Returns Update type  0:Add and 1:Delete
         */
        public Long getUpdateType() {
            return update_type;
        }

        /**
         *Returns Updater device Msisdn
         */
        public String getUpdateerMsisdn() {
            return updateer_msisdn;
        }
    }
}
