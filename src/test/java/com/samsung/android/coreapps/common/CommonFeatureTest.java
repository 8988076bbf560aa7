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
        // The Robolectric device is not a vendor device: every basic service is off, sign-up stays on.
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
