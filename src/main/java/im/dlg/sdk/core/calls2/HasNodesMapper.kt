package im.dlg.sdk.core.calls2

import im.dlg.core.model.Peer
import io.reactivex.c.h
import io.reactivex.q

/**
 * Emits whether any of the given nodes currently has a connected peer.
 */
object HasNodesMapper : h<Collection<PeerConnectionService>, q<Boolean>> {
    override fun apply(it: Collection<PeerConnectionService>) = hasNodes(it)

    fun hasNodes(nodes: Collection<PeerConnectionService>): q<Boolean> =
            nodes.map {
                it.observeConnected().g(PeerIfPresent(it))
            }.let { streamList ->
                q.a(streamList, Combiner()).b(false)
            }

    class PeerIfPresent(private val node: PeerConnectionService) : h<Boolean, List<Peer?>> {
        override fun apply(it: Boolean) = peerList(it)

        fun peerList(it: Boolean) = if (it) listOf(node.getPeer()) else emptyList()
    }

    class Combiner : h<Array<Any?>, Boolean> {
        override fun apply(it: Array<Any?>) = combine(it)

        fun combine(t: Array<Any?>) =
                t.map { @Suppress("UNCHECKED_CAST") (it as List<Peer?>) }
                        .flatten()
                        .isNotEmpty()
    }
}
