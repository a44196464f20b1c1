/*
 * Pairs any node with the signal of the event given at construction, so one event can fan out to
 * many nodes.
 */
package im.dlg.sdk.core.calls2

import im.dlg.core.api.Signal
import io.reactivex.functions.Function

class NodeBindMapper<T : Signal>(val event: CallEventBusMessage<T>) : Function<PeerConnectionService, im.dlg.sdk.core.calls2.CallHubImpl.PeerNodeMessage<T>> {
    override fun apply(it: PeerConnectionService) = bind(it)

    /**
     * Every message built here shares the same signal instance.
     */
    fun bind(it: PeerConnectionService) = CallHubImpl.PeerNodeMessage(it, event.signal)
}
