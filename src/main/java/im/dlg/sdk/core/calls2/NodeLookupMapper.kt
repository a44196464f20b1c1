/*
 * Finds the node that an event belongs to in a map keyed by peer id.
 */
package im.dlg.sdk.core.calls2

import com.gojuno.koptional.Optional
import com.gojuno.koptional.toOptional
import io.reactivex.functions.Function

class NodeLookupMapper(val event: CallEventBusMessage<*>) : Function<Map<Long, PeerConnectionService>, Optional<PeerConnectionService>> {
    override fun apply(it: Map<Long, PeerConnectionService>) = lookup(it)

    /**
     * A peer id with no entry in the map yields an empty Optional instead of null.
     */
    fun lookup(it: Map<Long, PeerConnectionService>): Optional<PeerConnectionService> = it[event.getPeerId()].toOptional()
}
