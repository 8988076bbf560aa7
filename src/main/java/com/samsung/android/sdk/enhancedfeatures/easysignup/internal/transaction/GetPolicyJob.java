/*
 * Job scheduler entry point: when the job runs it starts GetPolicyTransaction as a service with
 * FLAG_INCLUDE_STOPPED_PACKAGES, and the job itself ends at once.
 */
package com.samsung.android.sdk.enhancedfeatures.easysignup.internal.transaction;

import android.annotation.TargetApi;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Intent;
import android.os.Build;

import com.samsung.android.sdk.enhancedfeatures.easysignup.internal.util.ELog;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class GetPolicyJob extends JobService {

    private static final String TAG = GetPolicyJob.class.getSimpleName();

    @Override
    public boolean onStartJob(JobParameters params) {
        ELog.d("Job Started.", TAG);

        Intent it = new Intent(this, GetPolicyTransaction.class);
        it.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        startService(it);

        // Returning false tells JobScheduler the work is finished here, because the service does
        // it.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        ELog.d("Job Stopped.", TAG);
        // Returning false asks JobScheduler not to reschedule a job it stops.
        return false;
    }
}
