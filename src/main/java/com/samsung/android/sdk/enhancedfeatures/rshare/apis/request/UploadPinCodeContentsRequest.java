package com.samsung.android.sdk.enhancedfeatures.rshare.apis.request;

/**
 * A pin-code upload request with no fields of its own; its Builder sets mRequest to a new instance
 * before the parent build.
 */
public final class UploadPinCodeContentsRequest extends BasicUploadRequest {

    public static class Builder extends BasicUploadRequest.Builder {

        @Override
        public UploadPinCodeContentsRequest build() throws IllegalArgumentException {
            mRequest = new UploadPinCodeContentsRequest();
            return (UploadPinCodeContentsRequest) super.build();
        }
    }
}
