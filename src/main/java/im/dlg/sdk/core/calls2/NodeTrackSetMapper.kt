/*
 * Takes a snapshot of the current peers of all nodes, without checking whether they are connected.
 */
package im.dlg.sdk.core.calls2

import im.dlg.core.entity.Peer
import io.reactivex.functions.Function

object NodeTrackSetMapper : Function<Collection<PeerConnectionService>, Set<Peer>> {
    override fun apply(it: Collection<PeerConnectionService>) = collectStreams(it)

    /**
     * Nodes whose getPeer() is null are skipped, and equal peers are merged.
     */
    fun collectStreams(it: Collection<PeerConnectionService>) = it.mapNotNull { it.getPeer() }.toSet()
}
