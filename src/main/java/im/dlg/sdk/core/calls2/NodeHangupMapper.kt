package im.dlg.sdk.core.calls2

import io.reactivex.b_2
import io.reactivex.c.h

object NodeHangupMapper : h<PeerConnectionService, b_2> {
    override fun apply(it: PeerConnectionService) = hangup(it)

    fun hangup(it: PeerConnectionService): b_2 = it.close()
}
