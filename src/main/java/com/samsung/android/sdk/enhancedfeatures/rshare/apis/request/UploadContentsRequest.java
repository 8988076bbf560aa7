/*
 * An upload request that adds nothing to BasicUploadRequest; its Builder places a new instance of
 * this class in mRequest before running the parent build.
 */
package com.samsung.android.sdk.enhancedfeatures.rshare.apis.request;

public final class UploadContentsRequest extends BasicUploadRequest {

    public static class Builder extends BasicUploadRequest.Builder {

        private String TAG = UploadContentsRequest.class.getSimpleName() + "."
                + Builder.class.getSimpleName();

        @Override
        public UploadContentsRequest build() throws IllegalArgumentException {
            mRequest = new UploadContentsRequest();
            // The cast succeeds only if the parent build returns an instance of this class.
            return (UploadContentsRequest) super.build();
        }

    }

}
