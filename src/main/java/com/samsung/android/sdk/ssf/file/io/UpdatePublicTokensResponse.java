/*
 * Wraps the array of UpdatePublicTokenData entries. The getter and setter hand over the same array
 * reference without copying it.
 */
package com.samsung.android.sdk.ssf.file.io;

public class UpdatePublicTokensResponse {
    private UpdatePublicTokenData[] updated_public_token_list;

    public UpdatePublicTokenData[] getUpdated_public_token_list() {
        return updated_public_token_list;
    }

    public void setUpdated_public_token_list(UpdatePublicTokenData[] _updated_public_token_list) {
        this.updated_public_token_list = _updated_public_token_list;
    }
}
