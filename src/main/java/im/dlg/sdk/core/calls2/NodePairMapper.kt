package im.dlg.sdk.core.calls2

import im.dlg.core.api.PeerState
import io.reactivex.c.h
import io.reactivex.q

object NodePairMapper : h<PeerConnectionService, q<CallEventBusMessage<PeerState>>> {
    override fun apply(it: PeerConnectionService) = nodePairs(it)

    fun nodePairs(node: PeerConnectionService): q<CallEventBusMessage<PeerState>> =
            node.observeStates().g {
                CallEventBusMessage(node.deviceId, it)
            }
}
