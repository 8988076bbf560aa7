/*
 * Calls the SDK's broadcast receivers directly on the signed-up test account and checks which
 * transaction services they start, read through started, and whether job 100 is pending. The first
 * test runs boot both with and without a recent heart beat, then a connectivity change, then the
 * emergency state intent with two reasons. The second test reads CoreAppsReqReceiver's SIGNATURES
 * by reflection and gives the agent package the first of those keys in the shadow package manager.
 * It then checks that the receiver's service-on and deauth requests change the stored SIDs and
 * DUID only after that.
 */
package com.samsung.android.sdk.enhancedfeatures.easysignup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.content.pm.Signature;
import android.net.ConnectivityManager;

import com.samsung.android.TestSetup;
import com.samsung.android.sdk.enhancedfeatures.easysignup.internal.db.AccountDBMgr;
import com.samsung.android.sdk.enhancedfeatures.easysignup.internal.receiver.BootReceiver;
import com.samsung.android.sdk.enhancedfeatures.easysignup.internal.receiver.CoreAppsReqReceiver;
import com.samsung.android.sdk.enhancedfeatures.easysignup.internal.receiver.EmEventListener;
import com.samsung.android.sdk.enhancedfeatures.easysignup.internal.receiver.NetworkStateListener;
import com.samsung.android.sdk.enhancedfeatures.easysignup.internal.transaction.GetPolicyTransaction;
import com.samsung.android.sdk.enhancedfeatures.easysignup.internal.transaction.HeartBeatTransaction;
import com.samsung.android.sdk.enhancedfeatures.easysignup.internal.util.EPref;
import com.samsung.android.sdk.enhancedfeatures.internal.common.CommonApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.Set;

/** The SDK's receivers (boot, network, emergency mode, requests of the agent app). */
@RunWith(RobolectricTestRunner.class)
public class SdkReceiversTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** The services started since the last call, by class name. */
    private Set<String> started() {
        // A set collapses repeated starts of one service. Clearing after reading makes each call
        // report only starts since the previous call.
        Set<String> names = new HashSet<>();
        for (Intent i : shadowOf(app).getAllStartedServices()) {
            if (i.getComponent() != null) names.add(i.getComponent().getClassName());
        }
        shadowOf(app).clearStartedServices();
        return names;
    }

    private static JobScheduler jobs() {
        return (JobScheduler) CommonApplication.getContext().getSystemService(Context.JOB_SCHEDULER_SERVICE);
    }

    @Test
    public void bootNetworkAndEmergencyModeDriveHeartBeatAndPolicy() {
        TestSetup.signUp();
        // Discards the starts made during sign-up, so the boot check below sees only what boot
        // started.
        started();

        // Right after sign-up, boot is expected to start both transactions.
        new BootReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        Set<String> afterBoot = started();
        assertTrue(afterBoot.contains(HeartBeatTransaction.class.getName()));
        assertTrue(afterBoot.contains(GetPolicyTransaction.class.getName()));

        // a heart beat sent a minute ago: boot only schedules the next one
        EPref.putLong("last_heart_beat_time", System.currentTimeMillis() - 60000L);
        // A last heart beat one minute old with an interval of 43200000 means the next beat is not
        // yet due. Boot must therefore schedule job 100 instead of starting the transaction.
        EPref.putLong("heart_beat_interval", 43200000L);
        new BootReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertFalse(started().contains(HeartBeatTransaction.class.getName()));
        assertNotNull(jobs().getPendingJob(100));

        // The connectivity change is expected to start both transactions even though the stored
        // heart beat time is still recent.
        new NetworkStateListener().onReceive(app, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Set<String> afterNetwork = started();
        assertTrue(afterNetwork.contains(HeartBeatTransaction.class.getName()));
        assertTrue(afterNetwork.contains(GetPolicyTransaction.class.getName()));

        Intent enabling = new Intent("com.samsung.intent.action.EMERGENCY_STATE_CHANGED").putExtra("reason", 2);
        // Reason 2 is expected to cancel job 100; reason 5 below must schedule it again.
        new EmEventListener().onReceive(app, enabling);
        assertNull(jobs().getPendingJob(100));
        Intent disabled = new Intent("com.samsung.intent.action.EMERGENCY_STATE_CHANGED").putExtra("reason", 5);
        new EmEventListener().onReceive(app, disabled);
        assertNotNull(jobs().getPendingJob(100));
        // started was last cleared after the network step, so this set holds starts from both
        // emergency intents.
        assertTrue(started().contains(GetPolicyTransaction.class.getName()));
    }

    @Test
    public void agentRequestsAreTakenOnlyFromItsSigner() throws Exception {
        TestSetup.signUp();
        Intent on = new Intent("com.samsung.android.coreapps.easysignup.ACTION_REQ_SERVICE_ON");

        // signed by no trusted key: ignored
        new CoreAppsReqReceiver().onReceive(app, on);
        // Lets any work the receiver queued run before checking that the SIDs are still those left
        // by sign-up.
        TestSetup.idle();
        assertEquals("[0,1,2]", AccountDBMgr.getSIDs(TestSetup.IMSI));

        // the agent app signed with the platform key it trusts
        Field trusted = CoreAppsReqReceiver.class.getDeclaredField("SIGNATURES");
        // setAccessible lets the test read the field whatever its declared access; get(null) works
        // only because the field is static.
        trusted.setAccessible(true);
        Signature platform = ((Signature[]) trusted.get(null))[0];
        // Replaces the signatures the shadow package manager reports for the agent package, so the
        // receiver's next check sees the trusted key.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo("com.samsung.android.coreapps").signatures =
                new Signature[] {platform};

        new CoreAppsReqReceiver().onReceive(app, on);
        // The request is handled asynchronously, so the test waits until SID 4 is stored.
        TestSetup.waitFor(() -> AccountDBMgr.getSIDs(TestSetup.IMSI).contains("4"));

        new CoreAppsReqReceiver().onReceive(app, new Intent("com.samsung.android.coreapps.easysignup.ACTION_DEAUTH_RESULT"));
        // The deauth result must clear the stored DUID for the account's IMSI.
        assertNull(AccountDBMgr.getDuid(TestSetup.IMSI));
    }
}
