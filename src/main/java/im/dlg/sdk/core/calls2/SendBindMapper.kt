/*
 * Closes a node's connection when a close signal reaches it, returning a Completable.
 */
package im.dlg.sdk.core.calls2

import im.dlg.core.api.CloseSignal
import io.reactivex.Completable
import io.reactivex.functions.Function

object SendBindMapper : Function<im.dlg.sdk.core.calls2.CallHubImpl.PeerNodeMessage<CloseSignal>, Completable> {
    override fun apply(it: im.dlg.sdk.core.calls2.CallHubImpl.PeerNodeMessage<CloseSignal>) = (::sendBind)(it)

    /**
     * Only the signal's payload is passed to closeConnection.
     */
    fun sendBind(it: im.dlg.sdk.core.calls2.CallHubImpl.PeerNodeMessage<CloseSignal>): Completable = it.node.closeConnection(it.signal.payload)
}
