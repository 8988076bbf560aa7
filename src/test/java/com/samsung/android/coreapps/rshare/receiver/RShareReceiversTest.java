/*
 * Sends system and sign-up broadcasts into the app and checks what its receivers do. They may
 * start share-service requests, start the SimpleSharing trigger service with a trigger code,
 * schedule alarms or change the quota. Started intents are collected in mStarted by the base
 * class. The trigger helpers take out only the trigger service's starts, so each later wait sees
 * only newer ones.
 */
package com.samsung.android.coreapps.rshare.receiver;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;

import com.samsung.android.coreapps.rshare.RShare;
import com.samsung.android.coreapps.rshare.RShareTestBase;
import com.samsung.android.coreapps.rshare.message.MessageShare;
import com.samsung.android.coreapps.rshare.transaction.RShareService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The system and sign-up broadcasts that the share receivers act on. */
@RunWith(RobolectricTestRunner.class)
public class RShareReceiversTest extends RShareTestBase {

    /** The collected start of the SimpleSharing trigger service, taken out of the list, or null. */
    private Intent takeTrigger() {
        // The method returns right after remove, so the list is never iterated again once it has
        // been changed.
        for (Intent i : mStarted) {
            if (RShare.INTENT_ACTION_TRIGGER_SERVICE.equals(i.getAction())) {
                mStarted.remove(i);
                return i;
            }
        }
        // A null makes waitForTrigger poll again.
        return null;
    }

    private Intent waitForTrigger() {
        // A one-element array lets the lambda hand back the intent it found, since a lambda may
        // only read effectively final locals.
        Intent[] found = new Intent[1];
        waitFor(() -> (found[0] = takeTrigger()) != null);
        return found[0];
    }

    /**
     * Login, deauth and service-on results from the sign-up app must each turn into the matching
     * share request, trigger or broadcast.
     */
    @Test
    public void signUpResultsReachTheShareService() {
        signUp();
        Intent login = new Intent("com.samsung.android.coreapps.easysignup.ACTION_LOGIN_RESULT");
        login.putExtra("extra_login_result", 0);
        mApp.sendBroadcast(login);
        Intent loggedIn = waitForStarted(RShareService.class);
        // A login result becomes request 1006, carrying the login result as its error code.
        assertEquals(1006, loggedIn.getIntExtra("extra_req", -1));
        assertEquals(0, loggedIn.getIntExtra("extra_error_code", -1));

        mApp.sendBroadcast(new Intent("com.samsung.android.coreapps.easysignup.ACTION_DEAUTH_RESULT"));
        // A deauth result becomes request 1009 and also starts the trigger service with trigger
        // 20.
        assertEquals(1009, waitForStarted(RShareService.class).getIntExtra("extra_req", -1));
        assertEquals(20, waitForTrigger().getIntExtra("extra_trigger", -1));

        // Another service's result is not for the share service.
        Intent otherOn = new Intent("com.samsung.android.coreapps.easysignup.ACTION_SERVICE_ON_RESULT");
        otherOn.putExtra("service_id", 1);
        otherOn.putExtra("extra_service_on_result", 0);
        mApp.sendBroadcast(otherOn);
        // The copy keeps the action and result extras and changes only service_id, to 2.
        Intent on = new Intent(otherOn).putExtra("service_id", 2);
        mApp.sendBroadcast(on);
        // Both broadcasts were sent, yet exactly one ACTION_INCOMING_NEW_MEDIA may appear: the one
        // for service_id 2.
        waitFor(() -> broadcast(RShare.ACTION_INCOMING_NEW_MEDIA) != null);
        int count = 0;
        for (Intent i : shadowOf(mApp).getBroadcastIntents()) {
            if (RShare.ACTION_INCOMING_NEW_MEDIA.equals(i.getAction())) count++;
        }
        assertEquals(1, count);
    }

    @Test
    public void networkChangesResumeOrStopTransfers() {
        signUp();
        // A pending app_message outbox row at status 100 gives the network change something to
        // resume.
        ContentValues pending = new ContentValues();
        pending.put("app", "app_message");
        pending.put("status", 100);
        mResolver.insert(RShare.Media.Outbox.CONTENT_URI, pending);

        // A new network: the messaging app is told that its sends can resume.
        mApp.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // The resume notice comes as an alarm for IND_READY_TO_RESUME, not as a direct broadcast.
        waitFor(() -> alarm(MessageShare.Action.IND_READY_TO_RESUME, 0) != null);

        // No network: the sharing app is told to stop.
        Intent lost = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
        lost.putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, true);
        mApp.sendBroadcast(lost);
        // EXTRA_NO_CONNECTIVITY set to true must lead to trigger 16.
        assertEquals(16, waitForTrigger().getIntExtra("extra_trigger", -1));
    }

    @Test
    public void emergencyModeStopsSharing() {
        signUp();
        Intent emergency = new Intent("com.samsung.intent.action.EMERGENCY_STATE_CHANGED");
        emergency.putExtra("reason", 2);
        mApp.sendBroadcast(emergency);
        // An emergency change with reason 2 must start the trigger service with trigger 19.
        assertEquals(19, waitForTrigger().getIntExtra("extra_trigger", -1));
    }

    @Test
    public void dateChangeResetsTheQuotaAndSchedulesAPoll() {
        signUp();
        // A usage of 5000 out of 10000 is set first, so the reset to 0 can be seen.
        com.samsung.android.sdk.enhancedfeatures.rshare.internal.RQuota.putQuota(5000L, 10000L);
        Uri quotaUri = Uri.parse("content://com.samsung.android.coreapps.rshare.quota");
        assertEquals(5000L, mResolver.call(quotaUri, "GET_quota", null, null).getLong("byte_usage"));

        mApp.sendBroadcast(new Intent(Intent.ACTION_DATE_CHANGED));
        // A date change must schedule the alarm with code 1004 before the quota is checked.
        waitFor(() -> alarm(null, 1004) != null);

        Bundle quota = mResolver.call(quotaUri, "GET_quota", null, null);
        assertEquals(0L, quota.getLong("byte_usage"));
        // After the reset the quota is 2147483648 bytes (2^31), not the 10000 set above.
        assertEquals(2147483648L, quota.getLong("quota"));
    }
}
