package im.dlg.sdk.core.calls2

import io.reactivex.functions.Consumer

internal object PeerMediaDisposer : Consumer<PeerSession2> {

    override fun accept(it: PeerSession2) {
        it.close()
    }

}
