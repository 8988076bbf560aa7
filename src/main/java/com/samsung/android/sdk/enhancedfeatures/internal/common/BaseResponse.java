/*
 * Declares an empty public class with no fields or methods.
 */
package com.samsung.android.sdk.enhancedfeatures.internal.common;

public class BaseResponse {
}
