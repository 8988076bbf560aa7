package com.samsung.android.sdk.enhancedfeatures.contact.apis.response;

import com.samsung.android.sdk.enhancedfeatures.internal.common.BaseResponse;

/**
 * success response of all enhanced profile API's.
 */
public class ProfileBaseResponse extends BaseResponse {

}
