/*
 * Turns a peer session event into an optional signaling state. PeerNode drops the None results
 * with filterSome.
 */
package im.dlg.sdk.core.calls2

import com.gojuno.koptional.Optional
import im.dlg.core.api.PeerState as ApiPeerEvent
import io.reactivex.functions.Function

internal object PeerMediaConverter : Function<PeerSession.Event, Optional<ApiPeerEvent>> {

    override fun apply(it: PeerSession.Event): Optional<ApiPeerEvent> {
        return it.toSignalMessage()
    }

}
