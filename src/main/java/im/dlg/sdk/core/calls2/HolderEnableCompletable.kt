/*
 * Maps a call holder to the Completable returned by ending its call with the argument true.
 */
package im.dlg.sdk.core.calls2

import io.reactivex.Completable
import io.reactivex.functions.Function

internal object HolderEnableCompletable : Function<CallModule.CallHolder, Completable> {
    override fun apply(holder: CallModule.CallHolder): Completable {
        return holder.call.end(true)
    }
}
