/*
 * Selects a peer session's stream of remote video renderer sets, which PeerNode exposes through
 * observeParticipants.
 */
package im.dlg.sdk.core.calls2

import io.reactivex.ObservableSource
import io.reactivex.functions.Function

internal object ParticipantsSelector : Function<PeerSession, ObservableSource<Set<VideoTrackRenderer>>> {

    override fun apply(it: PeerSession): ObservableSource<Set<VideoTrackRenderer>> {
        return it.getRemoteStreams()
    }

}
