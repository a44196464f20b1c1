package im.dlg.sdk.core.calls2

import io.reactivex.ObservableSource
import io.reactivex.functions.Function

internal object ParticipantsSelector : Function<PeerSession2, ObservableSource<Set<VideoTrackRenderer>>> {

    override fun apply(it: PeerSession2): ObservableSource<Set<VideoTrackRenderer>> {
        return it.getRemoteStreams()
    }

}
