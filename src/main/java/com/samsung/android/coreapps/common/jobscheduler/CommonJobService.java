/*
 * Acts as the JobScheduler target for the one job that JobManager schedules. When that job fires,
 * it has JobManager start every registered service that is due and reschedule the next firing, all
 * on the calling thread, and then reports the work as finished. The other lifecycle callbacks only
 * log.
 */
package com.samsung.android.coreapps.common.jobscheduler;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Intent;

import com.samsung.android.sdk.enhancedfeatures.easysignup.internal.util.ELog;

public class CommonJobService extends JobService {
    private final static String TAG = "CommonJobService";

    @Override
    public void onCreate() {
        super.onCreate();
        ELog.i("Service created", TAG);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ELog.i("Service destroyed", TAG);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        ELog.i("onStartCommand " + startId, TAG);

        return START_NOT_STICKY;
    }

    @Override
    public boolean onStartJob(JobParameters params) {
        ELog.i("onStartJob " + params.getJobId(), TAG);

        JobManager jobManager = JobManager.getInstance(getApplicationContext());
        jobManager.processJob();

        stopSelf();

        // Returning false tells JobScheduler that the work finished synchronously, so no later
        // jobFinished call is expected for this run.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        ELog.i("onStopJob " + params.getJobId(), TAG);

        return true;
    }
}
