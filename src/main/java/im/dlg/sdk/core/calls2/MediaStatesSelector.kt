/*
 * Selects a peer session's stream of stats call events, which PeerNode exposes through
 * observeStats.
 */
package im.dlg.sdk.core.calls2

import io.reactivex.ObservableSource
import io.reactivex.functions.Function

internal object MediaStatesSelector : Function<PeerSession, ObservableSource<CallEvent>> {

    override fun apply(it: PeerSession): ObservableSource<CallEvent> {
        return it.observeStats()
    }

}
