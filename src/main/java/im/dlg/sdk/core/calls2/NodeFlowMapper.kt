/*
 * Flattens a collection of nodes into a stream of single nodes in iteration order, completing once
 * all are sent.
 */
package im.dlg.sdk.core.calls2

import io.reactivex.functions.Function
import io.reactivex.Observable

object NodeFlowMapper : Function<Collection<PeerConnectionService>, Observable<PeerConnectionService>> {
    override fun apply(it: Collection<PeerConnectionService>) = flattenNodes(it)

    fun flattenNodes(it: Collection<PeerConnectionService>): Observable<PeerConnectionService> = Observable.fromIterable(it)
}
