/*
 * Registers the FCM token with the messenger in the background. enqueueToken passes a known token
 * in the input data. enqueueSelfReceive sets a flag that makes the worker fetch the token from
 * Firebase itself. Both go through enqueueWork under one unique name with REPLACE, so a newer
 * request cancels one that hasn't finished.
 */
package im.dlg.sdk.push.workers

import android.content.Context
import androidx.work.OneTimeWorkRequest
import androidx.work.ExistingWorkPolicy
import androidx.work.Data
import androidx.work.WorkManager
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.google.android.gms.tasks.Tasks
import com.google.firebase.FirebaseApp
import com.google.firebase.iid.FirebaseInstanceId
import im.dlg.runtime.Logger2
import im.dlg.sdk.push.FcmTokenRegistrar

internal class FcmPushTokenRegWorker(
    context: Context,
    workerParameters: WorkerParameters
) : Worker(context, workerParameters) {

    override fun doWork(): Result {
        // The flag defaults to false, so any input without it takes the passed-token path.
        return if (inputData.getBoolean(SELF_RECEIVE_TOKEN_KEY, false)) {
            val fcmApp = FirebaseApp.initializeApp(applicationContext)
            if (fcmApp != null) {
                val firebaseInstanceId = FirebaseInstanceId.getInstance(fcmApp)
                // Tasks.await blocks until the instance-id task finishes. That is allowed here
                // because doWork runs on a background thread; awaiting on the main thread throws.
                val instanceIdResult = Tasks.await(firebaseInstanceId.instanceId)
                FcmTokenRegistrar.registerToken(instanceIdResult.token)
                return Result.success()
            } else {
                Logger2.warn(
                    "FirebaseApp",
                    "Default FirebaseApp failed to initialize because no default options were found. " +
                            "This usually means that com.google.gms:google-services was not applied to your gradle project."
                )
                // failure() ends this request without a retry.
                return Result.failure()
            }
        } else {
            // getString returns null when the key is missing, and that null reaches the registrar.
            val token = inputData.getString(TOKEN_KEY)
            FcmTokenRegistrar.registerToken(token)
            Result.success()
        }
    }

    companion object {
        private const val TOKEN_KEY = "token"
        private const val SELF_RECEIVE_TOKEN_KEY = "SELF_RECEIVE_TOKEN_KEY"

        fun enqueueSelfReceive() {
            val data = Data.Builder()
                .putBoolean(SELF_RECEIVE_TOKEN_KEY, true)
                .build()
            enqueueWork(data)
        }


        fun enqueueToken(token: String?) {
            val data = Data.Builder()
                .putString(TOKEN_KEY, token)
                .build()
            enqueueWork(data)
        }

        private fun enqueueWork(data: Data) {
            val request = OneTimeWorkRequest
                .Builder(FcmPushTokenRegWorker::class.java)
                .setInputData(data)
                .addTag("FCMWorker")
                .build()
            WorkManager.getInstance()
                .beginUniqueWork("FCMWorkerName", ExistingWorkPolicy.REPLACE, request).enqueue()
        }
    }


}
