/*
 * Joins each node's observeParticipants stream with combineLatest and unions the latest renderer
 * sets into one set.
 */
package im.dlg.sdk.core.calls2

import io.reactivex.functions.Function
import io.reactivex.Observable

/**
 * Combines the video renderers of all nodes into one set.
 */
object NodeSetStreamMapper : Function<Collection<PeerConnectionService>, Observable<Set<VideoTrackRenderer>>> {
    override fun apply(it: Collection<PeerConnectionService>) = collectNodeSets(it)

    fun collectNodeSets(it: Collection<PeerConnectionService>): Observable<Set<VideoTrackRenderer>> =
            it.map {
                it.observeParticipants()
            }.let {
                // Nothing is emitted until every node has emitted once, and an empty collection
                // completes with no set.
                Observable.combineLatest(it, Combiner())
            }

    class Combiner : Function<Array<Any?>, Set<VideoTrackRenderer>> {
        override fun apply(it: Array<Any?>) = combine(it)

        /**
         * Duplicates across nodes collapse, so {r1} and {r1, r2} give {r1, r2}.
         */
        fun combine(os: Array<Any?>) =
                os.map { @Suppress("UNCHECKED_CAST") (it as Set<VideoTrackRenderer>) }
                        .flatten()
                        .toSet()
    }
}
