/*
 * Applies an SDP to a peer session through setRemoteAnswer and yields whatever SDP that call
 * emits.
 */
package im.dlg.sdk.core.calls2

import io.reactivex.Maybe
import io.reactivex.functions.Function

internal class OfferSdpMapper(private val sdp: String)
    : Function<PeerSession, Maybe<String>> {

    override fun apply(it: PeerSession): Maybe<String> {
        return it.setRemoteAnswer(this@OfferSdpMapper.sdp)
    }

}
