/*
 * Merges the remote audio tracks of several nodes into one live set. Each node's
 * observeRemoteTracks stream is joined with combineLatest, and Combiner unions the latest set from
 * every node.
 */
package im.dlg.sdk.core.calls2

import io.reactivex.functions.Function
import io.reactivex.Observable
import org.webrtc.AudioTrack

/**
 * Combines the remote audio tracks of all nodes into one set.
 */
object AudioTrackSetMapper : Function<Collection<PeerConnectionService>, Observable<Set<AudioTrack>>> {
    override fun apply(it: Collection<PeerConnectionService>) = collectAudioTracks(it)

    fun collectAudioTracks(it: Collection<PeerConnectionService>): Observable<Set<AudioTrack>> =
            it.map { it.observeRemoteTracks() }.let {
                // Nothing is emitted until every node has emitted once, and an empty node
                // collection completes without emitting any set.
                Observable.combineLatest(it, Combiner())
            }

    class Combiner : Function<Array<Any?>, Set<AudioTrack>> {
        override fun apply(it: Array<Any?>) = combine(it)

        /**
         * Only the Set type is checked by the cast. A holding {t1} and B holding {t1, t2} give
         * {t1, t2}.
         */
        fun combine(os: Array<Any?>) = os.map { @Suppress("UNCHECKED_CAST") (it as Set<AudioTrack>) }.flatten().toSet()
    }
}
