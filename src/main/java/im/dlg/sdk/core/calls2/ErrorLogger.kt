/*
 * Logs any error it receives under the simple name of CallHubImpl, whatever its source.
 */
package im.dlg.sdk.core.calls2

import im.dlg.runtime.Logger2 as Logger
import io.reactivex.functions.Consumer

object ErrorLogger : Consumer<Throwable> {
    override fun accept(t: Throwable?) = logError(t)

    private fun logError(t: Throwable?) = Logger.error(CallHubImpl::class.java.simpleName, t)
}
