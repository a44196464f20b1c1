package im.dlg.sdk.core.calls2

import im.dlg.core.model.Peer
import io.reactivex.c.h

object NodeTrackSetMapper : h<Collection<PeerConnectionService>, Set<Peer>> {
    override fun apply(it: Collection<PeerConnectionService>) = collectStreams(it)

    fun collectStreams(it: Collection<PeerConnectionService>) = it.mapNotNull { it.getPeer() }.toSet()
}
