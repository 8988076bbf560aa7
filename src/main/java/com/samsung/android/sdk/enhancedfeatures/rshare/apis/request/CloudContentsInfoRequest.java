/*
 * Builds a lookup request made of a group ID and a list of paths. build() rejects a missing or
 * empty group ID and a null or empty path list, and the path list is stored by reference rather
 * than copied.
 */
package com.samsung.android.sdk.enhancedfeatures.rshare.apis.request;

import android.text.TextUtils;

import com.samsung.android.sdk.enhancedfeatures.rshare.internal.util.RLog;

import java.util.ArrayList;

public final class CloudContentsInfoRequest {
    private String mGroupId = null;
    private ArrayList<String> mPathList = null;
    
    public String getGroupId() {
    	return mGroupId;
    }
    
    public ArrayList<String> getPathList() {
        return mPathList;
    }
	
	public static class Builder {
        private String TAG = CloudContentsInfoRequest.class.getSimpleName() + "." + Builder.class.getSimpleName();
        
        private String mGroupId = null;
        private ArrayList<String> mPathList = null;

        public Builder() {
        		
        }

        public Builder setGroupId(String groupId) {
        	this.mGroupId = groupId;	
        	return this;
        }
        public Builder setPathList(ArrayList<String> pathList) {
        	this.mPathList = pathList;
        	return this;
        }
        public CloudContentsInfoRequest build() throws IllegalArgumentException {
        	CloudContentsInfoRequest request = new CloudContentsInfoRequest();

            // TextUtils.isEmpty treats null and "" alike, so either one throws here, before the
            // path list is examined.
            if(TextUtils.isEmpty(this.mGroupId)) {
                throw new IllegalArgumentException("cannot build request, one of mGroupId does not null or empty");
            } else {
            	request.mGroupId = this.mGroupId;
                RLog.i("groupId is " + this.mGroupId, TAG);
            }
            
            // The path list is stored only when it has at least one element; the same list object
            // is kept, so changes made to it later show in the request.
            if(null != this.mPathList && mPathList.size() > 0) {
            	request.mPathList = this.mPathList;
                RLog.i("contentsList size is " + this.mPathList.size(), TAG);
            } else {
                throw new IllegalArgumentException("cannot build request, contentsList at least one more or not null.");
            }            
             
            return request;
        }

	}

}
