package im.dlg.sdk.core.calls2

import io.reactivex.c.h

object NonEmptyMapper : h<Collection<PeerConnectionService>, Boolean> {
    override fun apply(it: Collection<PeerConnectionService>) = isNonEmpty(it)

    fun isNonEmpty(it: Collection<PeerConnectionService>) = it.isNotEmpty()
}
