/*
 * Checks under Robolectric that a contact-sync request made while the contacts permissions are
 * denied opens PermissionActivity instead of syncing. It also checks that granting the requested
 * permissions through that activity finishes it and lets the sync be requested. The steps must run
 * in order: sign up, pump and clear earlier sync requests, deny, start the sync action, then build
 * the activity from the intent that was captured.
 */
package com.samsung.android.coreapps.contact.permission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.samsung.android.TestSetup;
import com.samsung.android.coreapps.contact.ContactHarness;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class PermissionActivityTest {

    @Test
    public void contactsPermissionIsAskedAndTheSyncStartsWhenGranted() {
        ContactHarness h = new ContactHarness();
        h.signUp(TestSetup.IMSI, TestSetup.MSISDN);
        h.pump();
        // Clears the sync request from sign-up so that syncRequested, checked below, reflects only
        // what the denied start causes.
        h.forgetRequestedSync();
        shadowOf(h.app).denyPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS);

        // without the permission the agent asks for it instead of syncing
        h.start(ContactHarness.action("ACTION_CONTACT_START_CONTACT_SYNC"));
        h.pump();
        assertFalse(h.syncRequested());
        Intent ask = shadowOf(h.app).getNextStartedActivity();
        assertEquals(PermissionActivity.class.getName(), ask.getComponent().getClassName());

        // The activity is built from the captured intent so it gets the same extras the agent set.
        // setup drives it through create, start and resume, and by then it has issued the
        // permission request read on the next line.
        PermissionActivity activity = Robolectric.buildActivity(PermissionActivity.class, ask).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertTrue(java.util.Arrays.asList(request.requestedPermissions).contains(Manifest.permission.READ_CONTACTS));

        shadowOf(h.app).grantPermissions(request.requestedPermissions);
        // Every requested permission is reported as granted, matching the grantPermissions call
        // above, so the result handler sees a full grant.
        int[] granted = new int[request.requestedPermissions.length];
        java.util.Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
        assertTrue(activity.isFinishing());
        h.pump();
        assertTrue(h.syncRequested());
    }
}
