/*
 * Runs as a WorkManager worker that waits ten seconds and then calls the messenger's keepAlive. It
 * then sends the local broadcast "im.dlg.sdk.receivers.keepalive.ACTION_REVIVE" and reports
 * success. When the work is stopped, the same broadcast is sent from onStopped.
 */
package im.dlg.sdk.worker

import android.content.Context
import android.content.Intent
import android.support.v4.content.LocalBroadcastManager
import androidx.work.ListenableWorker
import androidx.work.Worker
import androidx.work.WorkerParameters
import im.dlg.runtime.Logger2
import im.dlg.sdk.util.Messengers
import java.util.concurrent.TimeUnit

class KeepAliveWorker(context: Context, workerParameters: WorkerParameters): Worker(context, workerParameters) {

    companion object {
        private val TAG = "KeepAliveWorker"
    }

    override fun doWork(): ListenableWorker.Result {

        try {
            // The sleep blocks the worker's background thread. If it is interrupted, the error is
            // logged and the work carries on, so it still reports success.
            TimeUnit.SECONDS.sleep(10)
        } catch (e: InterruptedException) {
            Logger2.error(TAG, e)
        }

        // While online the client stays connected: update streams that closed open again.
        Messengers.messenger().keepAlive()

        LocalBroadcastManager.getInstance(applicationContext)
                .sendBroadcast(Intent("im.dlg.sdk.receivers.keepalive.ACTION_REVIVE"))

        return ListenableWorker.Result.success()
    }

    /**
     * WorkManager calls this when the work is cancelled or stopped, possibly mid-sleep, so the
     * revive broadcast still goes out even if doWork never reached its own send.
     */
    override fun onStopped() {
        LocalBroadcastManager.getInstance(applicationContext)
                .sendBroadcast(Intent("im.dlg.sdk.receivers.keepalive.ACTION_REVIVE"))
    }


}
