/*
 * Exposes one node's stats stream as a stream of call events.
 */
package im.dlg.sdk.core.calls2

import io.reactivex.functions.Function
import io.reactivex.Observable

object NodeStreamMapper : Function<PeerConnectionService, Observable<CallEvent>> {
    override fun apply(it: PeerConnectionService) = nodeStream(it)

    fun nodeStream(it: PeerConnectionService): Observable<CallEvent> = it.observeStats()
}
