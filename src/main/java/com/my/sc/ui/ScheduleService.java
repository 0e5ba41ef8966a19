/*
 * Job service that does no work: each job is reported finished without reschedule as soon as it
 * starts, and a stop request asks for no retry.
 */
package com.my.sc.ui;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.os.Build;

import androidx.annotation.RequiresApi;

@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
public class ScheduleService extends JobService {

    private static final String TAG = "ScheduleService";


    @Override
    public boolean onStartJob(JobParameters params) {
        jobFinished(params, false);
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        return false;
    }
}
