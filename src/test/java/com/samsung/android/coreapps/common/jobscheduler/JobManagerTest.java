/*
 * Checks JobManager together with CommonJobService. Registering an action with a one-hour interval
 * schedules a single job for CommonJobService with that minimum latency. Running the job starts an
 * explicit service for an action that is due and schedules again, while an action run just before
 * is not started. Unregistering and cancelling leave no pending job. The manager lives in a static
 * field, so it is reset before each test.
 */
package com.samsung.android.coreapps.common.jobscheduler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;

import java.lang.reflect.Constructor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class JobManagerTest {

    private static final String ACTION = "com.samsung.android.coreapps.easysignup.ACTION_AUTO_MO_AUTH";

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void forgetTheManagerOfAnEarlierApplication() {
        // sJobManager may still hold a manager bound to an earlier test's application; clearing it
        // makes getInstance build one for this app.
        ReflectionHelpers.setStaticField(JobManager.class, "sJobManager", null);
    }

    /** The parameters the system hands to a job: every int is the job id, the rest left empty. */
    private static JobParameters params(int jobId) {
        // JobParameters has no public constructor, so the first declared one is called by
        // reflection, with every int set to the job id, every boolean false and every other
        // argument null; filling by type lets this work whatever parameters it declares.
        Constructor<?> constructor = JobParameters.class.getDeclaredConstructors()[0];
        Class<?>[] types = constructor.getParameterTypes();
        Object[] args = new Object[types.length];
        for (int i = 0; i < types.length; i++) {
            args[i] = types[i] == int.class ? (Object) jobId : types[i] == boolean.class ? (Object) false : null;
        }
        try {
            constructor.setAccessible(true);
            return (JobParameters) constructor.newInstance(args);
        } catch (ReflectiveOperationException e) {
            // A failure to build the parameters fails the test at once.
            throw new AssertionError(e);
        }
    }

    @Test
    public void registeredEntriesAreScheduledAndStartedWhenDue() {
        JobScheduler scheduler = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        JobManager.getInstance(app).register(ACTION, 3600000L, JobManager.JOB_PRIORITY_HIGH);
        // The one pending job runs CommonJobService, with the registered 3600000 ms (one hour) as
        // its minimum latency.
        JobInfo job = scheduler.getAllPendingJobs().get(0);
        assertEquals(CommonJobService.class.getName(), job.getService().getClassName());
        assertEquals(3600000L, job.getMinLatencyMillis());

        // A new entry is due at once: the job run starts it and reschedules.
        CommonJobService service = Robolectric.buildService(CommonJobService.class).create().get();
        // The new entry is due at once; the started intent carries the action and this package
        // name.
        service.onStartJob(params(job.getId()));
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(ACTION, started.getAction());
        assertEquals(app.getPackageName(), started.getPackage());
        // The run schedules the job again, so one job is still pending.
        assertEquals(1, scheduler.getAllPendingJobs().size());

        // Just run, it is not due again.
        service.onStartJob(params(job.getId()));
        assertNull(shadowOf(app).getNextStartedService());

        JobManager.getInstance(app).unregister(ACTION);
        // After the unregister, cancelJob leaves no pending job.
        JobManager.getInstance(app).cancelJob();
        assertEquals(0, scheduler.getAllPendingJobs().size());
    }
}
