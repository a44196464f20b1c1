package im.dlg.sdk.core.calls2

import io.reactivex.c.h
import io.reactivex.q

/**
 * Combines the video renderers of all nodes into one set.
 */
object NodeSetStreamMapper : h<Collection<PeerConnectionService>, q<Set<VideoTrackRenderer>>> {
    override fun apply(it: Collection<PeerConnectionService>) = collectNodeSets(it)

    fun collectNodeSets(it: Collection<PeerConnectionService>): q<Set<VideoTrackRenderer>> =
            it.map {
                it.observeCandidates()
            }.let {
                q.a(it, Combiner())
            }

    class Combiner : h<Array<Any?>, Set<VideoTrackRenderer>> {
        override fun apply(it: Array<Any?>) = combine(it)

        fun combine(os: Array<Any?>) =
                os.map { @Suppress("UNCHECKED_CAST") (it as Set<VideoTrackRenderer>) }
                        .flatten()
                        .toSet()
    }
}
