/*
 * Runs the server connection through JobScheduler. scheduleJob queues a persisted job with a fixed
 * id, which starts one to three seconds later once any network is available. When the job runs,
 * onStartJob creates or reuses a static ServerConnectionService: on Android O and later it is run
 * in-process, on older versions it is started as an Android service. If the job is already
 * pending, scheduleJob does not queue another; it asks the existing service, if any, to check its
 * connection.
 */
package de.cytelin.secom.basics.services;

import android.annotation.TargetApi;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import de.cytelin.secom.basics.AppLog;
import de.cytelin.secom.wrapper.cp2psl.ServerConnectionService;

@TargetApi(Build.VERSION_CODES.O)
public class ServerConnectionJob extends JobService {

    /**
     * The pending-job lookup uses this id, so at most one of these jobs is queued at a time.
     */
    private final static int JOB_ID = 0;
    /**
     * Shared by scheduleJob and onStartJob. It stays null until the first job start on Android O
     * or later, and nothing here resets it.
     */
    private static ServerConnectionService service;

    public static void scheduleJob(Context context, boolean doInstantJob){

        final String tag = "ServerConnectionJob";

        AppLog.debug(tag, "scheduleJob");

        ComponentName jobServiceName = new ComponentName(context, ServerConnectionJob.class);

        JobInfo.Builder builder = new JobInfo.Builder(JOB_ID, jobServiceName);

        builder.setMinimumLatency(1000); // no execution before this time (millis)
        builder.setOverrideDeadline(3000); // execution must be started latest after this time (millis)
        // The job waits until some network is connected.
        builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY);
        // A persisted job survives reboots, which the platform allows only with the
        // RECEIVE_BOOT_COMPLETED permission.
        builder.setPersisted(true);

        final String message;
        JobScheduler jobScheduler = context.getSystemService(JobScheduler.class);

        if (jobScheduler != null) {
            AppLog.debug(tag, "Pending jobs");
            for(JobInfo jobInfo : jobScheduler.getAllPendingJobs()){
                AppLog.debug(tag, jobInfo.toString());
            }
            JobInfo alreadyScheduledJob = jobScheduler.getPendingJob(JOB_ID);
            // doInstantJob only adds a log line. Either way a pending job is kept and control goes
            // to the check below.
            if(doInstantJob && alreadyScheduledJob != null){
                AppLog.debug(tag, "job cancelled from push");
            }
            if (alreadyScheduledJob != null) {
                AppLog.debug(tag, "job already scheduled");
                // Until a job has started, service is null and this call is skipped, so the
                // function only returns.
                if(service != null) service.checkConnection(context);
                return;
            }
            // Any result other than RESULT_SUCCESS is logged as a failure and is not retried here.
            if (jobScheduler.schedule(builder.build()) == JobScheduler.RESULT_SUCCESS) {
                message = "job scheduled";
            } else {
                message = "job scheduling failure";
            }
        } else {
            message = "job scheduler not available";
        }

        AppLog.debug(tag, message);

    }

    @Override
    public boolean onStartJob(final JobParameters jobParameters) {
        final String tag = "ServerConnectionJob";
        AppLog.debug(tag, "onStartJob");
        // Below O the service runs as a regular started service instead of the shared in-process
        // instance.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            if(service == null){
                AppLog.debug(tag, "scs == null");
                service = new ServerConnectionService();
                service.doCreate(getApplicationContext());
            } else {
                AppLog.debug(tag, "scs available");
                service.checkConnection(getApplicationContext());
            }
        } else {
            Intent serverService = new Intent(getApplicationContext(), ServerConnectionService.class);
            getApplicationContext().startService(serverService);
        }
        AppLog.debug(tag, "onStartJob ended");
        // Returning true tells the scheduler the work is still going on after this method returns.
        return true;
    }

    @Override
    public boolean onStopJob(final JobParameters jobParameters) {
        AppLog.debug("ServerConnectionJob", "onStopJob");
        // Returning true asks the scheduler to reschedule the job after the system stops it.
        return true;
    }
}
