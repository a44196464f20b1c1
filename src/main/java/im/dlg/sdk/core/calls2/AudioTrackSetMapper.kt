package im.dlg.sdk.core.calls2

import io.reactivex.c.h
import io.reactivex.q
import org.webrtc.AudioTrack

/**
 * Combines the remote audio tracks of all nodes into one set.
 */
object AudioTrackSetMapper : h<Collection<PeerConnectionService>, q<Set<AudioTrack>>> {
    override fun apply(it: Collection<PeerConnectionService>) = collectAudioTracks(it)

    fun collectAudioTracks(it: Collection<PeerConnectionService>): q<Set<AudioTrack>> =
            it.map { it.observeRemoteTracks() }.let {
                q.a(it, Combiner())
            }

    class Combiner : h<Array<Any?>, Set<AudioTrack>> {
        override fun apply(it: Array<Any?>) = combine(it)

        fun combine(os: Array<Any?>) = os.map { @Suppress("UNCHECKED_CAST") (it as Set<AudioTrack>) }.flatten().toSet()
    }
}
