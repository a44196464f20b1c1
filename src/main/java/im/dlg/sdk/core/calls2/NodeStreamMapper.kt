package im.dlg.sdk.core.calls2

import io.reactivex.c.h
import io.reactivex.q

object NodeStreamMapper : h<PeerConnectionService, q<CallEvent>> {
    override fun apply(it: PeerConnectionService) = nodeStream(it)

    fun nodeStream(it: PeerConnectionService): q<CallEvent> = it.observeSignals()
}
