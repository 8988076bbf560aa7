/*
 * A pin-code share upload request that adds nothing to BasicUploadRequest; its Builder places a
 * new instance of this class in mRequest before running the parent build.
 */
package com.samsung.android.sdk.enhancedfeatures.rshare.apis.request;

/**
 * @hide <br />
 */
public final class UploadPinCodeShareContentsRequest extends BasicUploadRequest {
    public static class Builder extends BasicUploadRequest.Builder {

        private String TAG = UploadPinCodeShareContentsRequest.class.getSimpleName() + "." + Builder.class.getSimpleName();
        @Override
        public UploadPinCodeShareContentsRequest build() throws IllegalArgumentException {
            mRequest = new UploadPinCodeShareContentsRequest();
            // The cast succeeds only if the parent build returns an instance of this class.
            return (UploadPinCodeShareContentsRequest) super.build();
        }
    }
}
