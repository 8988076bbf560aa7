package com.samsung.android.sdk.enhancedfeatures.rshare.apis.response;

import java.util.ArrayList;

/**
 *
 *Response for SDK share completed api
 *<ul>
 *Creating this type object  is not supported
 *</ul>
 */
public class UploadCompletedResponse {

    /**
     * Groups one UploadContentsResponse per file under the request token of the call that produced
     * them. The list is null until setResponseList is called.
     */
    private long requestToken;
    private ArrayList<UploadContentsResponse> responseList;

    /**
     * Get request token for reference purpose to map callback request send
     */
    public long getRequestToken() {
        return requestToken;
    }

    /**
     * Set request token to identify api request which got asynchronous response.
     */
    public void setRequestToken(long requestToken) {
        this.requestToken = requestToken;
    }

    /**
     * Get list of response from server for each file reference.
     */
    public ArrayList<UploadContentsResponse> getResponseList() {
        return responseList;
    }

    /**
     * Set list of response from server for each file reference.
     */
    public void setResponseList(ArrayList<UploadContentsResponse> responseList) {
        this.responseList = responseList;
    }
}
