/*
 * Logs errors from the view model's members subscription, tagged with the view model's simple
 * class name.
 */
package im.dlg.sdk.setPermissions

import im.dlg.runtime.Logger2
import io.reactivex.functions.Consumer

internal object LogErrorHandler : Consumer<Throwable> {

    override fun accept(t: Throwable) {
        Logger2.error(GroupPermissionsViewModel::class.java.simpleName, t)
    }
}
