/*
 * Collects the device ids of all nodes into a set.
 */
package im.dlg.sdk.core.calls2

import io.reactivex.functions.Function

object NodeIdSetMapper : Function<Collection<PeerConnectionService>, Set<Long>> {
    override fun apply(it: Collection<PeerConnectionService>) = collectNodeIds(it)

    /**
     * Nodes sharing an id give one entry; no nodes give an empty set.
     */
    fun collectNodeIds(it: Collection<PeerConnectionService>) = it.map { it.getDeviceId() }.toSet()
}
