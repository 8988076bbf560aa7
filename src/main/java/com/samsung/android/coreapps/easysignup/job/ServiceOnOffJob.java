/*
 * Runs a scheduled job that turns services on or off. It reads an action string and an int array
 * of service ids from the job extras and rebuilds them as an Intent, marked with
 * from_setting_default_sms set to true. It hands that Intent to
 * EnhancedAccountWrapper.enableService. A missing or empty id array only logs an error, and no
 * Intent is sent.
 */
package com.samsung.android.coreapps.easysignup.job;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Intent;
import android.os.PersistableBundle;

import com.samsung.android.coreapps.easysignup.util.ELog;
import com.samsung.android.coreapps.easysignup.wrapper.EnhancedAccountWrapper;

import java.util.ArrayList;

public class ServiceOnOffJob extends JobService {

    private static final String TAG = ServiceOnOffJob.class.getSimpleName();

    @Override
    public boolean onStartJob(JobParameters params) {
        PersistableBundle extra = params.getExtras();
        String action = extra.getString("action");
        int[] sidArray = extra.getIntArray("service_id_list");
        if (sidArray == null || sidArray.length == 0) {
            ELog.e("extra service id list is empty. cannot proceed", TAG);
        } else {
            // Intent extras take an ArrayList<Integer>, so the int array is boxed element by
            // element.
            ArrayList<Integer> serviceIdList = new ArrayList<Integer>();
            for (int sid : sidArray) {
                serviceIdList.add(sid);
            }
            Intent it = new Intent();
            it.setAction(action);
            it.putIntegerArrayListExtra("service_id_list", serviceIdList);
            it.putExtra("from_setting_default_sms", true);
            EnhancedAccountWrapper.enableService(getApplicationContext(), it);
            ELog.i("ServicOnOffJob(" + action + ") is started", TAG);
        }
        // False tells the scheduler that the work is complete once enableService returns, so no
        // jobFinished call follows.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // do not reschedule the job
        return false;
    }

}
