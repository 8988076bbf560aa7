package com.samsung.android.sdk.enhancedfeatures.rshare.apis.response;

import android.os.Bundle;

import com.samsung.android.sdk.enhancedfeatures.internal.common.BaseErrorResponse;

import java.util.HashMap;

/**
 * Error response for a file transfer operation between RShare devices.
 */
public class EnhancedShareErrorResponse extends BaseErrorResponse {
    /**
     * Error result for a share operation. errorDetail starts as an empty string, so getErrorDetail
     * gives "" rather than null unless null is set explicitly. Every other object field starts
     * null, and the long fields start at 0.
     */
    private String contentToken;
    private long requestToken;
    private long shareId;
    private String publicToken;
    private String groupId;
    private String directory;
    private String shareCode;
    private String errorDetail = "";
    /**
     * Per-file errors nest as further EnhancedShareErrorResponse objects, and each of them may
     * carry its own errorDetails array.
     */
    private EnhancedShareErrorResponse[] errorDetails;
    private Bundle data;
    /**
     * Maps a file name to its status, as the accessor docs describe. Null until set.
     */
    private HashMap<String, String> downloadedDetails;
    private Bundle userData;

    /**
     * Leaves the error code and message at whatever BaseErrorResponse starts them with.
     */
    public EnhancedShareErrorResponse(){
    }

    /**
     * Sets code, message and detail through the setters. A null errorDetail replaces the
     * empty-string default.
     */
    public EnhancedShareErrorResponse(int errorCode, String errorMessage, String errorDetail){
        setErrorCode(errorCode);
        setErrorMessage(errorMessage);
        setErrorDetail(errorDetail);
    }

    /**
     *Get user data provide by api requester
     */
    public Bundle getUserData() {
        return userData;
    }

    /**
     * Set user data provide by api requester
     *
     */
    public void setUserData(Bundle userData) {
        this.userData = userData;
    }

    /**
     * Get downloaded details of file transferred.
     *
     * @return Name of file with status
     */
    public HashMap<String, String> getDownloadedDetails() {
        return downloadedDetails;
    }

    /**
     * Set downloaded details of file transferred.
     *
     * @param downloadedDetails Name of file with status
     */
    public void setDownloadedDetails(HashMap<String, String> downloadedDetails) {
        this.downloadedDetails = downloadedDetails;
    }

    /***
     * Get details of each file transferred.
     *
     * @return error details type EnhancedShareErrorResponse
     */
    public EnhancedShareErrorResponse[] getErrorDetails() {
        return errorDetails;
    }

    /**
     * Set details of each file transferred to EnhancedShareErrorResponse
     *
     * @param errorDetails which specifies the details of transferred file.
     */
    public void setErrorDetails(EnhancedShareErrorResponse[] errorDetails) {
        this.errorDetails = errorDetails;
    }

    /***
     *  Get Detail description.
     * <br>BUSY will return device busy reason to transfer file.</br>
     *
     * @return error reason is string format.
     */
    public String getErrorDetail() {
        return errorDetail;
    }

    /**
     * Set error description.
     *
     * @param errorDetail Reason to set errorDetail.
     */
    public void setErrorDetail(String errorDetail) {
        this.errorDetail = errorDetail;
    }

    /***
     * Bundle data contains the api result data.
     *
     * @return Contains details of file.
     */
    public Bundle getData() {
        return data;
    }

    /***
     * Bundle data contains the api result data.
     *
     * @param data Contains details of file.
     */
    public void setData(Bundle data) {
        this.data = data;
    }

    /**
     * Get the content token(ST) after file transfer.
     */
    public String getContentToken() {
        return contentToken;
    }

    /**
     * Set the content token(ST) after file transfer.
     */
    public void setContentToken(String contentToken) {
        this.contentToken = contentToken;
    }

    /**
     * Get request token given by the api manager to the apis which request response asynchronously.
     */
    public long getRequestToken() {
        return requestToken;
    }

    /**
     * Set request token to identify api request response received in asynchronous mode.
     */
    public void setRequestToken(Long requestToken) {
        // Takes a boxed Long but stores a primitive long, so passing null throws
        // NullPointerException on unboxing.
        this.requestToken = requestToken;
    }

    /**
     * Get public token if file is sent to myself
     */
    public String getPublicToken() {
        return publicToken;
    }

    /**
     * Set public token if file is sent to myself.
     */
    public void setPublicToken(String publicToken) {
        this.publicToken = publicToken;
    }

    /**
     * Group id meant file share to group of devices
     *
     * @return group id
     */
    public String getGroupId() {
        return groupId;
    }

    /**
     * Set group id to responder so that it can identify to get files related to group
     */
    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    /**
     * Get directory where to save transferred file.
     * @return directory absolute path
     */
    public String getDirectory() {
        return directory;
    }

    /**
     * Set directory where to save files.
     */
    public void setDirectory(String directory) {
        this.directory = directory;
    }

    /**
     * Get share id which used to identify share operation which is difference from request token
     */
    public long getShareId() {
        // Kept apart from requestToken, since the two identify different things. Do not use one in
        // place of the other.
        return shareId;
    }

    /**
     * Set share id which used to identify share operation which is difference from request token
     */
    public void setShareId(long shareId) {
        this.shareId = shareId;
    }

    /**
     * Get share code got from getContentList api which can be used to identify of group share operation
     */
    public String getShareCode() {
        return shareCode;
    }

    /**
     * Set share code got from getContentList api which can be used to identify of group share operation
     */
    public void setShareCode(String shareCode) {
        this.shareCode = shareCode;
    }
}
