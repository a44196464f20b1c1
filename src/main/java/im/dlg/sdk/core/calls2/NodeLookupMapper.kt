package im.dlg.sdk.core.calls2

import com.a.a.b_2
import com.a.a.c_2
import io.reactivex.c.h

class NodeLookupMapper(val event: CallEventBusMessage<*>) : h<Map<Long, PeerConnectionService>, b_2<PeerConnectionService>> {
    override fun apply(it: Map<Long, PeerConnectionService>) = lookup(it)

    fun lookup(it: Map<Long, PeerConnectionService>): b_2<PeerConnectionService> = c_2.a(it[event.peerId])
}
