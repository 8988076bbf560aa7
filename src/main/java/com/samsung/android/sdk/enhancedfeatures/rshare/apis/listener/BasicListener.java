package com.samsung.android.sdk.enhancedfeatures.rshare.apis.listener;

/**
 *  BasicListener interface that's providing interfaces to build listeners
 */
public interface BasicListener {
}
