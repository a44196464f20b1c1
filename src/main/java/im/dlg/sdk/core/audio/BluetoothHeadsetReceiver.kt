/*
 * Receives Bluetooth headset connection-state broadcasts and reports true only for
 * STATE_CONNECTED; other actions and null intents are ignored.
 */
package im.dlg.sdk.core.audio

import android.bluetooth.BluetoothHeadset
import android.bluetooth.BluetoothProfile
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

class BluetoothHeadsetReceiver(private val callback: (Boolean) -> Unit) : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent?) {
        if (intent == null) return
        if (BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED == intent.action) {
            // A missing extra defaults to disconnected; intermediate states such as connecting
            // also report false.
            val connectionState = intent.getIntExtra(BluetoothProfile.EXTRA_STATE, BluetoothProfile.STATE_DISCONNECTED)
            callback(connectionState == BluetoothProfile.STATE_CONNECTED)
        }
    }
}
