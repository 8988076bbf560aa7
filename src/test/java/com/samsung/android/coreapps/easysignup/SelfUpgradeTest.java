/*
 * Publishes a version of the agent on the server and runs the upgrade check two ways: as
 * SelfUpgradeService in the background and as SelfUpgradeCheckActivity from settings. A published
 * version of 99 leads to notification 851929, a stored check time and, from the screen, an app
 * store launch that carries the package name. A published version of 0 leads to a dialog on the
 * screen and no notification.
 */
package com.samsung.android.coreapps.easysignup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;

import com.samsung.android.TestSetup;
import com.samsung.android.coreapps.easysignup.service.SelfUpgradeService;
import com.samsung.android.coreapps.easysignup.ui.SelfUpgradeCheckActivity;
import com.samsung.android.coreapps.easysignup.util.EPref;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import server.AccountService;

/** The self-upgrade check, in the background and from the settings screen. */
@RunWith(RobolectricTestRunner.class)
public class SelfUpgradeTest extends EasySignUpAppTestBase {

    @Test
    public void newVersionInTheStoreIsNotifiedAndOpened() {
        phoneInService();
        TestSetup.signUp();
        // Version 99 is published for the app's own package, so the store copy counts as newer
        // than the installed one.
        AccountService.publish(app().getPackageName(), 99);

        Robolectric.buildService(SelfUpgradeService.class).create().startCommand(0, 1);
        TestSetup.waitFor(() -> shadowOf(notifications()).getNotification(851929) != null);
        // A nonzero last_update_check_time shows that the check was recorded, not only that a
        // notification appeared.
        assertTrue(EPref.getLong("last_update_check_time", 0L) > 0L);

        SelfUpgradeCheckActivity check = Robolectric.buildActivity(SelfUpgradeCheckActivity.class).setup().get();
        TestSetup.waitFor(check::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(check).getResultCode());
        // The screen opens the store activity and passes the package name under GUID.
        Intent store = shadowOf(check).getNextStartedActivity();
        assertEquals("com.sec.android.app.samsungapps.Main", store.getComponent().getClassName());
        assertEquals(app().getPackageName(), store.getStringExtra("GUID"));
    }

    @Test
    public void latestVersionInstalledSaysSo() {
        phoneInService();
        TestSetup.signUp();
        // With version 0 published, the installed build is not older, so no notification may
        // appear.
        AccountService.publish(app().getPackageName(), 0);

        Robolectric.buildService(SelfUpgradeService.class).create().startCommand(0, 1);
        SelfUpgradeCheckActivity check = Robolectric.buildActivity(SelfUpgradeCheckActivity.class).setup().get();
        // the "already installed" popup replaces the progress
        TestSetup.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
        // The screen stays open while its popup shows, unlike the newer-version case, where it
        // finishes.
        assertFalse(check.isFinishing());
        assertNull(shadowOf(notifications()).getNotification(851929));
    }
}
