package im.dlg.sdk.push

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import im.dlg.sdk.DialogSDK
import im.dlg.sdk.push.workers.FcmPushTokenRegWorker

/**
 * Receives DialogSDK's local "im.dlg.push.register_<package>" broadcast and queues the push
 * registration: with the token the app set through DialogSDK.setPushToken, or else with one the
 * worker fetches from Firebase itself.
 */
class PushRegisterReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        val token = DialogSDK.get().pushToken
        if (token != null) {
            FcmPushTokenRegWorker.enqueueToken(token)
        } else {
            FcmPushTokenRegWorker.enqueueSelfReceive()
        }
    }
}
