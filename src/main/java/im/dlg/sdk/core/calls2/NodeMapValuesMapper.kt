/*
 * Gives only the nodes of a map keyed by Long, without their keys.
 */
package im.dlg.sdk.core.calls2

import io.reactivex.functions.Function

object NodeMapValuesMapper : Function<Map<Long, PeerConnectionService>, Collection<PeerConnectionService>> {
    override fun apply(it: Map<Long, PeerConnectionService>) = nodeValues(it)

    fun nodeValues(it: Map<Long, PeerConnectionService>) = it.values
}
