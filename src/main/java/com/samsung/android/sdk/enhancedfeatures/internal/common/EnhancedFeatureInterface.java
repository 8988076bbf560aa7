/*
 * Declares integer keys for the enhanced features and the push source, plus callbacks for
 * registration, deregistration and incoming push intents. The feature keys are not consecutive.
 */
package com.samsung.android.sdk.enhancedfeatures.internal.common;

import android.content.Context;
import android.content.Intent;

public interface EnhancedFeatureInterface {
    // For Enhanced Feature's key.
    int EnhancedProfile_2 = 0;
    int EnhancedShare_2 = 2;
    int EnhancedShop_2 = 3;
    int EnhacedAccount = 4;
    int EnhancedGroup_2 = 7;
    int EnhancedChat = 1;
    int ORS_SERVERID = 10;

    // For GCM Id and Action check
    int SPP_PUSH = 0;
    int GCM_PUSH = 1;

    void onRegister();

    void onDeregister();

    void onPushReceive(Context context, Intent intent, int pushtype);
}
