/*
 * Starts a node's peer session with the ICE servers carried by a signal.
 */
package im.dlg.sdk.core.calls2

import im.dlg.core.api.IceServersSignal
import io.reactivex.Completable
import io.reactivex.functions.Function

object SendIceServersMapper : Function<CallHubImpl.PeerNodeMessage<IceServersSignal>, Completable> {
    override fun apply(it: CallHubImpl.PeerNodeMessage<IceServersSignal>) = sendIceServers(it)

    fun sendIceServers(it: CallHubImpl.PeerNodeMessage<IceServersSignal>) = with(it) {
        // The iceServers list of the signal is passed to createPeerSession unchanged.
        node.createPeerSession(signal.iceServers)
    }
}
