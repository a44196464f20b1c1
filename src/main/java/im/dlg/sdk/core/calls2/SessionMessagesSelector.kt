/*
 * Asks a peer session to create an offer and yields its SDP; PeerNode.createOffer uses it.
 */
package im.dlg.sdk.core.calls2

import io.reactivex.Maybe
import io.reactivex.functions.Function

internal object SessionMessagesSelector : Function<PeerSession, Maybe<String>> {

    override fun apply(it: PeerSession): Maybe<String> {
        return it.createOffer()
    }
}
