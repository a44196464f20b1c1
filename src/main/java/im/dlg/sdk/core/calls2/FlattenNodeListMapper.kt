package im.dlg.sdk.core.calls2

import io.reactivex.c.h
import io.reactivex.q

object FlattenNodeListMapper : h<Collection<PeerConnectionService>, q<PeerConnectionService>> {
    override fun apply(it: Collection<PeerConnectionService>) =
            flattenNodeList(it)

    fun flattenNodeList(it: Collection<PeerConnectionService>): q<PeerConnectionService> = q.a(it)
}
