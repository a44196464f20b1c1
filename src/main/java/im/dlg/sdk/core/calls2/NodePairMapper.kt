/*
 * Turns one node's event stream into bus messages tagged with that node's device id.
 */
package im.dlg.sdk.core.calls2

import im.dlg.core.api.PeerState
import io.reactivex.functions.Function
import io.reactivex.Observable

object NodePairMapper : Function<PeerConnectionService, Observable<CallEventBusMessage<PeerState>>> {
    override fun apply(it: PeerConnectionService) = nodePairs(it)

    fun nodePairs(node: PeerConnectionService): Observable<CallEventBusMessage<PeerState>> =
            node.observeEvents().map {
                // getDeviceId() is read again for each event, not once when the stream is built.
                CallEventBusMessage(node.getDeviceId(), it)
            }
}
