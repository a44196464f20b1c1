package im.dlg.sdk.core.calls2

import io.reactivex.ObservableSource
import io.reactivex.functions.Function

internal object PeerMediaSelector : Function<PeerSession2, ObservableSource<PeerSession2.Event>> {

    override fun apply(it: PeerSession2): ObservableSource<PeerSession2.Event> {
        return it.observeEvents()
    }

}
