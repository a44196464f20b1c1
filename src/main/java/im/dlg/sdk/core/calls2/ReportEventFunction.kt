/*
 * Forwards each metrics event to Metrics.reportEvent as a plain Kotlin function.
 */
package im.dlg.sdk.core.calls2

import im.dlg.runtime.Metrics

object ReportEventFunction : (Metrics.Event) -> Unit {
    override fun invoke(p1: Metrics.Event) = reportEvent(p1)

    fun reportEvent(it: Metrics.Event): Unit = Metrics.reportEvent(it)
}
