/*
 * Follows the developer screen from the secret-code broadcast to the preferences it stores. The
 * receiver must start DeveloperModeActivity, and that intent builds the activity. Its preference
 * listeners are invoked directly, so each change can be checked in CommonPref and, for em_feature,
 * in the last broadcast sent.
 */
package com.samsung.android.coreapps.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.preference.Preference;

import com.samsung.android.coreapps.common.util.CommonPref;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DeveloperModeActivityTest {

    @Test
    public void secretCodeOpensTheScreenWhosePreferencesAreStoredAndAnnounced() {
        Application app = RuntimeEnvironment.getApplication();
        Intent secret = new Intent("android.provider.Telephony.SECRET_CODE",
                Uri.parse("android_secret_code://26732777"));
        // Robolectric's broadcast matching leaves out the filter's data, so the receiver the
        // manifest declares for this intent is handed it directly.
        shadowOf(app).getReceiversForIntent(secret).get(0).onReceive(app, secret);
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(DeveloperModeActivity.class.getName(), opened.getComponent().getClassName());

        // setup() takes the activity through create, start and resume, so its preferences exist
        // before findPreference is called.
        DeveloperModeActivity activity = Robolectric.buildActivity(DeveloperModeActivity.class, opened).setup().get();
        // the items the screen takes away are gone, the rest stay
        assertNull(activity.findPreference("send_voc"));
        Preference emFeature = activity.findPreference("em_feature");
        Preference debugLog = activity.findPreference("debug_log");

        // The listener is called directly rather than through a click; a true return lets the
        // preference keep the value, and the listener must itself have written that value to
        // CommonPref.
        assertTrue(emFeature.getOnPreferenceChangeListener().onPreferenceChange(emFeature, "On"));
        assertEquals("On", CommonPref.getString("em_feature", null));
        // Only the last recorded broadcast is examined, so the em_feature change must be the most
        // recent broadcast sent.
        Intent announced = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
        assertEquals("com.samsung.android.coreapps.ACTION_EM_FEATURE_IS_CHANGED", announced.getAction());

        // The return value is not checked here, only the boolean stored for debug_log.
        debugLog.getOnPreferenceChangeListener().onPreferenceChange(debugLog, true);
        assertTrue(CommonPref.getBoolean("debug_log", false));
    }
}
