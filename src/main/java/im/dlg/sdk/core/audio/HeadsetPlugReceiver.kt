/*
 * Converts wired headset plug broadcasts into a HeadsetState passed to the callback; null intents
 * and other actions produce no call.
 */
package im.dlg.sdk.core.audio

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

class HeadsetPlugReceiver(private val callback: (HeadsetState) -> Unit) : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent?) {
        if (intent == null) return
        if (Intent.ACTION_HEADSET_PLUG == intent.action) {
            // Missing extras default to -1, counting as unplugged or no microphone; the microphone
            // flag is consulted only when plugged in.
            val connected = intent.getIntExtra("state", -1) == 1
            val microphone = intent.getIntExtra("microphone", -1) == 1
            when {
                connected -> when {
                    microphone -> callback(HeadsetState.WITH_MIC)
                    else -> callback(HeadsetState.WITHOUT_MIC)
                }
                else -> callback(HeadsetState.DISCONNECTED)
            }
        }
    }
}
