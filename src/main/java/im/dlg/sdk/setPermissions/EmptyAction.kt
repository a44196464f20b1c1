/*
 * No-op completion callback passed in when a permissions restore succeeds.
 */
package im.dlg.sdk.setPermissions

import io.reactivex.functions.Action

internal object EmptyAction : Action {
    override fun run() {}
}
