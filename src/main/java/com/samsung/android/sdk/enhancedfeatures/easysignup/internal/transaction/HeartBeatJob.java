/*
 * Job entry point for the scheduled heartbeat: when the job fires, it starts HeartBeatTransaction,
 * which sends the request and schedules the next job.
 */
package com.samsung.android.sdk.enhancedfeatures.easysignup.internal.transaction;

import android.annotation.TargetApi;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Intent;

import android.os.Build;
import com.samsung.android.sdk.enhancedfeatures.easysignup.internal.util.ELog;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class HeartBeatJob extends JobService {
    private static final String TAG = HeartBeatJob.class.getSimpleName();

    @Override
    public boolean onStartJob(JobParameters params) {
        ELog.d("Job Started.", TAG);
        Intent it = new Intent(this, HeartBeatTransaction.class);
        it.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        startService(it);
        // Returning false marks the job finished at once, because the work carries on in the
        // started service and not in this job.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        ELog.d("Job Stopped.", TAG);
        return false;
    }
}
