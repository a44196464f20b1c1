/*
 * Shows the call_active_already_exists string as a long Toast on the given activity, acting as a
 * CallAction.
 */
package im.dlg.sdk.controllers.calls

import android.app.Activity
import android.widget.Toast
import im.dlg.sdk.R

object ActiveCallNotifier : CallAction() {
    override fun perform(activity: Activity) {
        val message = activity.getString(R.string.call_active_already_exists);
        Toast.makeText(activity, message, Toast.LENGTH_LONG).show()
    }
}
