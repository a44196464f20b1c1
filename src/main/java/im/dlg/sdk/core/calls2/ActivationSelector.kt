/*
 * Maps a peer session to its setAudioEnabled step, which PeerNode runs in observeClosed.
 */
package im.dlg.sdk.core.calls2

import io.reactivex.Maybe
import io.reactivex.functions.Function

internal object ActivationSelector : Function<PeerSession, Maybe<Unit>> {

    override fun apply(it: PeerSession): Maybe<Unit> {
        return it.setAudioEnabled()
    }

}
