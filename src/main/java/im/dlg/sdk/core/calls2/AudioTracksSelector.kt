/*
 * Selects a peer session's stream of remote audio track sets, which PeerNode exposes through
 * observeRemoteTracks.
 */
package im.dlg.sdk.core.calls2

import io.reactivex.ObservableSource
import io.reactivex.functions.Function
import org.webrtc.AudioTrack

internal object AudioTracksSelector : Function<PeerSession, ObservableSource<Set<AudioTrack>>> {

    override fun apply(it: PeerSession): ObservableSource<Set<AudioTrack>> {
        return it.getAudioTracks()
    }

}
