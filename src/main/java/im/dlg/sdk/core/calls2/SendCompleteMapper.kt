/*
 * Maps a complete signal to the node's closed stream, returning a Maybe.
 */
package im.dlg.sdk.core.calls2

import im.dlg.core.api.CompleteSignal
import io.reactivex.functions.Function
import io.reactivex.Maybe

object SendCompleteMapper : Function<CallHubImpl.PeerNodeMessage<CompleteSignal>, Maybe<Unit>> {
    override fun apply(it: CallHubImpl.PeerNodeMessage<CompleteSignal>) = sendComplete(it)

    /**
     * The signal's contents are ignored; only the node is used.
     */
    fun sendComplete(it: CallHubImpl.PeerNodeMessage<CompleteSignal>): Maybe<Unit> = it.node.observeClosed()
}
