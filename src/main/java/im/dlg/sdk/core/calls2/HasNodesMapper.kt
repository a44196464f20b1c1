/*
 * Reports as one live boolean whether any connected node is present. PeerIfPresent maps each
 * node's observeConnected stream to a one-element or empty list, and Combiner checks the latest
 * lists from all nodes.
 */
package im.dlg.sdk.core.calls2

import im.dlg.core.entity.Peer
import io.reactivex.functions.Function
import io.reactivex.Observable

/**
 * Emits whether any of the given nodes currently has a connected peer.
 */
object HasNodesMapper : Function<Collection<PeerConnectionService>, Observable<Boolean>> {
    override fun apply(it: Collection<PeerConnectionService>) = hasNodes(it)

    fun hasNodes(nodes: Collection<PeerConnectionService>): Observable<Boolean> =
            nodes.map {
                it.observeConnected().map(PeerIfPresent(it))
            }.let { streamList ->
                Observable.combineLatest(streamList, Combiner()).defaultIfEmpty(false)
            }

    class PeerIfPresent(private val node: PeerConnectionService) : Function<Boolean, List<Peer?>> {
        override fun apply(it: Boolean) = peerList(it)

        fun peerList(it: Boolean) = if (it) listOf(node.getPeer()) else emptyList()
    }

    class Combiner : Function<Array<Any?>, Boolean> {
        override fun apply(it: Array<Any?>) = combine(it)

        /**
         * A connected node whose getPeer() is null still yields [null], which counts. A connected
         * and B not gives [[pA], []], so true.
         */
        fun combine(t: Array<Any?>) =
                t.map { @Suppress("UNCHECKED_CAST") (it as List<Peer?>) }
                        .flatten()
                        .isNotEmpty()
    }
}
