/*
 * Call action that shows a long toast using the activity as context, with the SDK configuration's
 * reason why the given peer is disabled.
 */
package im.dlg.sdk.controllers.calls

import android.app.Activity
import android.widget.Toast
import im.dlg.core.entity.Peer
import im.dlg.sdk.DialogSDK

class PeerToastAction(private val peer: Peer) : CallAction() {
    override fun perform(activity: Activity) {
        val sdk = DialogSDK.get()
        val config = sdk.configuration
        Toast.makeText(activity, config.peerDisabledReason(peer, activity), Toast.LENGTH_LONG).show()
    }
}
