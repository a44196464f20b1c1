/*
 * Wraps a list of fingerprints in a FingerprintList.
 */
package im.dlg.sdk.core.calls2

import io.reactivex.functions.Function

object NodeWrapMapper : Function<List<Fingerprint>, FingerprintList> {
    override fun apply(it: List<Fingerprint>) = wrapNodes(it)

    fun wrapNodes(it: List<Fingerprint>) = FingerprintList(it)
}
