/*
 * Handles push payloads away from the FCM callback. enqueue copies the message's data pairs into
 * WorkManager input and appends the request to one unique chain, so payloads are handled one at a
 * time in arrival order. doWork turns that input back into a map of strings for the messenger.
 */
package im.dlg.sdk.push.workers

import android.annotation.SuppressLint
import android.content.Context
import androidx.work.OneTimeWorkRequest
import androidx.work.ExistingWorkPolicy
import androidx.work.Data
import androidx.work.WorkManager
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.google.firebase.messaging.RemoteMessage
import im.dlg.sdk.util.Messengers

class FcmPushMessageWorker(context: Context, params: WorkerParameters) : Worker(context, params) {

    override fun doWork(): Result {

        val inputData = inputData.keyValueMap
        // mapValues keeps every key, and any value that isn't a String becomes null.
        val data = inputData.mapValues { t -> t.value as? String }

        // A null message or one without data enqueues empty input and ends here, handling nothing;
        // a failure would fail every push appended after it.
        if (data.isEmpty())
            return Result.success()

        Messengers.instance().handlePush(data)

        return Result.success()
    }

    companion object {
        @SuppressLint("RestrictedApi")
        fun enqueue(message: RemoteMessage?) {
            val dataBuilder = Data.Builder()
            // A null message or null data adds no entries, so the worker gets empty input.
            message?.data?.forEach {
                dataBuilder.putString(it.key, it.value)
            }
            val data = dataBuilder.build()

            val request = OneTimeWorkRequest.Builder(FcmPushMessageWorker::class.java)
                .addTag("FcmPushListenerWorker")
                .setInputData(data)
                .build()

            WorkManager.getInstance()
                .beginUniqueWork("FcmPushListenerWorker", ExistingWorkPolicy.APPEND, request).enqueue()
        }
    }
}
