/*
 * Broadcast receiver that, for any broadcast it receives, logs the action and queues a one-time
 * KeepAliveWorker run through WorkManager. Each run waits for a connected network. All runs are
 * chained under one unique work name, so repeated broadcasts add runs after pending ones instead
 * of replacing them.
 */
package im.dlg.sdk.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.work.Constraints;
import androidx.work.ExistingWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import im.dlg.runtime.Logger2;
import im.dlg.sdk.worker.KeepAliveWorker;

public class KeepAliveReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger2.log("KeepAliveReceiver", "KeepAliveReceiver.onReceive: " + intent.getAction());
        scheduleKeepAlive();
    }

    private void scheduleKeepAlive() {
        final Constraints constraints = new Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build();

        // The tag lets other code look up or cancel these runs as a group.
        final OneTimeWorkRequest workerRequest = new OneTimeWorkRequest.Builder(KeepAliveWorker.class)
                .addTag("KeepAliveWorker")
                .setConstraints(constraints)
                .build();

        // APPEND places this request after any unfinished work with the same name, so runs execute
        // one after another.
        WorkManager.getInstance()
                .beginUniqueWork("KeepAliveWorkName", ExistingWorkPolicy.APPEND, workerRequest)
                .enqueue();
    }
}
