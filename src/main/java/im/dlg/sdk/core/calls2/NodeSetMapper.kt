/*
 * Builds the live set of peers behind connected nodes. PeerIfPresent turns each node's
 * observeConnected stream into a list holding getPeer() when connected or an empty list otherwise,
 * and Combiner unions the latest lists from all nodes.
 */
package im.dlg.sdk.core.calls2

import im.dlg.core.entity.Peer
import io.reactivex.functions.Function
import io.reactivex.Observable

/**
 * Emits the set of peers of all connected nodes.
 */
object NodeSetMapper : Function<Collection<PeerConnectionService>, Observable<Set<Peer>>> {
    override fun apply(it: Collection<PeerConnectionService>) = collectNodeSet(it)

    fun collectNodeSet(nodes: Collection<PeerConnectionService>): Observable<Set<Peer>> =
            nodes.map { peer ->
                peer.observeConnected().map(PeerIfPresent(peer))
            }.let { streamList ->
                Observable.combineLatest(streamList, Combiner()).defaultIfEmpty(emptySet())
            }

    class PeerIfPresent(private val node: PeerConnectionService) : Function<Boolean, List<Peer?>> {
        override fun apply(it: Boolean) = peerList(it)

        fun peerList(it: Boolean) = if (it) listOf(node.getPeer()) else emptyList()
    }

    class Combiner : Function<Array<Any?>, Set<Peer>> {
        override fun apply(it: Array<Any?>) = combine(it)

        /**
         * Null peers are dropped and duplicates merged, so [[p1], [null], [p1]] gives {p1}.
         */
        fun combine(t: Array<Any?>) =
                t.map { @Suppress("UNCHECKED_CAST") (it as List<Peer?>) }
                        .flatten()
                        .filterNotNull()
                        .toSet()
    }
}
