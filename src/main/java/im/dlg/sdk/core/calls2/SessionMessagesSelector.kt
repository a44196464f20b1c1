package im.dlg.sdk.core.calls2

import io.reactivex.Maybe
import io.reactivex.functions.Function

internal object SessionMessagesSelector : Function<PeerSession2, Maybe<String>> {

    override fun apply(it: PeerSession2): Maybe<String> {
        return it.createAnswer()
    }
}
