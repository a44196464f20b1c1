package im.dlg.sdk.core.calls2

import io.reactivex.c.h
import io.reactivex.q

object NodeFlattenMapper : h<Collection<PeerConnectionService>, q<PeerConnectionService>> {
    override fun apply(it: Collection<PeerConnectionService>) = flattenNodes(it)

    fun flattenNodes(it: Collection<PeerConnectionService>): q<PeerConnectionService> = q.a(it)
}
