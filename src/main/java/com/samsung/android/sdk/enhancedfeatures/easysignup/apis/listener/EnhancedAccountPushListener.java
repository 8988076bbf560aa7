/*
 * Callback set with five entry points: one takes an EnhancedAccountNewMessage and four take
 * request-package info objects. onAuthConfirm takes the request-package
 * EnhancedAccount2FAConfirmInfo. onAuthRequest, onCancelAuthRequest and onDeleteAuth all take the
 * same EnhancedAccount2FARequestInfo type, so an implementer can tell those three events apart
 * only by which method was called.
 */
package com.samsung.android.sdk.enhancedfeatures.easysignup.apis.listener;

import com.samsung.android.sdk.enhancedfeatures.easysignup.apis.request.EnhancedAccount2FAConfirmInfo;
import com.samsung.android.sdk.enhancedfeatures.easysignup.apis.request.EnhancedAccount2FARequestInfo;
import com.samsung.android.sdk.enhancedfeatures.easysignup.apis.response.EnhancedAccountNewMessage;

public interface EnhancedAccountPushListener {

    public void onMessageReceived(EnhancedAccountNewMessage msg);

    public void onAuthRequest(EnhancedAccount2FARequestInfo info);

    public void onAuthConfirm(EnhancedAccount2FAConfirmInfo info);

    public void onCancelAuthRequest(EnhancedAccount2FARequestInfo info);

    public void onDeleteAuth(EnhancedAccount2FARequestInfo info);
}
