/*
 * Gathers the pending fingerprints of all nodes into one list.
 */
package im.dlg.sdk.core.calls2

import io.reactivex.functions.Function

object NodeListMapper : Function<Collection<PeerConnectionService>, List<Fingerprint>> {
    override fun apply(it: Collection<PeerConnectionService>) = collectNodes(it)

    fun collectNodes(nodes: Collection<PeerConnectionService>): List<Fingerprint> =
            nodes.flatMap { listOfNotNull(it.getPendingAnswer(), it.getPendingOffer()) }.filter { !it.isEmpty() }
}
