package im.dlg.sdk.core.calls2

import io.reactivex.ObservableSource
import io.reactivex.functions.Function

internal object MediaStatesSelector : Function<PeerSession2, ObservableSource<CallEvent>> {

    override fun apply(it: PeerSession2): ObservableSource<CallEvent> {
        return it.observeStats()
    }

}
