package im.dlg.sdk.core.calls2

import io.reactivex.Maybe
import io.reactivex.functions.Function

internal object ActivationSelector : Function<PeerSession2, Maybe<Unit>> {

    override fun apply(it: PeerSession2): Maybe<Unit> {
        return it.setAudioEnabled()
    }

}
