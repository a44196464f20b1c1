/*
 * Maps a node to the Completable returned by its close call.
 */
package im.dlg.sdk.core.calls2

import io.reactivex.Completable
import io.reactivex.functions.Function

object NodeHangupMapper : Function<PeerConnectionService, Completable> {
    override fun apply(it: PeerConnectionService) = hangup(it)

    /**
     * The returned Completable decides when closing actually happens.
     */
    fun hangup(it: PeerConnectionService): Completable = it.close()
}
