/*
 * Empty class with no fields or methods; an instance carries no data beyond its type.
 */
package com.samsung.android.sdk.enhancedfeatures.easysignup.apis.response;

public class EnhancedAccountDeAuthResponse {
}
