/*
 * Adds one server-supplied ICE candidate to a peer session after converting it to WebRTC form.
 * PeerNode.addIceCandidate runs it once the session exists.
 */
package im.dlg.sdk.core.calls2

import im.dlg.core.api.PeerOffer as ApiIceCandidate
import io.reactivex.Completable
import io.reactivex.functions.Function

internal class AddCandidate(private val candidate: ApiIceCandidate)
    : Function<PeerSession, Completable> {

    override fun apply(it: PeerSession): Completable {
        return it.addIceCandidate(this@AddCandidate.candidate
                .toWebRtcCandidate())
    }

}
