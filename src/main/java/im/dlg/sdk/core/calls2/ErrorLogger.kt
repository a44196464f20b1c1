package im.dlg.sdk.core.calls2

import im.dlg.runtime.Logger
import io.reactivex.c.g

object ErrorLogger : g<Throwable> {
    override fun a(t: Throwable?) = logError(t)

    private fun logError(t: Throwable?) = Logger.error(CallHubImpl::class.java.simpleName, t)
}
