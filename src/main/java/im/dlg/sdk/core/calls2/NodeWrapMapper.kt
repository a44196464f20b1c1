package im.dlg.sdk.core.calls2

import io.reactivex.c.h

object NodeWrapMapper : h<List<Fingerprint>, FingerprintList> {
    override fun apply(it: List<Fingerprint>) = wrapNodes(it)

    fun wrapNodes(it: List<Fingerprint>) = FingerprintList(it)
}
