/*
 * Row holder for one job record, filled field by field in JobDBHandler.getJobs.
 */
package com.samsung.android.coreapps.common.jobscheduler;

public class Job {
    String intentName;
    long   lastTime;
    long   period;
    int    priority;
}
