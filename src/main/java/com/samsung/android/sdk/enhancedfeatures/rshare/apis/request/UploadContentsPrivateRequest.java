/*
 * A private-upload request that adds nothing to BasicUploadRequest; its Builder places a new
 * instance of this class in mRequest before running the parent build.
 */
package com.samsung.android.sdk.enhancedfeatures.rshare.apis.request;

public final class UploadContentsPrivateRequest extends BasicUploadRequest {

    public static class Builder extends BasicUploadRequest.Builder {

        private String TAG = UploadContentsPrivateRequest.class.getSimpleName() + "."
                + Builder.class.getSimpleName();

        @Override
        public UploadContentsPrivateRequest build() throws IllegalArgumentException {
            mRequest = new UploadContentsPrivateRequest();
            // The cast succeeds only if the parent build returns an instance of this class.
            return (UploadContentsPrivateRequest) super.build();
        }

    }

}
