/*
 * Wraps WebRtcSession's shared executor as an Rx scheduler, so scheduled work runs on that
 * executor.
 */
package im.dlg.sdk.core.calls2

import io.reactivex.Scheduler
import io.reactivex.schedulers.Schedulers

internal object SchedulerFactory : () -> Scheduler {

    override fun invoke(): Scheduler {
        return Schedulers.from(WebRtcSession.executor)
    }
}
