/*
 * Defines a callback that receives resume and pause events for pages.
 */
package im.dlg.sdk.controllers.activity.pager

internal interface Lifecycle {
    fun onLifecycleEvent(event: Lifecycle.LifecycleEvent)

    enum class LifecycleEvent {
        ON_RESUME,
        ON_PAUSE
    }
}
