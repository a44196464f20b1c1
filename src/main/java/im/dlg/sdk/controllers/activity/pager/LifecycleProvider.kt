/*
 * Supplies the Lifecycle that receives events for a given pager position.
 */
package im.dlg.sdk.controllers.activity.pager

internal interface LifecycleProvider {
    fun getLifecycleAt(position: Int): Lifecycle
}
