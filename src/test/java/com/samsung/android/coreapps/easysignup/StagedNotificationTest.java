/*
 * Walks an unregistered phone through the first staged sign-up notification under Robolectric. A
 * phone is signed up and then deauthorized, so it loses its token but keeps the supported features
 * the guide is built from. The setup-wizard-complete broadcast schedules the step 0 alarm. The
 * test delivers that alarm's intent by hand and checks the notification it posts, the sign-up
 * request that notification opens, and the alarm scheduled for step 1. Finally, the hide action
 * removes the notification.
 */
package com.samsung.android.coreapps.easysignup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;

import com.samsung.android.TestSetup;
import com.samsung.android.coreapps.local.EasySignUpInterface;
import com.samsung.android.sdk.enhancedfeatures.easysignup.internal.db.AccountDBMgr;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

/**
 * The staged notifications that guide an unregistered phone to sign up. The guide is made
 * once per process from the features the server offered, so this class runs alone.
 */
@RunWith(RobolectricTestRunner.class)
public class StagedNotificationTest extends EasySignUpAppTestBase {

    @Test
    public void setupWizardStartsTheStagedSignUpNotifications() {
        phoneInService();
        // a phone that was registered once knows the features the guide shows
        TestSetup.signUp();
        // Deauthorizing clears the access token, which makes the phone unregistered again; the
        // assertion below shows the features fetched while it was registered stay stored.
        send(new Intent(PKG + ".ACTION_REQ_DEAUTH"));
        // Deauthorization finishes asynchronously, so the features are only checked after the
        // token is gone.
        TestSetup.waitFor(() -> AccountDBMgr.getAccessToken(TestSetup.IMSI) == null);
        assertNotEquals(-1, EasySignUpInterface.getSupportedFeatures(app(), 0));
        AlarmManager am = (AlarmManager) app().getSystemService(Context.ALARM_SERVICE);

        send(new Intent("com.sec.android.app.secsetupwizard.SETUPWIZARD_COMPLETE"));
        // getNextScheduledAlarm removes the alarm it returns, so the later call for step 1 sees
        // the alarm scheduled after this one.
        ShadowAlarmManager.ScheduledAlarm first = shadowOf(am).getNextScheduledAlarm();
        Intent step0 = shadowOf(first.operation).getSavedIntent();
        assertEquals(PKG + ".ACTION_SHOW_NOTIFICATION", step0.getAction());

        // Robolectric never fires alarms by itself, so the saved intent is sent directly to run
        // step 0, which posts notification 1.
        send(step0);
        Notification shown = shadowOf(notifications()).getNotification(1);
        assertNotNull(shown);
        Intent signUp = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(PKG + ".ACTION_REQ_AUTH", signUp.getAction());
        // The extra tags the sign-up request as coming from the notification rather than from
        // another entry point.
        assertEquals("notification", signUp.getStringExtra("AuthRequestFrom"));
        Intent step1 = shadowOf(shadowOf(am).getNextScheduledAlarm().operation).getSavedIntent();
        assertEquals(1, step1.getIntExtra("NOTIFICATION_STEP", -1));

        // Hiding cancels notification 1, so the shadow no longer holds a notification under that
        // id.
        send(new Intent(PKG + ".ACTION_HIDE_NOTIFICATION"));
        assertNull(shadowOf(notifications()).getNotification(1));
    }

}
