/*
 * Sealed base for actions run against an Activity, such as PeerToastAction.
 */
package im.dlg.sdk.controllers.calls

import android.app.Activity

sealed class CallAction {
    abstract fun perform(activity: Activity)
}
