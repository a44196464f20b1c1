/*
 * Turns a collection of nodes into an Observable that emits each node in iteration order and then
 * completes.
 */
package im.dlg.sdk.core.calls2

import io.reactivex.functions.Function
import io.reactivex.Observable

object FlattenNodeListMapper : Function<Collection<PeerConnectionService>, Observable<PeerConnectionService>> {
    override fun apply(it: Collection<PeerConnectionService>) =
            flattenNodeList(it)

    /**
     * An empty collection completes at once without emitting.
     */
    fun flattenNodeList(it: Collection<PeerConnectionService>): Observable<PeerConnectionService> = Observable.fromIterable(it)
}
