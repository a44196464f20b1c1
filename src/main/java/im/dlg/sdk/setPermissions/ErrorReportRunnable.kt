/*
 * A Runnable that logs its stored error with Logger2 under the set-permissions dialog tag.
 */
package im.dlg.sdk.setPermissions

import im.dlg.runtime.Logger2

internal class ErrorReportRunnable(private val error: Throwable) : Runnable {
    override fun run() {
        Logger2.error("SetGroupPermissionsDialogTag", error)
    }
}
