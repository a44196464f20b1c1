/*
 * No-op completion callback passed in when a permissions save succeeds.
 */
package im.dlg.sdk.setPermissions

import io.reactivex.functions.Action

internal object EmptyRunAction : Action {

    override fun run() {
    }
}
