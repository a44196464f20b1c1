/*
 * Error callback for save: it passes the error, inside ErrorReportRunnable, to the runtime's
 * dispatch.
 */
package im.dlg.sdk.setPermissions

import im.dlg.runtime.PlatformRuntime as Dispatcher
import io.reactivex.functions.Consumer

internal object ErrorReporter : Consumer<Throwable> {

    override fun accept(t: Throwable) {
        Dispatcher.dispatch(ErrorReportRunnable(t))
    }
}
