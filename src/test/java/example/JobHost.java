package example;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.app.Service;
import android.app.job.IJobCallback;
import android.app.job.IJobService;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobWorkItem;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.Looper;

import java.util.ArrayDeque;
import java.util.LinkedHashMap;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowJobScheduler;

/**
 * Android's JobScheduler, the part the host does (Robolectric's own shadow drops enqueued work):
 * enqueue keeps the work item, after the checks the system makes on the job's service, and
 * {@link #runQueuedWork()} runs each job as the system does: it creates and binds the service,
 * starts the job through the service's JobServiceEngine binder and hands out the work items one at
 * a time until none is left, then destroys the service. Active where a class has
 * {@code @Config(shadows = JobHost.class)}.
 */
@Implements(className = "android.app.JobSchedulerImpl", isInAndroidSdk = false)
public class JobHost extends ShadowJobScheduler.ShadowJobSchedulerImpl {
  private static final Map<Integer, JobInfo> jobs = new LinkedHashMap<>();
  private static final Map<Integer, ArrayDeque<JobWorkItem>> work = new LinkedHashMap<>();
  private static int lastWorkId;

  @Implementation
  @Override
  public int enqueue(JobInfo job, JobWorkItem item) {
    try {
      ServiceInfo info = RuntimeEnvironment.getApplication().getPackageManager()
          .getServiceInfo(job.getService(), 0);
      if (!Manifest.permission.BIND_JOB_SERVICE.equals(info.permission)) {
        throw new IllegalArgumentException("Scheduled service " + job.getService()
            + " does not require android.permission.BIND_JOB_SERVICE permission");
      }
    } catch (PackageManager.NameNotFoundException e) {
      throw new IllegalArgumentException("No such service " + job.getService());
    }
    synchronized (jobs) {
      item.setWorkId(++lastWorkId);
      jobs.put(job.getId(), job);
      work.computeIfAbsent(job.getId(), id -> new ArrayDeque<>()).add(item);
    }
    return super.enqueue(job, item);
  }

  /** Runs every job that has work queued, each until its work is done or the reply wait ends. */
  public static void runQueuedWork() {
    while (true) {
      JobInfo job;
      synchronized (jobs) {
        if (jobs.isEmpty()) {
          return;
        }
        job = jobs.values().iterator().next();
      }
      try {
        run(job);
      } catch (Exception e) {
        throw new IllegalStateException("job " + job.getId() + " failed", e);
      }
    }
  }

  private static void run(JobInfo job) throws Exception {
    Class<? extends Service> type = Class.forName(job.getService().getClassName()).asSubclass(Service.class);
    ServiceController<? extends Service> service = Robolectric.buildService(type).create();
    Callback callback = new Callback();
    IJobService.Stub.asInterface(service.get().onBind(new Intent())).startJob(new JobParameters(
        callback, null, job.getId(), job.getExtras(), job.getTransientExtras(), null, 0, false,
        false, false, null, null, null));
    long end = System.currentTimeMillis() + FlutterHostExample.REPLY_WAIT_MS;
    while (!callback.done && System.currentTimeMillis() < end) {
      shadowOf(Looper.getMainLooper()).idle();
      Thread.sleep(5);
    }
    synchronized (jobs) {
      if (!callback.done) {
        jobs.remove(job.getId());
      }
    }
    shadowOf(Looper.getMainLooper()).idle();
    service.destroy();
  }

  /** The system's side of a running job. */
  private static final class Callback extends IJobCallback.Stub {
    volatile boolean done;

    @Override
    public JobWorkItem dequeueWork(int jobId) {
      synchronized (jobs) {
        JobWorkItem item = work.get(jobId).poll();
        if (item == null) {
          jobs.remove(jobId);
          done = true;
        }
        return item;
      }
    }

    @Override
    public boolean completeWork(int jobId, int workId) {
      return true;
    }

    @Override
    public void jobFinished(int jobId, boolean reschedule) {
      done = true;
    }

    @Override
    public void acknowledgeStartMessage(int jobId, boolean ongoing) {
      done |= !ongoing;
    }

    @Override
    public void acknowledgeStopMessage(int jobId, boolean reschedule) {}

    @Override
    public void acknowledgeGetTransferredDownloadBytesMessage(int jobId, int workId, long bytes) {}

    @Override
    public void acknowledgeGetTransferredUploadBytesMessage(int jobId, int workId, long bytes) {}

    @Override
    public void updateEstimatedNetworkBytes(int jobId, JobWorkItem item, long down, long up) {}

    @Override
    public void updateTransferredNetworkBytes(int jobId, JobWorkItem item, long down, long up) {}

    @Override
    public void setNotification(int jobId, int id, Notification notification, int policy) {}
  }
}
