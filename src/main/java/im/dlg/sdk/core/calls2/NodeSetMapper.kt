package im.dlg.sdk.core.calls2

import im.dlg.core.model.Peer
import io.reactivex.c.h
import io.reactivex.q

/**
 * Emits the set of peers of all connected nodes.
 */
object NodeSetMapper : h<Collection<PeerConnectionService>, q<Set<Peer>>> {
    override fun apply(it: Collection<PeerConnectionService>) = collectNodeSet(it)

    fun collectNodeSet(nodes: Collection<PeerConnectionService>): q<Set<Peer>> =
            nodes.map { peer ->
                peer.observeConnected().g(PeerIfPresent(peer))
            }.let { streamList ->
                q.a(streamList, Combiner()).b(emptySet())
            }

    class PeerIfPresent(private val node: PeerConnectionService) : h<Boolean, List<Peer?>> {
        override fun apply(it: Boolean) = peerList(it)

        fun peerList(it: Boolean) = if (it) listOf(node.getPeer()) else emptyList()
    }

    class Combiner : h<Array<Any?>, Set<Peer>> {
        override fun apply(it: Array<Any?>) = combine(it)

        fun combine(t: Array<Any?>) =
                t.map { @Suppress("UNCHECKED_CAST") (it as List<Peer?>) }
                        .flatten()
                        .filterNotNull()
                        .toSet()
    }
}
