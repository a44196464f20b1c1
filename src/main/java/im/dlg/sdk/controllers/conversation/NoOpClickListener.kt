/*
 * Shared view click listener that ignores every click it receives.
 */
package im.dlg.sdk.controllers.conversation

import android.view.View

object NoOpClickListener : View.OnClickListener {
    override fun onClick(view: View) {
        // noop
    }
}
