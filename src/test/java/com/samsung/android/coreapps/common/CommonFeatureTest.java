/*
 * Checks that CommonFeature.init rereads the device and the em_feature preference on each call.
 * Service ids 0 to 4 are all supported on the default device. A tablet loses 0, 1 and 3 but keeps
 * 4. Setting em_feature to "On" brings back 1 and 3 but not 2, and removing the preference takes 1
 * away again.
 */
package com.samsung.android.coreapps.common;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.samsung.android.coreapps.common.util.CommonPref;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CommonFeatureTest {

    @Test
    public void deviceChecksGateTheServicesAndEmFeatureTurnsMessagingBackOn() {
        Application app = RuntimeEnvironment.getApplication();
        // The start's phone is a vendor phone of a model that the app serves: every service is on.
        CommonFeature.init(app, true);
        for (int sid = 0; sid <= 4; sid++) assertTrue(CommonFeature.isSupportService(sid));

        // A tablet gets no basic service; sign-up stays on.
        RuntimeEnvironment.setQualifiers("xlarge-mdpi");
        CommonFeature.init(app, true);
        assertFalse(CommonFeature.isSupportService(0));
        assertFalse(CommonFeature.isSupportService(1));
        assertFalse(CommonFeature.isSupportService(3));
        assertTrue(CommonFeature.isSupportService(4));

        CommonPref.putString("em_feature", "On");
        CommonFeature.init(app, true);
        assertTrue(CommonFeature.isSupportService(1));
        assertTrue(CommonFeature.isSupportService(3));
        assertFalse(CommonFeature.isSupportService(2));

        CommonPref.remove("em_feature");
        CommonFeature.init(app, true);
        assertFalse(CommonFeature.isSupportService(1));
    }
}
