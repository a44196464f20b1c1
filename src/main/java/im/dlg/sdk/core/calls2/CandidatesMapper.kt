/*
 * Removes a list of server-supplied ICE candidates from a peer session. It converts each candidate
 * to WebRTC form and passes them all in one call.
 */
package im.dlg.sdk.core.calls2

import im.dlg.core.api.PeerOffer as ApiIceCandidate
import io.reactivex.Completable
import io.reactivex.functions.Function

internal class CandidatesMapper(private val candidates: List<ApiIceCandidate>)
    : Function<PeerSession, Completable> {

    override fun apply(it: PeerSession): Completable {
        return it.removeIceCandidates(this@CandidatesMapper.candidates
                .map { it.toWebRtcCandidate() })
    }

}
