/*
 * Listens for the system locale-change broadcast and sends the device's current default locale to
 * the profile service as a single presence entry with id "lang". The shared listener only logs the
 * outcome. Broadcasts with no intent, or with any other action, are ignored.
 */
package com.samsung.android.sdk.enhancedfeatures.contact.internal.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.samsung.android.sdk.enhancedfeatures.EnhancedFeatures;
import com.samsung.android.sdk.enhancedfeatures.contact.apis.EnhancedProfile;
import com.samsung.android.sdk.enhancedfeatures.contact.apis.listener.SetPresenceListener;
import com.samsung.android.sdk.enhancedfeatures.contact.apis.response.Presence;
import com.samsung.android.sdk.enhancedfeatures.contact.apis.response.ProfileBaseResponse;
import com.samsung.android.sdk.enhancedfeatures.contact.apis.response.ProfileErrorResponse;
import com.samsung.android.sdk.enhancedfeatures.contact.internal.util.CLog;

import java.util.ArrayList;
import java.util.Locale;

public class LocaleChangeReceiver extends BroadcastReceiver {

    private static final String TAG = "LocaleChangeReceiver";
    private static String ACTION_LOCALE_CHANGE = "android.intent.action.LOCALE_CHANGED";

    /**
     * Shared callback for every setPresence call made by onReceive; neither branch retries, so a
     * failed update is only logged.
     */
    SetPresenceListener presenceListener = new SetPresenceListener() {
        @Override
        public void onSuccess(ProfileBaseResponse profilebaseResponse) {
            CLog.i("Set Locale change Success", "LocaleChangeReceiver");
        }

        @Override
        public void onError(ProfileErrorResponse profileErrorResponse) {
            CLog.e("Error Code = " + profileErrorResponse.getErrorCode()
                    + "Error Message = " + profileErrorResponse.getErrorMessage(), "LocaleChangeReceiver");
        }
    };

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }
        String action_intent = intent.getAction();

        // A null action and any action other than the locale change end here, before any SDK
        // object is looked up.
        if (action_intent == null || !action_intent.equals(ACTION_LOCALE_CHANGE)) {
            return;
        }

        EnhancedFeatures enhancedFeatures = EnhancedFeatures.getInstance(context.getApplicationContext());

        ArrayList<Presence> presenceList = new ArrayList<>();

        Presence locale = new Presence();
        locale.id = "lang";
        // Locale.toString joins language and region with an underscore, for example en_US for
        // English in the United States.
        locale.val = Locale.getDefault().toString();
        presenceList.add(locale);

        // When no EnhancedFeatures instance is returned, the presence update is skipped with no
        // log or callback.
        if(enhancedFeatures!=null)
        EnhancedProfile.getInstance(enhancedFeatures).setPresence(presenceList, presenceListener);
    }

}
