/*
 * Selects a peer session's raw event stream, which PeerNode converts into signaling states.
 */
package im.dlg.sdk.core.calls2

import io.reactivex.ObservableSource
import io.reactivex.functions.Function

internal object PeerMediaSelector : Function<PeerSession, ObservableSource<PeerSession.Event>> {

    override fun apply(it: PeerSession): ObservableSource<PeerSession.Event> {
        return it.observeEvents()
    }

}
