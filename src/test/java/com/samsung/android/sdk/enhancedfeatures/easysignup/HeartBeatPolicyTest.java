/*
 * Drives the heart beat and policy transactions as Robolectric services on a signed-up account,
 * then checks what they stored in EPref and what they left pending in the JobScheduler. Each test
 * starts a transaction and polls until a stored time turns positive. It then checks the stored
 * interval and the scheduled job, and fires the job (and, for the heart beat, the alarm receiver)
 * by hand. Finally it uses nextStarted to see the transaction started again. The policy test also
 * restarts the transaction within its interval and expects nothing new to be fetched.
 */
package com.samsung.android.sdk.enhancedfeatures.easysignup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;

import com.samsung.android.TestSetup;
import com.samsung.android.sdk.enhancedfeatures.easysignup.internal.db.PolicyDBMgr;
import com.samsung.android.sdk.enhancedfeatures.easysignup.internal.receiver.AlarmReceiver;
import com.samsung.android.sdk.enhancedfeatures.easysignup.internal.transaction.GetPolicyJob;
import com.samsung.android.sdk.enhancedfeatures.easysignup.internal.transaction.GetPolicyTransaction;
import com.samsung.android.sdk.enhancedfeatures.easysignup.internal.transaction.HeartBeatJob;
import com.samsung.android.sdk.enhancedfeatures.easysignup.internal.transaction.HeartBeatTransaction;
import com.samsung.android.sdk.enhancedfeatures.easysignup.internal.util.EPref;
import com.samsung.android.sdk.enhancedfeatures.internal.common.CommonApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Heart beat and policy, from their services, jobs and the heart beat alarm. */
@RunWith(RobolectricTestRunner.class)
public class HeartBeatPolicyTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Drains the shadow application's queue of started services until an intent for the given
     * class turns up, returning null when the queue runs out. Intents for other services are
     * consumed on the way, so each call looks only past what earlier calls read.
     */
    private Intent nextStarted(Class<?> service) {
        Intent started;
        while ((started = shadowOf(app).getNextStartedService()) != null) {
            if (started.getComponent() != null && service.getName().equals(started.getComponent().getClassName())) {
                return started;
            }
        }
        return null;
    }

    /** The job scheduler as the SDK sees it. */
    private static JobScheduler jobs() {
        return (JobScheduler) CommonApplication.getContext().getSystemService(Context.JOB_SCHEDULER_SERVICE);
    }

    @Test
    public void heartBeatStoresExpiryAndSchedulesNext() {
        TestSetup.signUp();
        Intent start = new Intent(app, HeartBeatTransaction.class);

        // Taken before the start, so an expiry computed during the transaction can be checked
        // against a lower bound below.
        long before = System.currentTimeMillis();
        Robolectric.buildService(HeartBeatTransaction.class, start).create().startCommand(0, 1);
        // The answer lands off the test thread, so the test polls until the expiry is stored; 0 is
        // the default for a missing key.
        TestSetup.waitFor(() -> EPref.getLong("expire_account_time", 0) > 0);
        assertEquals(43200000L, EPref.getLong("heart_beat_interval", 0));
        long expiry = EPref.getLong("expire_account_time", 0);
        // The bound is before + 172800000 + 8640000000, that is before + 8812800000, in the same
        // milliseconds as System.currentTimeMillis.
        assertTrue(expiry >= before + 172800000L + 8640000000L);
        // getPendingJob returns null when no job has id 100, so a missing schedule fails on
        // next.getService with a NullPointerException rather than on the assert.
        JobInfo next = jobs().getPendingJob(100);
        assertEquals(HeartBeatJob.class.getName(), next.getService().getClassName());

        // the job and the alarm start the heart beat again
        Robolectric.buildService(HeartBeatJob.class).create().get().onStartJob(null);
        // onStartJob is called with null parameters; the job must start HeartBeatTransaction,
        // which nextStarted finds in the queue.
        assertNotNull(nextStarted(HeartBeatTransaction.class));
        // The second nextStarted only looks past the intent the job produced, so it proves the
        // alarm action started its own transaction.
        new AlarmReceiver().onReceive(app, new Intent("com.samsung.android.sdk.enhancedfeatures.easysignup.ACTION_HEART_BEAT"));
        assertNotNull(nextStarted(HeartBeatTransaction.class));
    }

    @Test
    public void policyStoredAndNextCheckScheduled() {
        TestSetup.signUp();
        // Emptying the table makes feature 1 read false first, so a true after the fetch can only
        // come from the newly stored policy.
        PolicyDBMgr.clearTable();
        assertFalse(PolicyDBMgr.getSupportedFeatures(1));

        Robolectric.buildService(GetPolicyTransaction.class, new Intent(app, GetPolicyTransaction.class)).create().startCommand(0, 1);
        // last_policy_check_time is polled as the sign that the fetch has finished.
        TestSetup.waitFor(() -> EPref.getLong("last_policy_check_time", 0) > 0);
        assertTrue(PolicyDBMgr.getSupportedFeatures(1));
        assertEquals(86400000L, EPref.getLong("update_check_time_interval", 0));
        boolean scheduled = false;
        // The policy job's id is not known to the test, so every pending job is scanned by its
        // service class.
        for (JobInfo job : jobs().getAllPendingJobs()) {
            scheduled |= GetPolicyJob.class.getName().equals(job.getService().getClassName());
        }
        assertTrue(scheduled);

        // checked within the interval: no new request, only the next check is scheduled
        PolicyDBMgr.clearTable();
        // This second start comes within the interval just stored; the emptied table must stay
        // empty. TestSetup.idle just lets queued work run, since no change is expected.
        Robolectric.buildService(GetPolicyTransaction.class, new Intent(app, GetPolicyTransaction.class)).create().startCommand(0, 2);
        TestSetup.idle();
        assertFalse(PolicyDBMgr.getSupportedFeatures(1));

        // The job, started with null parameters, must start the policy transaction again.
        Robolectric.buildService(GetPolicyJob.class).create().get().onStartJob(null);
        assertNotNull(nextStarted(GetPolicyTransaction.class));
    }
}
