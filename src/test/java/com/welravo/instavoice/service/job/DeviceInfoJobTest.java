package com.welravo.instavoice.service.job;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;

import com.google.firebase.iid.FirebaseInstanceId;
import com.welravo.instavoice.TestAccounts;
import com.welravo.instavoice.appcore.ConfigurationReader;
import com.welravo.instavoice.appcore.Engine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/**
 * The device-info job of a signed-in user after an app upgrade (and after an FCM token refresh):
 * UpdateReceiver enqueues AppJobService's periodic worker with the UPDATE_DEVICE_INFO tag; when
 * WorkManager runs it, it hands on to FcmTokenSyncTask, which sends the token with set_device_info.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceInfoJobTest {

    static List<WorkInfo> work(Class<?> worker) {
        try {
            return WorkManager.getInstance(RuntimeEnvironment.getApplication()).getWorkInfosByTag(worker.getName()).get();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void upgradeJobHandsOnToTheTokenSync() {
        TestAccounts.Account me = TestAccounts.signUp();
        Context app = RuntimeEnvironment.getApplication();
        int before = work(AppJobService.DownloadWorker.class).size();

        app.sendBroadcast(new Intent(Intent.ACTION_MY_PACKAGE_REPLACED));
        TestAccounts.waitFor("the device-info job", () -> work(AppJobService.DownloadWorker.class).size() > before);
        List<WorkInfo> jobs = work(AppJobService.DownloadWorker.class);
        WorkInfo job = jobs.get(jobs.size() - 1);
        assertEquals(WorkInfo.State.ENQUEUED, job.getState());

        // what the system's job service does when the job is due (network connected)
        WorkManagerImpl.getInstance(app).startWork(job.getId().toString());

        TestAccounts.waitFor("the token sync", () -> !work(FcmTokenSyncTask.class).isEmpty());
        // the token made on the device reaches the server with set_device_info
        ConfigurationReader config = Engine.getInstance().getConfigurationReader();
        TestAccounts.waitFor("set_device_info with the token", () -> config.getFcmToken() != null
                && TestAccounts.count("device of user " + me.userId + " has cloud_secure_key " + config.getFcmToken()) == 1);
        assertEquals(FirebaseInstanceId.getInstance().getToken(), config.getFcmToken());
    }
}
